/*
 * Shows a dialog whose button copies the text of its wechat_num view to the clipboard. The dialog
 * is built on the first show() and reused afterwards. dismiss() and the close icon only hide it,
 * so a later show() brings back the same window with its listeners.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.R;

/**
 * 经代公司首次新增弹出样式
 */
public class EconomyCompanyDialog {

    private AlertDialog mDialog;
    private TextView weChatNum;
    private Context context;
    private ImageView img_close;
    private Button btnCopy;
    private ClipboardManager cm;

    public EconomyCompanyDialog(Context context) {
        this.context = context;
    }

    private void initview() {
        // The layout is set after show(), once the dialog window exists, and views are then looked
        // up from its decor view.
        mDialog = new AlertDialog.Builder(context, R.style.Theme_Dialog).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.economy_firist_item_dialog);
        View view = mDialog.getWindow().getDecorView();
        img_close = (ImageView)view.findViewById(R.id.close);
        btnCopy = (Button)view.findViewById(R.id.btn_copy);
        weChatNum = (TextView)view.findViewById(R.id.wechat_num);

        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        /* 复制功能 */
        cm= (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = weChatNum.getText().toString();
                // Copies whatever text the view shows at the moment of the tap.
                cm.setText(num);
                Toast.makeText(context,"复制成功",Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void show() {
        // The first call builds and shows the dialog; later calls show it again only when it is
        // hidden.
        if (mDialog == null) {
            initview();
        }else if(!mDialog.isShowing()){
            mDialog.show();
        }
    }

    public void dismiss() {
        // Does nothing if the dialog was never built or is already hidden.
        if (mDialog!=null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
