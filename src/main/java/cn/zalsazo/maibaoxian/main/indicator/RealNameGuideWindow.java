/*
 * Shows a one-time, non-cancelable dialog that urges real-name registration, building the dialog
 * on the first show(). A tap on the root layout runs the callback, whose default opens
 * RealNameRegistrationActivity, while the close icon only dismisses. setOnRealNameGuideCallback
 * replaces that default.
 */
package cn.zalsazo.maibaoxian.main.indicator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.main.mine.RealNameRegistrationActivity;

/**
 * real name guide window
 */

public class RealNameGuideWindow implements View.OnClickListener{

    private AlertDialog               mDialog;
    private Activity                  mActivity;
    /**
     * Set on the first show() and never cleared, so each instance displays the dialog at most
     * once.
     */
    private boolean                   mHasShowed = false;
    private OnRealNameGuideCallback   mCallback;

    public RealNameGuideWindow(Activity activity) {
        mActivity = activity;
        mCallback = new OnRealNameGuideCallback() {
            @Override
            public void onRealNameAuthentication() {
                Intent intent = new Intent(mActivity, RealNameRegistrationActivity.class);
                mActivity.startActivity(intent);
            }
        };
    }

    private void init() {
        mDialog = new AlertDialog.Builder(mActivity, R.style.Theme_Dialog).create();
        // The window content is replaced after show() because AlertDialog installs its own layout
        // when first shown, which would overwrite an earlier setContentView.
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.real_name_guide_window);
        // The back key and outside taps cannot close it, so only a click handled in onClick does.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        View decorView = mDialog.getWindow().getDecorView();
        decorView.findViewById(R.id.real_name_guide_close_iv).setOnClickListener(this);
        decorView.findViewById(R.id.real_name_guide_root_layout).setOnClickListener(this);
    }

    public void show(){
        if (!mHasShowed){
            mHasShowed = true;
            if (mDialog == null){
                init();
            }else {
                mDialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click ends in dismiss, and only views other than the close icon run the callback
        // first.
        if (v.getId() != R.id.real_name_guide_close_iv){
            if (mCallback != null){
                mCallback.onRealNameAuthentication();
            }
        }
        dismiss();
    }

    public void dismiss() {
        // Guarded, so calling dismiss before show() or twice has no effect.
        if (mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    public interface OnRealNameGuideCallback{
        void onRealNameAuthentication();
    }

    /**
     * Passing null makes clicks on the root layout only dismiss the dialog.
     */
    public void setOnRealNameGuideCallback(OnRealNameGuideCallback callback) {
        mCallback = callback;
    }
}
