/*
 * Callback taking the current step index when a selection is reported.
 */
package cn.zalsazo.maibaoxian.view.datepicker;

public interface OnLoopSelectedListener {

	public void onItemSelect(int currStep);

}
