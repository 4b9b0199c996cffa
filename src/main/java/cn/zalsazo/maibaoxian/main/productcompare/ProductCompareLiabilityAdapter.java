/*
 * List adapter for product comparison that shows one insurance liability per row. Each row shows
 * the liability's short name and its payout, or a dash with the payout hidden when the liability
 * has no id. Rows alternate between light grey and white. setData replaces the list and refreshes
 * the view.
 */
package cn.zalsazo.maibaoxian.main.productcompare;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ProductInfoBean;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.List;

/**
 * 险种对比适配器
 */
public class ProductCompareLiabilityAdapter extends BaseAdapter {
    //Model
    private List<ProductInfoBean.Liability> mLiabilityList;

    private LayoutInflater mInflater;

    public ProductCompareLiabilityAdapter(Activity activity) {
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be attached before setData is called.
        return mLiabilityList == null ? 0 : mLiabilityList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLiabilityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; recycled rows reuse the
        // ViewHolder stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.product_compare_liability_item, null);
            holder = new ViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.product_compare_liability_item_title_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.product_compare_liability_item_content_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductInfoBean.Liability liability = (ProductInfoBean.Liability) getItem(position);
        // A liability with an empty id is drawn as a placeholder row: a dash title and no content
        // view.
        if (!TextUtils.isEmpty(liability.id)) {
            holder.titleTv.setText(liability.shortName);
            holder.contentTv.setVisibility(View.VISIBLE);
            String money = liability.payMoney;
            //格式化数据，数字就加保额
            if (Utils.isNumber(money)) {
                money = Utils.moneyFormat(liability.payMoney);
            }
            holder.contentTv.setText(money);
        } else {
            holder.titleTv.setText("————");
            holder.contentTv.setVisibility(View.GONE);
        }
        // Even positions (0, 2, 4…) get #f9f9f9 and odd ones white; the colour is set on every
        // call because recycled views keep their old background.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#f9f9f9"));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    public void setData(List<ProductInfoBean.Liability> liabilityList) {
        // The list is kept by reference, and the view is redrawn through notifyDataSetChanged.
        mLiabilityList = liabilityList;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView titleTv;
        TextView contentTv;
    }
}
