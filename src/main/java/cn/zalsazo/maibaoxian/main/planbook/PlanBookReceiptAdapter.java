/*
 * Backs the receipt list: setData takes the list from a PlanbookReceiptBean, sorts it in place and
 * refreshes the view, and getView binds each receipt to a recycled row. Each row shows the product
 * name and image, a line with client name, age and fee, and read and send times. Both times are
 * stored as seconds and shown through one shared date format. getCount returns 0 until setData has
 * received a non-null list.
 */
package cn.zalsazo.maibaoxian.main.planbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.PlanbookReceiptBean;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.view.SelectableRoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

public class PlanBookReceiptAdapter extends BaseAdapter {
    /**
     * Null until setData receives data. It holds the bean's own list, which setData reorders in
     * place.
     */
    private List<PlanbookReceiptBean.PlanbookReceipt> mReceiptList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Built once with the pattern "yyyy.MM.dd HH:mm" and reused for both time lines on every row.
     */
    private SimpleDateFormat mSimpleDateFormat;

    public PlanBookReceiptAdapter(final Context context){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        String sDateFormat = "yyyy.MM.dd HH:mm";
        mSimpleDateFormat = new SimpleDateFormat(new String(sDateFormat));
    }

    @Override
    public int getCount() {
        return mReceiptList == null ?
                0 : mReceiptList.size();
    }

    @Override
    public Object getItem(int position) {
        return mReceiptList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its child views are looked up only when no recycled row is passed
        // in. Otherwise the holder stored in the row's tag is reused, so findViewById runs once
        // per row.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.list_product_receipt_item, null);
            holder = new ViewHolder();
            holder.tvReadTime = (TextView) convertView.findViewById(R.id.tv_read_time);
            holder.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.tvUserInfo = (TextView) convertView.findViewById(R.id.tv_user_info);
            holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_send_time);
            holder.productImg = (SelectableRoundedImageView) convertView.findViewById(R.id.img_product);
            convertView.setTag(holder);
        }else{
           holder = (ViewHolder) convertView.getTag();
        }

        PlanbookReceiptBean.PlanbookReceipt receipt = (PlanbookReceiptBean.PlanbookReceipt)getItem(position);

        holder.tvProductName.setText(receipt.p_name);
        // scan_time holds seconds and SimpleDateFormat.format takes milliseconds, hence the
        // multiplication by 1000. For example, "1500000000" becomes 1500000000000 ms.
        holder.tvReadTime.setText("阅读时间：" +
                mSimpleDateFormat.format(Utils.parseLong(receipt.scan_time) * 1000L));
        holder.tvSendTime.setText("发送时间：" +
                mSimpleDateFormat.format(Utils.parseLong(receipt.send_time) * 1000L));
        // With a client named "A", age "30" and fee "500", this shows "A 30岁 500元".
        holder.tvUserInfo.setText(String.format("%s %s岁 %s元", receipt.cli_name, receipt.cli_age, receipt.pay_fee));

        ImageLoaderHelper.getInstance().displayImage(receipt.p_img, holder.productImg, R.mipmap.product_img_loading, R.mipmap.product_img_loading);
        // The corner radii are applied on every bind, whether the row is new or recycled.
        holder.productImg.setCornerRadiiDP(5, 5, 5, 5);
        return convertView;
    }

    public void setData(PlanbookReceiptBean receiptBean){
        // A null bean or null data list returns early, keeping the previous list and skipping the
        // refresh.
        if(receiptBean == null || receiptBean.data == null){
            return;
        }
        mReceiptList = receiptBean.data;
        // Sorting uses the receipt type's natural ordering, which Collections.sort requires to be
        // Comparable. Because the sort is in place, the bean's data list is reordered as well.
        Collections.sort(mReceiptList);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tvProductName;
        TextView tvUserInfo;
        TextView tvReadTime;
        TextView tvSendTime;
        SelectableRoundedImageView productImg;
    }
}
