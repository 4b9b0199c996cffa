/*
 * Shows a dialog holding a non-looping wheel with the two entries "男" and "女", and passes the
 * selected one to a listener when the OK view is tapped. The dialog is built lazily on the first
 * show(). Views, then listeners, then data are set up in that order, because the listener and data
 * steps both use the wheel found in the view step. Later show() calls reuse the same dialog, so
 * the last picked value carries over. A click on either the cancel view or the OK view dismisses
 * the dialog.
 */
package cn.zalsazo.maibaoxian.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.view.datepicker.LoopView;
import cn.zalsazo.maibaoxian.view.datepicker.OnLoopScrollListener;

import java.util.ArrayList;

public class PickerSexyDialog implements View.OnClickListener {
    private Activity mActivity;
    private AlertDialog mDialog;
    private LoopView mLoopView;
    private static final int TEXT_SIZE = 18;

    public PickerSexyDialog(Activity activity) {
        mActivity = activity;
    }


    /**
     * Value handed to the listener on OK. It starts as list entry 0 and changes only when a wheel
     * scroll reports a new selection.
     */
    private String currentSexy;


    private void init() {
        // 初始化Dialog
        mDialog = new AlertDialog.Builder(mActivity, R.style.Theme_Dialog).create();
        // The dialog is shown before its window content is replaced by the picker layout, so the
        // decor view read below already contains that layout's views.
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.sexy_picker_dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        View view = mDialog.getWindow().getDecorView();
        onInitViews(view);
        onInitListeners(view);
        onInitData();
    }

    public void onInitViews(View view) {
        mLoopView = (LoopView) view.findViewById(R.id.loopview_select_sexy);
        mLoopView.setNotLoop();
        mLoopView.setTextSize(TEXT_SIZE);
    }

    public void onInitListeners(View view) {
        view.findViewById(R.id.dialog_cancel_tv).setOnClickListener(this);
        view.findViewById(R.id.dialog_ok_tv).setOnClickListener(this);

        mLoopView.setOnLoopScrollListener(new OnLoopScrollListener() {
            @Override
            public void onScroll(int item) {
                currentSexy = mLoopView.getSelectedString();
            }
        });
    }

    public void onInitData() {
        // Position 0 matches the default "男" set on the next line, which is entry 0 of
        // getSexyList().
        mLoopView.setInitPosition(0);
        currentSexy = "男";
        mLoopView.setDataList(getSexyList());
    }

    private ArrayList<String> getSexyList() {
        ArrayList<String> data = new ArrayList<>();
        data.add("男");
        data.add("女");
        return data;
    }


    public void show() {
        if (mDialog == null) {
            init();
        } else {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_ok_tv:
                // Only the OK view notifies the listener; the cancel view goes straight to
                // dismiss() below.
                mListener.onSexyPicked(currentSexy);
                break;
            default:
                break;
        }
        dismiss();
    }


    public interface OnSexyPickedListener {
        void onSexyPicked(String text);
    }

    private OnSexyPickedListener mListener;

    public void setOnSexyPickedListener(OnSexyPickedListener listener) {
        this.mListener = listener;
    }

}
