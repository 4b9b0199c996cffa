/*
 * Shows a non-cancelable message dialog over an activity and dismisses it from its only button.
 * The dialog is built on the first show and reused afterwards. The two constants are prepared
 * texts for a timed-out request and a failed connection.
 */
package cn.zalsazo.maibaoxian.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;

public class BrokerHintDialog {

    private Activity mActivity;
    private AlertDialog mDialog;

    private TextView mMsgTv;

    public static final String TIME_OUT_ERR = "请求超时，请稍后重试";
    public static final String NO_NETWORK_ERR = "联网失败，请检查设置后重试";

    public BrokerHintDialog(Activity activity) {
        mActivity = activity;
    }

    private void init() {
        mDialog = new AlertDialog.Builder(mActivity, R.style.Theme_Dialog).create();
        // The dialog is shown before its window content is replaced, so the custom layout set next
        // is the one displayed. The views are looked up only after that.
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.broker_request_dialog_error);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        View rootView = mDialog.getWindow().getDecorView();

        mMsgTv = (TextView) rootView.findViewById(R.id.request_error_msg_tv);
        rootView.findViewById(R.id.request_error_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        show(null);
    }

    public void show(String msg) {
        // Does nothing when there is no activity or it is finishing, because the dialog cannot be
        // attached to its window then.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        if (mDialog == null) {
            init();
        } else {
            mDialog.show();
        }

        // A null message keeps the layout's text or the one from an earlier call, so show()
        // repeats the last message.
        if (msg != null) {
            mMsgTv.setText(msg);
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
