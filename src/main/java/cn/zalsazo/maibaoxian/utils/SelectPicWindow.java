/*
 * Shows a bottom popup menu with three choices: take a photo, pick a photo, or cancel. The
 * constructor inflates the layout, builds the PopupWindow and wires every option to this class's
 * onClick. While the menu is open, show() lowers the host activity window to 0.7 alpha, and the
 * dismiss listener puts it back to 1. The take and pick options first check read permission. If it
 * is missing, a toast asks the user to enable storage permission in settings; otherwise the
 * registered listener is told which option was chosen. Every click, including cancel, ends by
 * dismissing the menu.
 */
package cn.zalsazo.maibaoxian.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.R;

/**
 * 上传图片选择相册或者拍照的弹出菜单
 */
public class SelectPicWindow implements View.OnClickListener {

    /**
     * Built once in initViews and reused for every show and dismiss.
     */
    private PopupWindow mWindow;
    private Activity mActivity;

    private TextView mTakePhotoTv;
    private TextView mChoosePhotoTv;
    private TextView mCancelTv;

    /**
     * Optional; onClick checks it for null, so clicks work with no listener set.
     */
    private OnItemClickListener mListener;

    public SelectPicWindow(Activity activity) {
        mActivity = activity;
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        // Inflated with a null root, so the popup's own MATCH_PARENT by WRAP_CONTENT size decides
        // the layout instead of any parent.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.selected_picture_window, null);
        mTakePhotoTv = (TextView) view.findViewById(R.id.selected_picture_take_photo_tv);
        mChoosePhotoTv = (TextView) view.findViewById(R.id.selected_picture_choose_photo_tv);
        mCancelTv = (TextView) view.findViewById(R.id.selected_picture_cancel_tv);
        mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus a non-null background drawable lets the back key and touches outside the
        // menu close it.
        mWindow.setFocusable(true);
        mWindow.setBackgroundDrawable(new ColorDrawable());
        // Runs however the popup closes (outside touch, back key or dismiss()), so the dimmed
        // alpha is always restored.
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.f);
            }
        });
    }

    private void initListener() {
        mTakePhotoTv.setOnClickListener(this);
        mChoosePhotoTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        // The cancel option has no case of its own and falls to default, which only reaches the
        // shared dismiss below.
        switch (v.getId()) {
            case R.id.selected_picture_take_photo_tv:
                if (!AndroidUtils.hasReadPermission(mActivity)) {
                    Toast.makeText(mActivity, "请在设置中开启存储权限后再试", Toast.LENGTH_SHORT).show();
                    // Leaves the switch without notifying the listener, but the menu is still
                    // dismissed below.
                    break;
                }
                if (mListener != null)
                    mListener.takePhoto();
                break;
            case R.id.selected_picture_choose_photo_tv:
                if (!AndroidUtils.hasReadPermission(mActivity)) {
                    Toast.makeText(mActivity, "请在设置中开启存储权限后再试", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (mListener != null)
                    mListener.selectPhoto();
                break;
            default:
                break;
        }
        // Reached for every option, so the menu closes even when permission was refused.
        dismiss();
    }

    public void show() {
        // Skips showing for a missing or finishing activity; the background is not dimmed in that
        // case either.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        backgroundAlpha(0.7f);
        mWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Anchors to the given view and has no activity-state check, unlike show().
     */
    public void show(View view) {
        backgroundAlpha(0.7f);
        mWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void dismiss() {
        // Does nothing when the window is already closed; the popup's dismiss listener then
        // restores alpha to 1.
        if (mWindow != null && mWindow.isShowing()) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mWindow.dismiss();
        }
    }

    /**
     * Sets the whole activity window's alpha and adds the dim-behind flag, then reapplies the
     * attributes so the change takes effect.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mActivity.getWindow().setAttributes(lp);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives the chosen option only after the read-permission check has passed.
     */
    public interface OnItemClickListener {
        void takePhoto();

        void selectPhoto();
    }
}
