/*
 * Bottom popup with a non-looping LoopView picker over a list of strings. setData fills the picker
 * and preselects a value, and show dims the activity window to alpha 0.7 before opening at the
 * bottom of the screen. Any dismissal restores alpha 1. The complete button reports the selected
 * string to OnItemClickListener, and the close button only dismisses. setData must be called
 * before complete is tapped, because onClick reads mContentList.
 */
package cn.zalsazo.maibaoxian.main.productcompare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.view.datepicker.LoopView;

import java.util.List;

public class ProductConditionWindow implements View.OnClickListener {

    private Activity mActivity;
    private PopupWindow mWindow;

    private LoopView mContentLv;

    private View mView;
    private List<String> mContentList;

    private OnItemClickListener mLisntener;

    public interface OnItemClickListener {
        void onItemClick(String content);
    }

    @SuppressLint("InflateParams")
    public ProductConditionWindow(Activity activity) {

        mActivity = activity;
        mView = LayoutInflater.from(mActivity).inflate(R.layout.product_condition_window, null);

        // Full width, with height fitted to the content.
        mWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setContentView(mView);
        mWindow.setOutsideTouchable(false);
        mWindow.setFocusable(true);
        mWindow.setBackgroundDrawable(new ColorDrawable());
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, whichever button or call caused it, restores full opacity to
                // the activity window.
                backgroundAlpha(1);
            }
        });

        mContentLv = (LoopView) mView.findViewById(R.id.product_condition_content_lv);
        mView.findViewById(R.id.product_condition_compelete_tv).setOnClickListener(this);
        mView.findViewById(R.id.product_condition_close_tv).setOnClickListener(this);

        // Scrolling stops at the first and last entries instead of wrapping around.
        mContentLv.setNotLoop();

    }

    public void setData(List<String> data, String selectedStr) {
        mContentList = data;
        mContentLv.setDataList(data);
        // If selectedStr is not in data, or is null, indexOf gives -1 as the initial position.
        mContentLv.setInitPosition(data.indexOf(selectedStr));
    }

    public void show(View v) {
        if (mWindow != null) {
            backgroundAlpha(0.7f);
            // Anchored at bottom centre of the screen; v supplies the window to attach to.
            mWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0 - 1.0
        mActivity.getWindow().setAttributes(lp);
    }

    public void dismiss() {
        // Skips the call when the popup is not showing or the activity is finishing.
        if (mWindow != null && mWindow.isShowing() && !mActivity.isFinishing()) {
            mWindow.dismiss();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mLisntener = listener;
    }


    @Override
    public void onClick(View v) {
        // Both buttons close the popup first; complete then reports the selection.
        dismiss();

        switch (v.getId()) {
            case R.id.product_condition_compelete_tv:
                if (mLisntener != null) {
                    // The picker's selected index is looked up in mContentList, the same list that
                    // setData gave the picker.
                    int index = mContentLv.getSelectedItem();
                    String str = mContentList.get(index);
                    mLisntener.onItemClick(str);
                }
                break;
            case R.id.product_condition_close_tv:
                break;
        }
    }
}
