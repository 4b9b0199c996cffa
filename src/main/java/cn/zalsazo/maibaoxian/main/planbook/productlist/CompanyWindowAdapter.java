/*
 * Grid adapter for the company picker: each cell shows a company's shortname and is drawn
 * highlighted when that name equals the current selection. setSelected changes the selection and
 * setData replaces the rows; both trigger a redraw.
 */
package cn.zalsazo.maibaoxian.main.planbook.productlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.CompanyBean;

import java.util.ArrayList;
import java.util.List;

public class CompanyWindowAdapter extends BaseAdapter {

	private Context mContext;
	private List<CompanyBean.Company> companyList;
	private LayoutInflater mLayoutInflater;
	private TextView mTvAllCompany;

	private String currentCompany;

	public CompanyWindowAdapter(Context context, List<CompanyBean.Company> companyList , String currentCompany) {
		this.mContext = context;
		this.currentCompany = currentCompany;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.companyList = companyList;
	}

	/**
	 * Clears and refills the held list in place instead of replacing it, so a caller holding the
	 * same list object sees the new rows. A null argument leaves the grid empty.
	 */
	public void setData(List<CompanyBean.Company> companyList){

		if(this.companyList == null){
			this.companyList = new ArrayList<>();
		}

		this.companyList.clear();
		if(null != companyList) {
			this.companyList.addAll(companyList);
		}
		notifyDataSetChanged();
	}

	public void setSelected(String currentCompany) {
		this.currentCompany = currentCompany;
		notifyDataSetChanged();
	}

	public void setAllCompanyVisible() {

	}

	@Override
	public int getCount() {
		return companyList == null ? 0 : companyList.size();
	}

	@Override
	public Object getItem(int position) {
		return companyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.compancy_window_grid_item, null);
			vh = new ViewHolder();
			vh.tvCompancyItem = (TextView) convertView.findViewById(R.id.compancy_window_item_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		CompanyBean.Company company = companyList.get(position);
		vh.tvCompancyItem.setText(company.shortname);

		// currentCompany must not be null here, since equals is called on it. Matching cells get
		// the theme background and white text, and all others get the default background and grey
		// text, so a recycled view never keeps an old highlight.
		if (currentCompany.equals(company.shortname)) {
			vh.tvCompancyItem.setBackgroundResource(R.drawable.compancy_themecolor_bg);
			vh.tvCompancyItem.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			vh.tvCompancyItem.setBackgroundResource(R.drawable.text_background_change);
			vh.tvCompancyItem.setTextColor(mContext.getResources().getColor(R.color.color_666));
		}
		return convertView;
	}

	public class ViewHolder {
		private TextView tvCompancyItem;
	}
}
