/*
 * Describes a page target: its type, page name, class name, operation code, login check flag and
 * web page JSON.
 */
package cn.zalsazo.maibaoxian.bean;

import org.json.JSONObject;

public class BrokerPageBean {
    public int type;

    public String page;

    /**
     * true：检查登录状态
     * false:不检查登录状态
     */
    public boolean checkLogin;

    /**
     * page 页面对应的类名
     */
    public String clazz;

    /**
     * 具体下面的功能描述
     */
    public int op;

    public JSONObject webPageInfo;

}
