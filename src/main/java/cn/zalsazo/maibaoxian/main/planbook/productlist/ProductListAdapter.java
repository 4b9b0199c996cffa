/*
 * Binds products to list rows: each row shows the product image, the name with optional "new" and
 * "hot" badges drawn as inline images, and the intro, with the divider hidden on the last row.
 * Data arrives through either setData overload; both copy the entries into the adapter's own list
 * and refresh the view. A helper ImageGetter and two visibility setters are also provided.
 */
package cn.zalsazo.maibaoxian.main.planbook.productlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ProductBean;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.view.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter{

	private List<ProductBean.Product> mProductList;
	private LayoutInflater mInflater;
	private Context mContext;

	public ProductListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return mProductList == null ? 0 : mProductList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProductList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.product_list_item, null);
			holder = new ViewHolder();
			holder.iconIv = (SelectableRoundedImageView) convertView.findViewById(R.id.product_item_icon_iv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.product_item_name_tv);
			holder.descrptionTv = (TextView) convertView.findViewById(R.id.product_item_descrption_tv);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		}  else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProductBean.Product product = (ProductBean.Product) getItem(position);

		ImageLoaderHelper.getInstance().displayImage(product.image, holder.iconIv,
				R.mipmap.product_img_loading,R.mipmap.product_img_loading);
		holder.iconIv.setCornerRadiiDP(5, 5, 5, 5);


		// The badge words are appended as plain text and later covered by image spans, with "new"
		// appended before "hot". For the name "ABC" with both flags the text becomes "ABC new
		// hot", with "new" at 4 to 7 and "hot" at 8 to 11.
		String text = product.productName;
		String hot = "hot";
		String news = "new";
		if(product.isNew()) {
			text += " " + news;
		}
		if(product.isHot()) {
			text  += " " + hot;
		}
		SpannableString span= new SpannableString(text);
		// lastIndexOf picks the appended word rather than one inside the product name; for
		// example, "hotpot hot" yields 7, not 0.
		int start = product.isHot() ? text.lastIndexOf(hot) : -1;
		if(-1 != start) {
			ImageSpan imageSpan = new ImageSpan(mContext, R.mipmap.plan_label_hot, DynamicDrawableSpan.ALIGN_BASELINE);
			span.setSpan(imageSpan, start, start+hot.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		start = product.isNew() ? text.lastIndexOf(news) : -1;
		if(-1 != start) {
			ImageSpan imageSpan2 = new ImageSpan(mContext, R.mipmap.plan_label_new, DynamicDrawableSpan.ALIGN_BASELINE);
			span.setSpan(imageSpan2, start, start+news.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

        holder.nameTv.setText(span);

        holder.descrptionTv.setText(product.intro);
		// Hides the divider under the final row only; every other row sets it visible explicitly
		// because rows are recycled.
		if(position == mProductList.size() - 1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Entries are copied into the adapter's own list, so later changes to the caller's list appear
	 * only after another setData call.
	 */
	public void setData(List<ProductBean.Product> procutsList){

		if(mProductList == null){
			mProductList = new ArrayList<ProductBean.Product>();
		}
		mProductList.clear();
		if(procutsList != null) {
			mProductList.addAll(procutsList);
		}
		notifyDataSetChanged();
	}

	/**
	 * A non-null bean must carry a non-null data list, because addAll is given it directly; a null
	 * bean just empties the list.
	 */
	public void setData(ProductBean bean){

		if(mProductList == null){
			mProductList = new ArrayList<ProductBean.Product>();
		}
		mProductList.clear();
		if(bean != null) {
			mProductList.addAll(bean.data);
		}
		notifyDataSetChanged();
	}


	/**
	 * Treats the image source string as a drawable resource id and sizes the drawable to its
	 * intrinsic bounds; a non-numeric source makes parseInt throw.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {

			int id = Integer.parseInt(source);
			Drawable drawable = mContext.getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};


	// 设置View隐藏
	public void setViewGone(View v) {
		// Both helpers change visibility only when the view is not already in the target state.
		if (v.getVisibility() != View.GONE) {
			v.setVisibility(View.GONE);
		}
	}

	// 设置View显示
	public void setViewVisibility(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
		}
	}

	private class ViewHolder{
		SelectableRoundedImageView iconIv;
		TextView nameTv;
		TextView descrptionTv;

		View line;
	}
}
