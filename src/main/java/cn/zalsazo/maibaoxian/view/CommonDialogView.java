/*
 * Wraps an AlertDialog that shows a custom layout with a title, content text, an OK button and a
 * cancel button. The dialog and its views are built lazily by the first show() call. setTitleText,
 * setContentText, setOkTitle and setCancelVisibility therefore work only after show(). OK forwards
 * to OnCallback.onDone without closing the dialog, and cancel only dismisses it.
 */
package cn.zalsazo.maibaoxian.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;

public class CommonDialogView implements View.OnClickListener {

    private Activity mActivity;
    private AlertDialog mDialog;
    private View mView;
    private TextView mAlertContent;
    private TextView mAlertTitle;
    private TextView mOkView;
    private OnCallback mCallback;

    public CommonDialogView(Activity activity) {
        mActivity = activity;
    }

    /**
     * show() runs before setContentView, so the window already exists and the custom layout
     * replaces the dialog's default content.
     */
    private void init(){
        mDialog = new AlertDialog.Builder(mActivity, R.style.Theme_Dialog).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.common_dialog_view);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        // Clearing these flags lets views in the custom layout take focus and raise the soft
        // keyboard, which SOFT_INPUT_STATE_VISIBLE then requests.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The decor view is the root for the findViewById lookups in onInitViews and
        // onInitListeners.
        mView=mDialog.getWindow().getDecorView();
        onInitViews();
        onInitListeners();
        onInitData();
    }

    private void onInitViews(){
        mAlertContent= (TextView) mView.findViewById(R.id.alert_content);
        mAlertTitle= (TextView) mView.findViewById(R.id.alert_title);
        mOkView=(TextView)mView.findViewById(R.id.tv_ok);
    }

    private void onInitListeners(){
        mView.findViewById(R.id.tv_ok).setOnClickListener(this);
        mView.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    private void onInitData(){
    }

    /**
     * The first call builds and shows the dialog; later calls reshow the same instance, keeping
     * any text already set.
     */
    public void show(){
        if(mDialog==null){
             this.init();
        }else {
            mDialog.show();
        }
    }

    public void dismiss(){
        // Dismissing is skipped while the activity is finishing, and before the first show().
        if(mDialog!=null&&mDialog.isShowing()&&!mActivity.isFinishing()){
            mDialog.dismiss();
        }
    }

    public void setCallback(OnCallback callback){
        mCallback=callback;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_ok:
                if (mCallback != null) {
                    // OK does not dismiss the dialog; the callback must call dismiss() itself.
                    mCallback.onDone();
                }
                break;
            case R.id.tv_cancel:
                this.dismiss();
                break;
        }
    }

    public void setCancelVisibility(int visibility) {
        // mView is set only in init, so this must follow the first show().
        TextView tvCancel = (TextView) mView.findViewById(R.id.tv_cancel);
        tvCancel.setVisibility(visibility);
    }

    public void setTitleText(String title){
        mAlertTitle.setText(title);
    }

    public void setContentText(String content) {
        mAlertContent.setText(content);
    }

    public void setOkTitle(String text){
        mOkView.setText(text);
    }

    public interface OnCallback{
        /**
         * onCancel is never invoked by this class; cancel clicks only dismiss the dialog.
         */
        void onCancel();
        void onDone();
    }
}
