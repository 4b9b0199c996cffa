/*
 * Carries the lookup result for a phone number: its type, province, city, post and code.
 */
package cn.zalsazo.maibaoxian.bean;

public class MobileAreaBean extends BaseBean {
	public Data data;

	public class Data {
		public String mobile;
		public String type;
		public String province;
		public String city;
		public String post;
		public String code;
	}
}
