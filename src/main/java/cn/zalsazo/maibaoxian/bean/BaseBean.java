/*
 * Common response fields, status, code, message and version, all strings, extended by several
 * response beans.
 */
package cn.zalsazo.maibaoxian.bean;

public class BaseBean {
    public String status;
    public String code;
    public String msg;
    public String version;
}
