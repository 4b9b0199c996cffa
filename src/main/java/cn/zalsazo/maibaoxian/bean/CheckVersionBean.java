/*
 * Response wrapper carrying three version strings in a nested Version object.
 */
package cn.zalsazo.maibaoxian.bean;

public class CheckVersionBean extends BaseBean {

    public Version data;

    public class Version {
        public String H_version;
        public String B_open_version;
        public String B_todo_version;
    }
}
