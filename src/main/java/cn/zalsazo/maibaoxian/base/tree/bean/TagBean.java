package cn.zalsazo.maibaoxian.base.tree.bean;

/**
 * Label and value of one tree row (e.g. a premium type and its amount).
 */
public class TagBean {
    public String key;
    public String value;

    public TagBean(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
