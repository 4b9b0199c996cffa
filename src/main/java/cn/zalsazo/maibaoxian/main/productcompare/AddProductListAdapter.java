/*
 * Binds insurance products to rows showing image, name, company and description. Each row reports
 * its product through OnSelectedListener when the row or its compare button is tapped. setData
 * copies the given list into the adapter's own list and refreshes, so later changes to the
 * caller's list are not shown until setData is called again. Rows are recycled through a
 * ViewHolder stored in the view tag.
 */
package cn.zalsazo.maibaoxian.main.productcompare;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ProductBean;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.view.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AddProductListAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Created on the first setData; until then getCount returns 0, so getView is not asked for
     * rows.
     */
    private List<ProductBean.Product> productList;

    private LayoutInflater mInflater;

    private OnSelectedListener mListener;

    public AddProductListAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return productList == null ? 0 : productList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position. A product reaches callers through OnSelectedListener,
        // not through getItemAtPosition.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is nothing to recycle; its child views are looked
        // up once and cached in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_add_product, null);
            holder = new ViewHolder();

            holder.mItemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            holder.mProductImg = (SelectableRoundedImageView) convertView.findViewById(R.id.img_add_product);
            holder.mProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.mProductCompany = (TextView) convertView.findViewById(R.id.tv_company);
            holder.mProductDescribe = (TextView) convertView.findViewById(R.id.tv_describe);
            holder.mTvAddCompare = (TextView) convertView.findViewById(R.id.tv_compare);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ProductBean.Product product = productList.get(position);

        // The loading image serves both as placeholder and as fallback when the product image
        // cannot be shown.
        ImageLoaderHelper.getInstance().displayImage(product.image, holder.mProductImg,
                R.mipmap.product_img_loading, R.mipmap.product_img_loading);
        holder.mProductImg.setCornerRadiiDP(5, 5, 5, 5);

        // Empty or null fields are set to "" so that a recycled row does not keep the previous
        // product's text.
        if (!TextUtils.isEmpty(product.productName))
            holder.mProductName.setText(product.productName);
        else
            holder.mProductName.setText("");

        if (!TextUtils.isEmpty(product.companyName))
            holder.mProductCompany.setText(product.companyName);
        else
            holder.mProductCompany.setText("");

        if (!TextUtils.isEmpty(product.intro))
            holder.mProductDescribe.setText(product.intro);
        else
            holder.mProductDescribe.setText("");

        // Listeners are attached again on every bind so they capture the product at this position,
        // not the one the recycled row showed before.
        holder.mTvAddCompare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelectedProduct(product);
                }
            }
        });

        // The whole row triggers the same selection as the compare button.
        holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelectedProduct(product);
                }
            }
        });

        return convertView;
    }

    /**
     * A null list clears the adapter. Otherwise its items are copied, and notifyDataSetChanged
     * redraws the list.
     */
    public void setData(List<ProductBean.Product> list) {
        if (productList == null) {
            productList = new ArrayList<ProductBean.Product>();
        }
        productList.clear();
        if (list != null) {
            productList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public class ViewHolder {
        private RelativeLayout mItemLayout;                              // 该项布局
        private SelectableRoundedImageView mProductImg;                  // 该险种图片
        private TextView mProductName;                                   // 该险种名称
        private TextView mProductCompany;                                // 该险种保险公司
        private TextView mProductDescribe;                               // 该险种简单描述
        private TextView mTvAddCompare;                                  // 添加该险种到对比
    }

    /**
     * One listener at a time; a new call replaces the old one, and null turns selection off.
     */
    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        mListener = onSelectedListener;
    }

    public interface OnSelectedListener {
        public void onSelectedProduct(ProductBean.Product product);
    }
}
