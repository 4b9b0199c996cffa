/*
 * Lets the user pick one product to add to a comparison, then finishes. The chosen product is
 * returned as the "product" extra with result code REQUEST_PRODUCT_SUCCESSE. A product can be
 * picked in three ways: from a list row (AddProductListAdapter), from a search result, or from a
 * hot search. The list is filtered twice. First by company, chosen in CompanySelectedWindow and
 * shown as the text of the header CheckBox. Then by category, chosen in the RadioGroup.
 * mProductList holds the per-company list, so a category change only re-filters it. Picking a
 * search result also moves that product to the front of the search history.
 */
package cn.zalsazo.maibaoxian.main.productcompare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.CompanyBean;
import cn.zalsazo.maibaoxian.bean.ProductBean;
import cn.zalsazo.maibaoxian.main.planbook.productlist.CompanySelectedWindow;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.searchview.CommonSearchPopWindow;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddProductCompareActivity extends BaseActivity {

    private TextView mText;
    private ListView mListView;
    private RadioGroup mRadioGroup;
    private ImageButton mImageBack;
    private CheckBox mRightTv;
    /**
     * Arrow icon next to the company selector; it swaps between down and up and rotates as the
     * selector CheckBox toggles.
     */
    private ImageView mRightRotateImg;
    private LinearLayout mSearchLayout;
    private LinearLayout mRootLayout;

    private ProductBean mProductBean;
    /**
     * Products of the currently selected company before category filtering; each category change
     * filters this list again.
     */
    private List<ProductBean.Product> mProductList;
    private AddProductListAdapter mAdapter;

    private ProductSearchView mSearchWindow;
    private CompanySelectedWindow mCompanyWindow;

    private static final int ALL = 0;
    /**
     * Category id passed as a string to ProductBean.getProductByCategoryName; it starts at ALL
     * (0).
     */
    private int currentCategoryId = ALL;

    /**
     * Result code the caller receives together with the "product" extra on every selection path.
     */
    public static final int REQUEST_PRODUCT_SUCCESSE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product_compare);
    }

    @Override
    public void onInitViews() {
        mText = (TextView) findViewById(R.id.pop_show);
        mListView = (ListView) findViewById(R.id.product_list);
        mSearchLayout = (LinearLayout) findViewById(R.id.layout_search);
        mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
        mImageBack = (ImageButton) findViewById(R.id.header_back_ib);
        mRightTv = (CheckBox) findViewById(R.id.header_right_tv);
        mRightRotateImg = (ImageView) findViewById(R.id.img_rotate);
        mRadioGroup = (RadioGroup) findViewById(R.id.product_rg);

        // The empty view is shown whenever the adapter has no rows, for example for a company with
        // no products.
        mListView.setEmptyView(findViewById(R.id.empty_view));
    }

    @Override
    public void onInitListeners() {
        mImageBack.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mSearchLayout.setOnClickListener(this);

        mSearchWindow = new ProductSearchView(this);
        mSearchWindow.setOnSearchItemClickListener(new CommonSearchPopWindow.OnSearchItemCLickListener() {
            @Override
            public void onSearchItemClick(Object obj) {
                ProductBean.Product product = (ProductBean.Product) obj;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("product", product);
                intent.putExtras(bundle);
                // The result is set before finish so the caller receives it.
                setResult(REQUEST_PRODUCT_SUCCESSE, intent);

                // 保存历史搜索信息
                String json = LruCacheHelper.getInstance().get(mSearchWindow.getHistoryKey());
                // A missing or unparsable history falls back to an empty ProductBean.
                ProductBean history = mGson.fromJson(json, ProductBean.class);
                if (null == history) {
                    history = new ProductBean();
                }
                // The history acts as a most-recent-first list without duplicates. For example,
                // picking C from [A, B, C] gives [C, A, B]. The match relies on Product's equals.
                if (history.data.contains(product)) {
                    history.data.remove(product);
                }
                history.data.add(0, product);
                String string = mGson.toJson(history);
                LruCacheHelper.getInstance().save(mSearchWindow.getHistoryKey(), string);

                finish();
            }
        });
        mSearchWindow.setOnSelectedHotSearch(new ProductSearchView.OnSelectHotSearch() {
            @Override
            public void onSelectProduct(ProductBean.Product product) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("product", product);
                intent.putExtras(bundle);
                setResult(REQUEST_PRODUCT_SUCCESSE, intent);
                finish();
            }
        });

        // Checked swaps to the down arrow, unchecked to the up arrow. Both run the same rotation
        // with fill-after so the icon keeps its end angle. Only the unchecked case sets a linear
        // interpolator.
        mRightTv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRightRotateImg.setImageResource(R.mipmap.team_icon_arrow_down);
                    //初始化动画
                    Animation operatingAnim = AnimationUtils.loadAnimation(AddProductCompareActivity.this,
                            R.anim.rotate_plan_compancy_switch);
                    operatingAnim.setFillAfter(true);
                    //运行动画
                    mRightRotateImg.startAnimation(operatingAnim);
                } else {
                    mRightRotateImg.setImageResource(R.mipmap.team_icon_arrow_up);
                    Animation operatingAnim = AnimationUtils.loadAnimation(AddProductCompareActivity.this,
                            R.anim.rotate_plan_compancy_switch);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setFillAfter(true);
                    operatingAnim.setInterpolator(lin);
                    mRightRotateImg.startAnimation(operatingAnim);
                }
            }
        });

        // The window is built with the product companies and with the currently shown company name
        // as its initial choice.
        mCompanyWindow = new CompanySelectedWindow(this, getProductCompany(), mRightTv.getText().toString());
        mCompanyWindow.setChooseAllCompanyVisibility(View.VISIBLE);
        mCompanyWindow.onSelectedCompanyListener(new CompanySelectedWindow.CompanySelectedCallback() {
            @Override
            public void onCompanySelected(CompanyBean.Company company) {
                notifyDataChanged(company);
            }

            @Override
            public void onCancel() {
                // Closing the window without a choice unchecks the CheckBox, which turns the arrow
                // back.
                mRightTv.setChecked(false);
            }

            @Override
            public void showAllProductList(String value) {
                // The "all" entry passes a text value instead of a Company. It becomes both the
                // label and the key for getProductByCompanyName.
                mRightTv.setText(value);

                setProductList(value);
            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio button to a category id. For example, the medical button yields
                // 4, so "4" is passed to the filter. An unlisted id keeps the previous category.
                switch (checkedId) {
                    case R.id.all_product_rb:
                        currentCategoryId = ALL;
                        break;
                    case R.id.product_medical_rb:
                        currentCategoryId = 4;
                        break;
                    case R.id.product_life_insurance_rb:
                        currentCategoryId = 2;
                        break;
                    case R.id.product_severe_illness_rb:
                        currentCategoryId = 5;
                        break;
                    case R.id.product_children_insurance_rb:
                        currentCategoryId = 7;
                        break;
                }
                // Always filters the stored company list, so company and category choices combine.
                mAdapter.setData(ProductBean.getProductByCategoryName(mProductList, currentCategoryId + ""));
            }
        });
    }

    @Override
    public void onInitData() {
        mGson = new Gson();

        // Reads the cached "allProductList" JSON; a null result from parsing is replaced by an
        // empty ProductBean.
        String jsonString = LruCacheHelper.getInstance().get("allProductList", false);
        mProductBean = mGson.fromJson(jsonString, ProductBean.class);
        if (null == mProductBean) {
            mProductBean = new ProductBean();
        }

        // The first list uses the company text already in the CheckBox and is shown without a
        // category filter.
        mProductList = ProductBean.getProductByCompanyName(mRightTv.getText().toString());

        mAdapter = new AddProductListAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setData(mProductList);
        mAdapter.setOnSelectedListener(new AddProductListAdapter.OnSelectedListener() {
            @Override
            public void onSelectedProduct(ProductBean.Product product) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("product", product);
                intent.putExtras(bundle);
                setResult(REQUEST_PRODUCT_SUCCESSE, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.header_right_tv:
                // The company window is anchored to mText, and the search window to the root
                // layout.
                mCompanyWindow.show(mText);
                break;
            case R.id.layout_search:
                mSearchWindow.show(mRootLayout);
                break;
        }
    }

    /**
     * Parses the full company list, then builds the result in the order of
     * CompanyBean.getProductCompany(). Each short name is matched with findCompany. Whatever
     * findCompany returns is added, so the list has one entry per name.
     */
    public List<CompanyBean.Company> getProductCompany() {
        String jsonString = CompanyBean.getAllCompaniesInfo();
        CompanyBean companyBean = mGson.fromJson(jsonString, CompanyBean.class);

        String[] allProductCompany = CompanyBean.getProductCompany();
        List<CompanyBean.Company> productCompanies = new ArrayList<CompanyBean.Company>();
        for (String arg : allProductCompany) {
            CompanyBean.Company company = CompanyBean.findCompany(arg, companyBean.companies);
            productCompanies.add(company);
        }
        companyBean.companies = productCompanies;

        return productCompanies;
    }

    /**
     * Shows the chosen company's short name and reloads the list for it.
     */
    public void notifyDataChanged(CompanyBean.Company company) {
        mRightTv.setText(company.shortname);
        setProductList(company.shortname);
    }

    /**
     * Replaces the per-company list, then applies the current category so the radio selection
     * survives a company change.
     */
    public void setProductList(String product) {
        mProductList = ProductBean.getProductByCompanyName(product);
        mAdapter.setData(ProductBean.getProductByCategoryName(mProductList, currentCategoryId + ""));
    }
}
