/*
 * Describes a right-side navigation bar button by its image, title and callback.
 */
package cn.zalsazo.maibaoxian.bean;

public class NavigationBarRightButtonBean {
    public String image;
    public String title;
    public String callback;
}
