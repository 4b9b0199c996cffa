/*
 * Shows a dialog with a phone number split into 3-4-4 groups and, when the call view is tapped,
 * opens the system dialer with that number. The dialog is built on the first show and reused
 * afterwards. Every click on the cancel or call view ends by dismissing it.
 */
package cn.zalsazo.maibaoxian.main.todo.acquisition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;

/**
 * 拨打电话对话框
 */
public class CallDialog implements View.OnClickListener {

    //电话
    private TextView mPhoneTv;

    private Activity mActivity;

    private String mPhoneNumber;

    private AlertDialog mDialog;

    public CallDialog(Activity activity) {
        mActivity = activity;

    }

    /**
     * The dialog is shown before its window content is set, and the three views are looked up from
     * the window's decor view only after that.
     */
    private void init() {
        //创建对话框
        mDialog = new AlertDialog.Builder(mActivity, R.style.Theme_Dialog).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.call_dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        View view = mDialog.getWindow().getDecorView();

        //设置监听器
        view.findViewById(R.id.call_dialog_cancel_tv).setOnClickListener(this);
        view.findViewById(R.id.call_dialog_call_tv).setOnClickListener(this);
        mPhoneTv = (TextView) view.findViewById(R.id.call_dialog_phone_tv);

    }

    public void show(String phone) {
        if (mDialog == null) {
            init();
        } else {
            mDialog.show();
        }
        // The raw number is kept for onClick, which builds the tel: URI from it, while the view
        // shows the grouped form.
        mPhoneNumber = phone;
        mPhoneTv.setText(convertPhoneNumber(phone));
    }

    /**
     * Expects at least 11 characters: a shorter string makes substring throw, and anything after
     * the eleventh character is dropped. For example, 12345678901 becomes 123-4567-8901.
     */
    private String convertPhoneNumber(String phone) {
        String str1 = phone.substring(0,3);
        String str2 = phone.substring(3,7);
        String str3 = phone.substring(7,11);
        return String.format("%s-%s-%s", str1, str2, str3);
    }

    public void dismiss(){
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_dialog_call_tv:
                Uri uri = Uri.parse(String.format("tel:%s", mPhoneNumber));
                // ACTION_DIAL only fills the number into the dialer; the user still places the
                // call.
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                mActivity.startActivity(it);
                break;
        }
        dismiss();
    }
}
