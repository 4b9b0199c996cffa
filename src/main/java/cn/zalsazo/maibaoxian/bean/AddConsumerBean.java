/*
 * Response holder carrying one ConsumerBean in data, without the BaseBean status fields.
 */
package cn.zalsazo.maibaoxian.bean;

public class AddConsumerBean {

    public ConsumerBean data;
}
