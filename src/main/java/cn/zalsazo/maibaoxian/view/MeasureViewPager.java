/*
 * Makes a ViewPager take the measured height of the page laid out nearest the current scroll
 * position. That height is never less than the window height minus 174dp. Swiping is ignored until
 * setScanScroll(true) is called.
 */
package cn.zalsazo.maibaoxian.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.zalsazo.maibaoxian.utils.Utils;

/**
 * 更据当前View高度重新设置viewpager高度
 */
public class MeasureViewPager extends ViewPager {

	private int minChildHeight;
	/**
	 * While false, both touch handlers return false, so the user cannot swipe between pages. Code
	 * can still change pages.
	 */
	private boolean isCanScroll = false;

	public MeasureViewPager(Context context) {
		super(context);
		init();
	}

	public MeasureViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		minChildHeight = Utils.getWindowMetric(getContext()).heightPixels
				- Utils.dip2px(getContext(), 174);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		int scrollX = getScrollX();
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);

			// Mode 0 is UNSPECIFIED, so each child reports its natural height. Children shorter
			// than the minimum are measured again at exactly minChildHeight.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, 0));
			int h = child.getMeasuredHeight();
			// 重设子布局VIEW的高度
			if (h < minChildHeight) {
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
						minChildHeight, MeasureSpec.EXACTLY));
				h = minChildHeight;
			}
			// The pager takes the height of the child laid out nearest the current scroll
			// position. If there are no children, height stays 0 and the minimum is used.
			int distance = Math.abs(child.getLeft() - getPaddingLeft() - scrollX);
			if (distance < bestDistance) {
				bestDistance = distance;
				height = h;
			}
			Log.i("VIEWPAGER_MEASURE", "childCount------------"+getChildCount()+"=================" + i + "-------------" + h);
		}

		// The chosen height is imposed as EXACTLY, whatever the parent's spec was.
		if (height > 0) {
			heightMeasureSpec = MeasureSpec
					.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		if (height == 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					minChildHeight, MeasureSpec.EXACTLY);
		}
		// 重新设置高度
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isCanScroll ? super.onInterceptTouchEvent(ev) : false;
	}
}
