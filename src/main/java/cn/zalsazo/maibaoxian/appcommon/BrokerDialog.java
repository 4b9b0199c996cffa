/*
 * Wraps an AlertDialog with a custom two-button layout that is built lazily on the first show().
 * Callers construct it with an Activity, call show(), then may set the title, message and button
 * labels through the chained setters and receive the choice through the callback. Either button
 * dismisses the dialog before the callback runs. Back and outside touches cannot cancel it.
 */
package cn.zalsazo.maibaoxian.appcommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;

public class BrokerDialog implements View.OnClickListener
{
    private Activity mActivity;
    private AlertDialog mDialog;
    private TextView mTitleTv;
    private TextView mMsgTv;
    private TextView mCancelTv;
    private TextView mOkTv;
    private OnBrokerDialogCallback mCallback;

    public interface OnBrokerDialogCallback
    {
        void ok();

        void cancel();
    }

    public BrokerDialog(Activity activity) {
        this.mActivity = activity;
    }

    private void init() {
        // show() must come before the content view is replaced: AlertDialog installs its own
        // layout when first shown, so replacing the window content afterwards keeps the custom
        // layout.
        mDialog = new AlertDialog.Builder(mActivity, R.style.Theme_Dialog).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.broker_dialog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        View dialogView = mDialog.getWindow().getDecorView();
        this.mTitleTv = (TextView) dialogView.findViewById(R.id.broker_dialog_title_tv);
        this.mMsgTv = (TextView) dialogView.findViewById(R.id.broker_dialog_msg_tv);
        this.mOkTv = (TextView) dialogView.findViewById(R.id.broker_dialog_ok_tv);
        this.mOkTv.setOnClickListener(this);
        this.mCancelTv = (TextView) dialogView.findViewById(R.id.broker_dialog_cancel_tv);
        this.mCancelTv.setOnClickListener(this);
    }

    /**
     * The text views exist only after init, which the first show() runs, so any setter called
     * before show() fails on a null view. A null argument leaves the current text.
     */
    public BrokerDialog setTitle(String title) {
        if (title != null) {
            mTitleTv.setText(title);
        }
        return this;
    }

    public BrokerDialog setMessage(String msg) {
        if (msg != null) {
            mMsgTv.setText(msg);
        }
        return this;
    }

    public BrokerDialog setOkTitle(String title) {
        if (title != null) {
            mOkTv.setText(title);
        }
        return this;
    }

    public BrokerDialog setCancelTitle(String title) {
        if (title != null) {
            mCancelTv.setText(title);
        }
        return this;
    }

    public void show() {
        show(null);
    }

    /**
     * Later calls reshow the same dialog instead of rebuilding it, so text set earlier is kept. A
     * non-null msg replaces the message each time.
     */
    public void show(String msg) {
        if (mDialog == null) {
            init();
        } else {
            mDialog.show();
        }
        if (msg != null) {
            mMsgTv.setText(msg);
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is already closed when ok() or cancel() runs, so a
        // callback can open another dialog without this one still showing.
        dismiss();
        switch (v.getId()) {
            case R.id.broker_dialog_ok_tv:
                if (mCallback != null) {
                    mCallback.ok();
                }
                break;
            case R.id.broker_dialog_cancel_tv:
                if (mCallback != null) {
                    mCallback.cancel();
                }
                break;
            default:
                break;
        }
    }

    public BrokerDialog setOnBrokerDialogCallback(OnBrokerDialogCallback callback) {
        this.mCallback = callback;
        return this;
    }
}
