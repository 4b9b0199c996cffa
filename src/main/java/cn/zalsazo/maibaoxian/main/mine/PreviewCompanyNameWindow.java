/*
 * Wraps a PopupWindow that shows a company name in a wrap-content box dropped below an anchor
 * view. The constructor inflates the layout and builds the window once. setTextStr changes the
 * text, show opens it with zero offset, and dismiss and isShowing pass through to the window.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;

public class PreviewCompanyNameWindow {
    private PopupWindow mWindow;
    private Activity mActivity;
    private TextView mCompanyNameTv;

    private View mView;

    public PreviewCompanyNameWindow(Activity context){
        mActivity=context;
        mView=LayoutInflater.from(mActivity).inflate(R.layout.preview_company_name_window,null);
        mWindow=new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setContentView(mView);
        // A focusable window with a background drawable closes on taps outside it and on the back
        // key.
        mWindow.setFocusable(true);
        mWindow.setBackgroundDrawable(new ColorDrawable());
        mCompanyNameTv= (TextView)mView.findViewById(R.id.tv_company_name);
    }

    public void show(View parent){
        mWindow.showAsDropDown(parent,0,0);
    }

    public void dismiss(){
        mWindow.dismiss();
    }

    public void setTextStr(String text){
        mCompanyNameTv.setText(text);
    }

    public boolean isShowing(){
        return mWindow.isShowing();
    }
}
