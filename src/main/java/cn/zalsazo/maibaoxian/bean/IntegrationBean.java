/*
 * Holds a single url field on top of BaseBean for integration data.
 */
package cn.zalsazo.maibaoxian.bean;

public class IntegrationBean extends BaseBean {
    public String url;
}
