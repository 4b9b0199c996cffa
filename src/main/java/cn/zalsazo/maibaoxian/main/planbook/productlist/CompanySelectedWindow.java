/*
 * Wraps a full-screen PopupWindow that lists companies in a grid for the user to choose from, plus
 * an "all companies" text. The constructor builds the window and a CompanyWindowAdapter over the
 * same list object, so when setData refills the adapter's list, the grid click handler here reads
 * the new rows too. Choices are reported through a CompanySelectedCallback registered with
 * onSelectedCompanyListener. The window dismisses itself after each choice, and every dismissal
 * calls onCancel.
 */
package cn.zalsazo.maibaoxian.main.planbook.productlist;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.CompanyBean;

import java.util.List;

public class CompanySelectedWindow implements View.OnClickListener {


	private View mView;
	private PopupWindow mWindow;
	private Activity mActivty;
	private GridView mGridView;
	private TextView mTvAllCompany;
	private ImageView mImageDismiss;
	private CompanyWindowAdapter compancyWindowAdapter;
	private CompanySelectedCallback mCompanySelectedCallback;
	private List<CompanyBean.Company> companyList;
	private String currentCompany;

	/**
	 * onCompanySelected receives a grid pick and showAllProductList receives the all-companies
	 * text; onCancel follows each of these and every dismissal.
	 */
	public interface CompanySelectedCallback {
		void onCompanySelected(CompanyBean.Company company);
		void onCancel();
		void showAllProductList(String allCompanyName);
	}

	public CompanySelectedWindow(Activity activity, List<CompanyBean.Company> companyList, String currentCompany) {

		this.mActivty = activity;
		this.companyList = companyList;
		this.currentCompany = currentCompany;

		mView = LayoutInflater.from(mActivty).inflate(R.layout.compancy_selected_window, null);
		mWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setContentView(mView);
		mWindow.setFocusable(true);

		// A background drawable is set so the focusable popup can be closed by touching outside it
		// or pressing back.
		mWindow.setBackgroundDrawable(new ColorDrawable());
		mWindow.setAnimationStyle(R.style.AnimationPopupWindowStyle);

		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				if(null != mCompanySelectedCallback) {
					mCompanySelectedCallback.onCancel();
				}
			}
		});

		mImageDismiss = (ImageView) mView.findViewById(R.id.img_show_compancy_dismiss);
		mImageDismiss.setOnClickListener(this);

		mTvAllCompany = (TextView) mView.findViewById(R.id.tv_all_company);
		mGridView = (GridView) mView.findViewById(R.id.compancy_gridview);
		compancyWindowAdapter = new CompanyWindowAdapter(mActivty, companyList, currentCompany);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The company comes from this window's list, and the highlighted name from the
				// string form of the adapter's item at the same position. The adapter repaints
				// before the callback runs and the window closes.
				CompanyBean.Company company = CompanySelectedWindow.this.companyList.get(position);
				CompanySelectedWindow.this.currentCompany = compancyWindowAdapter.getItem(position).toString();
				compancyWindowAdapter.setSelected(CompanySelectedWindow.this.currentCompany);
				compancyWindowAdapter.notifyDataSetChanged();
				selectCompany(company);
				dismiss();
			}
		});
		mGridView.setAdapter(compancyWindowAdapter);

		mTvAllCompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The label's displayed text is passed on as the all-companies name.
				String values = mTvAllCompany.getText().toString();
				showAllCompanyData(values);
				dismiss();
			}
		});
	}

	public void setData(List<CompanyBean.Company> companyList) {

		if(null != compancyWindowAdapter) {
			compancyWindowAdapter.setData(companyList);
		}
	}

	public void show(View view) {
		// Places the window below the anchor view with no offset.
		mWindow.showAsDropDown(view, 0, 0);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_show_compancy_dismiss:
				dismiss();
				break;
			default:
				break;
		}
	}


	private void selectCompany(CompanyBean.Company company) {

		// A null company is ignored. onCancel is sent here and again by the dismiss listener when
		// the click handler then calls dismiss.
		if(null != company) {
			if(null != mCompanySelectedCallback) {
				mCompanySelectedCallback.onCompanySelected(company);
				mCompanySelectedCallback.onCancel();
			}
		}
	}

	public void onSelectedCompanyListener(CompanySelectedCallback callback) {
		this.mCompanySelectedCallback = callback;
	}

	public void setChooseAllCompanyVisibility(int visibility) {
		mTvAllCompany.setVisibility(visibility);
	}

	private void showAllCompanyData(String allCompanyName) {
		if(null != mCompanySelectedCallback) {
			mCompanySelectedCallback.showAllProductList(allCompanyName);
			mCompanySelectedCallback.onCancel();
		}
	}
}
