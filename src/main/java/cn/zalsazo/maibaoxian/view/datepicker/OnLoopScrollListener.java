/*
 * Callback taking the current step index when a scroll is reported.
 */
package cn.zalsazo.maibaoxian.view.datepicker;

public interface OnLoopScrollListener {

	public void onScroll(int currStep);
	
}
