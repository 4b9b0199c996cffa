/*
 * Wraps a list of plan book receipts, each with product, fee, client, scan time and send time
 * fields. Receipts sort by scan_time with the latest first.
 */
package cn.zalsazo.maibaoxian.bean;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlanbookReceiptBean extends BaseBean{
	public List<PlanbookReceipt> data = new ArrayList<PlanbookReceiptBean.PlanbookReceipt>(1);
	public class PlanbookReceipt implements Comparable{
		public String id = "";
		public String pb_id = "";
		public String type = "";
		public String p_id = "";
		public String p_name = "";
		public String p_img = "";
		public String pay_fee = "";
		public String pay_sum = "";
		public String cli_name = "";
		public String cli_sex = "";
		public String cli_age = "";
		public String scan_time = "";
		public String send_time = "";
		public String url = "";
		
		public boolean isMan(){
			return TextUtils.equals("1", cli_sex);
		}
		
		@Override
		public int compareTo(Object o) {
			int result = 0;
			if(o instanceof PlanbookReceipt){
				PlanbookReceipt bean = (PlanbookReceipt) o;
				long another = Utils.parseLong(bean.scan_time);
				long me = Utils.parseLong(scan_time);
				// Subtracts this scan_time from the other's, so the larger time sorts earlier. Any
				// other object type compares as 0.
				result = (int) (another - me);
			}
			return result;
		}
	}
}
