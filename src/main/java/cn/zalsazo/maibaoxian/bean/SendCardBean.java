/*
 * Carries the single url returned for the send card response.
 */
package cn.zalsazo.maibaoxian.bean;

public class SendCardBean extends BaseBean{
	public String url;
}
