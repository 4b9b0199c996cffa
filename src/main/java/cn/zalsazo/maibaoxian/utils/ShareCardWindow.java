package cn.zalsazo.maibaoxian.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.bean.LoginBean;

/**
 * Bottom popup for the broker's business card: its one button hands the card text (name,
 * position, company, mobile) to the system share chooser.
 */
public class ShareCardWindow extends PopupWindow implements View.OnClickListener {
    private final Activity mActivity;
    private final LoginBean mLoginBean;

    public ShareCardWindow(Activity activity, LoginBean loginBean) {
        super(activity);
        mActivity = activity;
        mLoginBean = loginBean;
        TextView button = new TextView(activity);
        button.setText("分享名片");
        button.setGravity(Gravity.CENTER);
        int pad = Utils.dip2px(activity, 16);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(this);
        setContentView(button);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        LoginBean.UserInfo info = mLoginBean == null ? null : mLoginBean.data;
        if (info == null) {
            return;
        }
        StringBuilder text = new StringBuilder(Utils.getStr(info.CName));
        if (!Utils.isEmpty(info.position)) {
            text.append(' ').append(info.position);
        }
        if (!Utils.isEmpty(info.company)) {
            text.append('\n').append(info.company);
        }
        if (!Utils.isEmpty(info.Mobile)) {
            text.append('\n').append(info.Mobile);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        mActivity.startActivity(Intent.createChooser(intent, "分享名片"));
    }
}
