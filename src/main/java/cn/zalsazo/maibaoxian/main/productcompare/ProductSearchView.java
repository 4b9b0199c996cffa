/*
 * Product search popup built on CommonSearchPopWindow. It loads all products from the
 * LruCacheHelper entry "allProductList" and matches them by a substring of the product name. It
 * keeps a search history as ProductBean JSON under "product_search_history_list". Hot-search tags
 * come from product ids stored under "hot_search_product_id", matched against the loaded products.
 * Tapping a tag passes the product to OnSelectHotSearch, dismisses the popup and finishes the host
 * activity. initHotSearch, called from the constructor through initData, reads productBean, which
 * only initSearchData assigns; getHistoryData and the history delete handler use mGson, which is
 * also created there.
 */
package cn.zalsazo.maibaoxian.main.productcompare;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ProductBean;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.searchview.CommonAdapter;
import cn.zalsazo.maibaoxian.view.searchview.CommonSearchPopWindow;
import cn.zalsazo.maibaoxian.view.searchview.CommonViewHolder;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchView extends CommonSearchPopWindow<ProductBean.Product> {
    private Gson mGson;
    private ProductBean historyProductBean;
    private ProductBean productBean;
    private OnSelectHotSearch mListener;

    public ProductSearchView(Activity activity) {
        super(activity);
        // Builds the hot-search tags once the base constructor has run.
        initData();
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // Replaces the empty-result icon and text with product-specific ones.
        Drawable top = mView.getResources().getDrawable(R.mipmap.img_nodata);
        searchNoneTv.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        searchNoneTv.setText("未搜索到您要找的产品");
    }

    public void initData() {
        initHotSearch();
    }

    @Override
    protected boolean isMatcher(ProductBean.Product item, String text) {
        //匹配
        return item.productName.contains(text);
    }

    @Override
    public List<ProductBean.Product> initSearchData() {
        //数据聚合后的相似数据
        mGson = new Gson();
        // A null or empty cache entry gives a fresh ProductBean instead of parsed data.
        String result = LruCacheHelper.getInstance().get("allProductList", false);
        if (TextUtils.isEmpty(result)) {
            productBean = new ProductBean();
        } else {
            productBean = mGson.fromJson(result, ProductBean.class);
        }
        return productBean.data;
    }

    @Override
    public List<ProductBean.Product> getHistoryData() {
        //历史数据
        String result = LruCacheHelper.getInstance().get(getHistoryKey());
        if (TextUtils.isEmpty(result)) {
            historyProductBean = new ProductBean();
        } else {
            historyProductBean = mGson.fromJson(result, ProductBean.class);
        }
        return historyProductBean.data;
    }

    @Override
    protected CommonAdapter getSearchAdapter() {
        return new CommonAdapter(mActivty) {

            @Override
            public void convert(CommonViewHolder holder, Object item) {
                ProductBean.Product product = (ProductBean.Product) item;
                // An empty name or company clears that text field.
                if (!TextUtils.isEmpty(product.productName)) {
                    holder.setText(R.id.search_product_name, product.productName);
                } else {
                    holder.setText(R.id.search_product_name, "");
                }
                if (!TextUtils.isEmpty(product.companyName)) {
                    holder.setText(R.id.search_product_company, product.companyName);
                } else {
                    holder.setText(R.id.search_product_company, "");
                }
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_product_search_result;
            }
        };
    }

    @Override
    protected CommonAdapter getHistoryAdapter() {
        return new CommonAdapter(mActivty) {
            @Override
            public void convert(CommonViewHolder holder, Object item) {
                final ProductBean.Product product = (ProductBean.Product) item;
                if (!TextUtils.isEmpty(product.productName)) {
                    holder.setText(R.id.tv_history, product.productName);
                } else {
                    holder.setText(R.id.tv_history, "");
                }
                holder.setOnClick(R.id.img_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry is found and removed by List.remove, which compares by equals.
                        if (historyProductBean.data.contains(product)) {
                            historyProductBean.data.remove(product);
                        }
                        //将删除后的数据存入历史记录
                        String result = mGson.toJson(historyProductBean);
                        // This key is the same string that getHistoryKey returns.
                        LruCacheHelper.getInstance().save("product_search_history_list", result);
                        showHistoryListData(historyProductBean.data);
                    }
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_search_history_layout;
            }
        };
    }

    @Override
    protected String getHistoryKey() {
        //缓存到硬盘的Key
        return "product_search_history_list";
    }

    @Override
    protected void initHotSearch() {
        // The stored value is expected to hold a "searchHot" array of product id strings.
        String result = LruCacheHelper.getInstance().get("hot_search_product_id");
        List<ProductBean.Product> hotSearchProductList = new ArrayList<>(1);
        List<String> productIdList = new ArrayList<>(1);
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray data = JsonUtil.getArray(jsonObject, "searchHot");
            for (int i = 0; i < data.length(); i++) {
                String id = data.getString(i);
                productIdList.add(id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<ProductBean.Product> productList = new ArrayList<>(1);
        // Tags follow the order of productBean.data, not the order of the ids. An id listed twice
        // adds its product twice; for example, ids ["7","7"] give two tags for product 7.
        for (ProductBean.Product product : productBean.data) {
            for (int i = 0; i < productIdList.size(); i++) {
                String id = productIdList.get(i);
                if (TextUtils.equals(id, product.id)) {
                    productList.add(product);
                }
            }
            // Always the same list object; if productBean.data is empty, the empty list created
            // above is kept.
            hotSearchProductList = productList;
        }
        LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins of 10 pixels on every side of each tag.
        childParam.setMargins(10, 10, 10, 10);
        for (int i = 0; i < hotSearchProductList.size(); i++) {
            final ProductBean.Product product = hotSearchProductList.get(i);
            // The flow layout is passed only for layout parameters; the tag is attached by addView
            // below.
            final TextView textView = (TextView) LayoutInflater.from(mActivty).inflate(R.layout.tag_hot_search, mFlowTagLayout, false);
            textView.setText(product.productName);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, tapping a tag does nothing and the popup stays open.
                    if (mListener != null) {
                        mListener.onSelectProduct(product);
                        dismiss();
                        // Picking a hot tag also finishes the host activity, not only the popup.
                        mActivty.finish();
                    }
                }
            });
            mFlowTagLayout.addView(textView, childParam);
        }
    }

    public void setOnSelectedHotSearch(OnSelectHotSearch listener) {
        mListener = listener;
    }

    @Override
    protected void initHotSearchLayout() {
        // The hot-search area is shown, unlike in the company search.
        mHotSearchLayout.setVisibility(View.VISIBLE);
    }

    public interface OnSelectHotSearch {
        void onSelectProduct(ProductBean.Product rpoduct);
    }
}
