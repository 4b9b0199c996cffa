/*
 * Holds a single url field on top of BaseBean for an insurance card.
 */
package cn.zalsazo.maibaoxian.bean;

public class InsuranceCardBean extends BaseBean {

    public String url;

}
