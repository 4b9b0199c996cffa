/*
 * Confirmation dialog that collects a remark and reports through OnSureDoneCallback. show() builds
 * the window on its first call and reuses it afterwards. Tapping the add area swaps it for the
 * text field and raises the keyboard. OK reports the field's text through onSureDone, while the
 * cancel button, back or an outside touch report onCancel. Each of these paths closes the dialog.
 */
package cn.zalsazo.maibaoxian.main.todo.personalschedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;

public class PerScheSureDoneDialog implements View.OnClickListener {

    private AlertDialog mDialog;
    private Activity mActivity;
    private OnSureDoneCallback mCallback;
    private EditText mEdittext;
    private FrameLayout mAddLayout;

    public PerScheSureDoneDialog(Activity activity) {
        mActivity = activity;
    }

    private void init() {
        mDialog = new AlertDialog.Builder(mActivity, R.style.Theme_Dialog).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.per_sche_sure_done);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // These flags are cleared so the EditText inside this AlertDialog can take focus and bring
        // up the soft keyboard. The next line asks for the keyboard to be shown.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View decorView = mDialog.getWindow().getDecorView();

        onInitViews(decorView);
        onInitListeners(decorView);
        onInitData();
    }

    private void onInitViews(View decorView) {
        mEdittext = (EditText) decorView.findViewById(R.id.per_sche_sure_done_et);
        mAddLayout = (FrameLayout) decorView.findViewById(R.id.per_sche_sure_done_add_layout);
    }

    private void onInitListeners(View decorView) {
        decorView.findViewById(R.id.per_sche_sure_done_ok_tv).setOnClickListener(this);
        decorView.findViewById(R.id.per_sche_sure_done_cancel_tv).setOnClickListener(this);
        mAddLayout.setOnClickListener(this);
        // Fires on back and an outside touch only; the OK and cancel paths call the callback themselves.
        // Back and outside touches reach the callback only through here.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCallback != null) {
                    mCallback.onCancel();
                }
            }
        });
    }

    private void onInitData() {

    }

    public void show() {
        if (mDialog == null) {
            init();
        } else {
            mDialog.show();
        }
    }

    public void dismiss() {
        // Skipped while the activity is finishing, as well as before the first show or when the
        // dialog is already hidden.
        if (mDialog != null && mDialog.isShowing() && !mActivity.isFinishing()) {
            mDialog.dismiss();
        }
    }

    public void setCallback(OnSureDoneCallback mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.per_sche_sure_done_add_layout:
                // Replaces the add area with the text field and brings up the keyboard for it.
                mEdittext.setVisibility(View.VISIBLE);
                mAddLayout.setVisibility(View.GONE);
                AndroidUtils.showInputMethodManager(mActivity, mEdittext);
                break;
            case R.id.per_sche_sure_done_ok_tv:
                // The keyboard is hidden and the dialog closed before the callback runs, so the
                // callback sees the dialog already gone.
                AndroidUtils.hideInputMethodManager(mActivity, mEdittext);
                dismiss();
                if (mCallback != null) {
                    mCallback.onSureDone(mEdittext.getText().toString());
                }
                break;
            case R.id.per_sche_sure_done_cancel_tv:
                AndroidUtils.hideInputMethodManager(mActivity, mEdittext);
                dismiss();
                if (mCallback != null) {
                    mCallback.onCancel();
                }
                break;
        }
    }

    /**
     * onSureDone receives the raw field text, which may be empty. onCancel carries no data.
     */
    public interface OnSureDoneCallback {
        void onSureDone(String remark);

        void onCancel();
    }

}
