/*
 * Wraps an AlertDialog that shows an image code with an input field. Its views are built lazily on
 * the first show(), and later shows reopen the same dialog with the input cleared. Tapping the
 * image asks the listener for a new image, and the OK text sends the typed code to onVerify.
 */
package cn.zalsazo.maibaoxian.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.zalsazo.maibaoxian.R;

public class PicVerifyCodeDialog implements View.OnClickListener {
	private Activity mActivity;
	private AlertDialog mDialog;
	private EditText mVerifyCodeEt;
	private ImageView mVerifyCodeIv;
	private OnPicVerifyCodeListener mListener;

	public PicVerifyCodeDialog(Activity activity) {
		mActivity = activity;
	}

	private void init() {
		// The window content is set after show() because the window replaces the AlertDialog's own
		// layout once shown.
		mDialog = new AlertDialog.Builder(mActivity, R.style.Theme_Dialog).create();
		mDialog.show();
		mDialog.getWindow().setContentView(R.layout.pic_verify_code_dialog);

		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside this
		// dialog window.
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		View mView = mDialog.getWindow().getDecorView();
		mView.findViewById(R.id.pic_verify_code_ok_tv).setOnClickListener(this);
		mView.findViewById(R.id.pic_verify_code_iv).setOnClickListener(this);
		mVerifyCodeEt = (EditText) mView.findViewById(R.id.pic_verify_code_et);
		mVerifyCodeIv = (ImageView) mView.findViewById(R.id.pic_verify_code_iv);
	}

	public void show(){
		if (null == mDialog) {
			init();
		} else {
			if (!mDialog.isShowing()) {
				mDialog.show();
				// Clears the previous attempt each time the dialog reopens; the first show starts
				// empty from the layout.
				mVerifyCodeEt.setText("");
			}
		}
	}

	public void dismiss(){
			// Requires an earlier show(), since mDialog stays null until init runs.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pic_verify_code_iv://切换新的验证码图片
				if (null != mListener){
					mListener.onRefreshPicVerifyCode();
				}
				break;
			case R.id.pic_verify_code_ok_tv://验证
				if (null != mListener){
					mListener.onVerify(mVerifyCodeEt.getText().toString());
				}
				break;
		}
	}

	public void setOnPicVerifyCodeListener(OnPicVerifyCodeListener listener) {
		mListener = listener;
	}

	public ImageView getVerifyCodeImageView(){
		return mVerifyCodeIv;
	}

	public interface OnPicVerifyCodeListener {
		void onRefreshPicVerifyCode();
		void onVerify(String verifyCode);
	}
}
