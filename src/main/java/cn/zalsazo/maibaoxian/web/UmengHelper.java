/*
 * Holds the Activity passed at construction and does nothing else with it.
 */
package cn.zalsazo.maibaoxian.web;

import android.app.Activity;

public class UmengHelper {
	private Activity mActivity;

	public UmengHelper(Activity activity) {
		init(activity);
	}

	private void init(Activity activity) {
		this.mActivity = activity;
	}

}
