/*
 * Shows a cancelable dialog over an activity, with a message set through setMsg. The dialog is
 * built on the first show and reused afterwards. Dismissing is guarded so that it never touches a
 * destroyed activity's window.
 */
package cn.zalsazo.maibaoxian.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;

public class BrokerRequestDialog {

    private Activity mActivity;

    private AlertDialog mDialog;

    private String mMsgStr;

    public BrokerRequestDialog(Activity activity) {
        mActivity = activity;
    }

    private void init() {
        // With no activity, or one that is finishing, mDialog stays null, so a later show tries to
        // build the dialog again.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        mDialog = new AlertDialog.Builder(mActivity, R.style.Theme_Dialog).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.broker_request_dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        // An empty or null message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mMsgStr)) {
            View rootView = mDialog.getWindow().getDecorView();
            TextView textView = (TextView) rootView.findViewById(R.id.request_dialog_msg_tv);
            textView.setText(mMsgStr);
        }
    }

    public void show() {
        if (mDialog == null) {
            init();
        } else {
            if (mActivity.isFinishing()) {
                return;
            }

            // A reused dialog is shown again only when it is hidden.
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    public void dismiss() {
        // Dismisses even while the activity is finishing, so the dialog window is released. Once the
        // activity is destroyed its windows are already gone and dismiss would throw.
        if (mDialog != null && mDialog.isShowing()
                && !(Build.VERSION.SDK_INT >= 17 ? mActivity.isDestroyed() : mActivity.isFinishing())) {
            mDialog.dismiss();
        }
    }

    /**
     * Takes effect only before the first show, because the text is copied into the view only when
     * init builds the dialog.
     */
    public void setMsg(String msg) {
        mMsgStr = msg;
    }

}
