package cn.zalsazo.maibaoxian.bean;

import cn.zalsazo.maibaoxian.utils.Utils;

import java.io.Serializable;
import java.util.Comparator;

public class UserInsuranceInfo implements Serializable{
	public String Name;                        //保险项目名称
	public String StartDate;                //开始推算时间
	public String costPrice;                //年缴保费

	/**
	 * Earlier StartDate sorts first. Each value is divided by 1000 and compared as a long.
	 */
	public static Comparator mCompareTimeAsc = new Comparator<UserInsuranceInfo>() {
		@Override
		public int compare(UserInsuranceInfo lhs, UserInsuranceInfo rhs) {
			long lTime = Utils.String2Long(lhs.StartDate);
			long rTime = Utils.String2Long(rhs.StartDate);
			long lSec = lTime / 1000;
			long rSec = rTime / 1000;
			return lSec < rSec ? -1 : (lSec == rSec ? 0 : 1);
		}
	};
}
