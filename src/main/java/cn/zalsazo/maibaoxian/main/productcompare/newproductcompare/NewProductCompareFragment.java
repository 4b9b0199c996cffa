/*
 * Runs a side-by-side comparison of two insurance products, a left side and a right side. A side
 * is filled by picking a product in AddProductCompareActivity; handleResult stores the pick and
 * calls requestProductInfo, whose response fills that side's condition adapter and graph series,
 * then rebuilds the aligned liability rows through compareLiability and, once requestCount is back
 * to zero, the composition lists. Changing a condition on one side goes through onSelectChanged,
 * which rebuilds that side's parameters with getBaseParams, refetches, and may copy the value to
 * the other side. Each side keeps its own product, ProductInfo and parameter map, and the delete
 * buttons reset one side.
 */
package cn.zalsazo.maibaoxian.main.productcompare.newproductcompare;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.bean.ProductBean;
import cn.zalsazo.maibaoxian.bean.ProductInfoBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerHintDialog;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.main.productcompare.AddProductCompareActivity;
import cn.zalsazo.maibaoxian.main.productcompare.ProductCompareConditionAdapter;
import cn.zalsazo.maibaoxian.main.productcompare.ProductCompareLiabilityAdapter;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.utils.UserClickUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.view.LineGraphicView;
import cn.zalsazo.maibaoxian.view.ProductCompareLayout;
import cn.zalsazo.maibaoxian.view.ScrollViewListView;
import cn.zalsazo.maibaoxian.view.SelectableRoundedImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Listens to both condition adapters through onSelectChanged and to the composition adapter
 * through onSelectedStrChanged. Clicks arrive in onClick and picker results in handleResult.
 */
public class NewProductCompareFragment extends BaseFragment implements ProductCompareConditionAdapter.OnSelectChangedListener, ProductCompositionAdapter.OnSelectedStrChangedListener {

    /**
     * Key of the Serializable ProductBean.Product extra that handleResult reads from the picker's
     * result intent.
     */
    public static final String PRODUCT_SELECTED = "product";
    /**
     * Request codes passed to startActivityForResult; handleResult uses them to tell which side a
     * returned pick belongs to.
     */
    public static final int SELECT_PRODUCT_LEFT = 100;
    public static final int SELECT_PRODUCT_RIGHT = 101;
    /**
     * These type values are passed to onSelectChanged and getBaseParams. In getBaseParams the
     * matching parameter takes the given value instead of the adapter's own; -1 matches none of
     * them.
     */
    private static final int TYPE_SEX = 0;//性别
    private static final int TYPE_AGE = 1;//年龄
    private static final int TYPE_KEEP = 2;//保险期间
    private static final int TYPE_PAY = 3;//缴费期限
    private static final int TYPE_SOCIAL_SECURITY = 4;//社保
    private static final int TYPE_SMOKING = 5;//吸烟
    private static final int TYPE_OCCUPATION = 6;//职业
    private static final int TYPE_ADDR = 7;//所在地
    private static final int TYPE_PENSION = 8;//养老金
    private static final int TYPE_PENSION_GET_WAY = 9;//养老金领取方式
    /**
     * Relative URL given to BrokerJsonRequest.setUrl for every product info request, for either
     * side.
     */
    private static final String REQUEST_PRODUCT_INFO = "InquirePolicy/liability";

    private SelectableRoundedImageView mProductIconLeft;
    private SelectableRoundedImageView mProductIconRight;
    //声明文字提示框
    private BrokerHintDialog mDialog;
    /**
     * Null before a pick, after a delete and after a refused duplicate pick. requestProductInfo
     * captures the reference and compares it again in onSucceed so that a response for an earlier
     * pick is not shown.
     */
    private ProductBean.Product mProductLeft;
    private ProductBean.Product mProductRight;
    private ProductCompareLayout mConditionLeftLv;
    private ProductCompareLayout mConditionRightLv;
    private ProductCompareConditionAdapter mConditionLeftAdapter;
    private ProductCompareConditionAdapter mConditionRightAdapter;
    private ImageView mDeleteLeftIv;
    private ImageView mDeleteRightIv;
    private TextView mProductNameLeftTv;
    private TextView mProductNameRightTv;
    /**
     * Null until the first successful response for that side. A delete replaces it with an empty
     * ProductInfo rather than null, which is what lets onSelectChanged tell a deleted side from
     * one that was never loaded.
     */
    private ProductInfoBean.ProductInfo mProductInfoLeft;
    private ProductInfoBean.ProductInfo mProductInfoRight;
    //参数变量
    private Map<String, Object> mParamsLeft;
    /**
     * Parameters of the right side. They build up across requests: Pid, the common parameters, the
     * condition values, and the nested "extend" and "info" maps. Only the delete button clears
     * them.
     */
    private Map<String, Object> mParamsRight;
    /**
     * Premium text from the last response of each side. It is the divisor for that side's graph
     * points.
     */
    private String premiumLeft;
    private String premiumRight;

    /**
     * Fed only by compareLiability, which gives both adapters lists of equal length so that rows
     * line up across the two columns.
     */
    private ProductCompareLiabilityAdapter mLiabilityLeftAdapter;
    private ProductCompareLiabilityAdapter mLiabilityRightAdapter;
    private ScrollViewListView mLiabilityLeftLv;
    private ScrollViewListView mLiabilityRightLv;

    private ScrollView mScrollLayout;

    private Gson mGson;

    /**
     * Gets the left and right composition lists together; merged parameters come back through
     * onSelectedStrChanged.
     */
    private ProductCompositionAdapter mCompositionAdapter;
    private ProductInsuranceLayout mCompositionList;

    private TextView tvLeftProduct;
    private TextView tvRightProduct;

    /**
     * Shown by tvProductShow only while both sides show their placeholder labels; a successful
     * pick hides it.
     */
    private LinearLayout mEmptyView;

    private TextView mProductProtocol;
    private TextView mComposition;

    private TextView mInfomation;

    /**
     * The leverage section and its label are shown and hidden together with the other result
     * sections.
     */
    private RelativeLayout leveRageLayout;
    private TextView leveRage;

    /**
     * Holds one series per side: refresh and setData are called with 1 for the left side and 2 for
     * the right.
     */
    private LineGraphicView lineGraphicView1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The status bar colour is set before inflation; onHiddenChanged sets it again whenever
        // the fragment is shown after being hidden.
        super.onCreateView(inflater, container, savedInstanceState);
        resetStatusBar();
        // The layout is inflated without a parent, and the fragment keeps it in mView.
        mView = inflater.inflate(R.layout.fragment_new_product_compare, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        // The view fields set here are used by onInitListeners, onInitData and every later
        // handler, so they must be bound before any of those run.
        mScrollLayout = (ScrollView) findViewById(R.id.product_compare_product_info_scroll_layout);

        mProductIconLeft = (SelectableRoundedImageView) findViewById(R.id.product_compare_icon_civ_left);
        mProductIconRight = (SelectableRoundedImageView) findViewById(R.id.product_compare_icon_civ_right);
        mConditionLeftLv = (ProductCompareLayout) findViewById(R.id.product_compare_condition_lv_left);
        mConditionRightLv = (ProductCompareLayout) findViewById(R.id.product_compare_condition_lv_right);
        mLiabilityLeftLv = (ScrollViewListView) findViewById(R.id.product_compare_protect_ruls_lv_left);
        mLiabilityRightLv = (ScrollViewListView) findViewById(R.id.product_compare_protect_ruls_lv_right);
        mDeleteLeftIv = (ImageView) findViewById(R.id.product_compare_delete_iv_left);
        mDeleteRightIv = (ImageView) findViewById(R.id.product_compare_delete_iv_right);
        //通过id获取对比产品1、2的TextView
        mProductNameLeftTv = (TextView) findViewById(R.id.product_compare_name_tv_left);
        mProductNameRightTv = (TextView) findViewById(R.id.product_compare_name_tv_right);

        mProductProtocol = (TextView) findViewById(R.id.product_compare_protect_ruls_label_tv);
        mComposition = (TextView) findViewById(R.id.product_compare_insurance_composition_label_tv);
        mInfomation = (TextView) findViewById(R.id.product_compare_insurance_basic_infomation_tv);

        lineGraphicView1 = (LineGraphicView) findViewById(R.id.line_graphic1);

        leveRage = (TextView) findViewById(R.id.product_compare_protect_leverage_tv);
        leveRageLayout = (RelativeLayout) findViewById(R.id.product_compare_leverage_layout);

        tvLeftProduct = (TextView) findViewById(R.id.tv_product_left);
        tvRightProduct = (TextView) findViewById(R.id.tv_product_right);
        mEmptyView = (LinearLayout) findViewById(R.id.empty_view);

        mCompositionList = (ProductInsuranceLayout) findViewById(R.id.product_compare_insurance_product_lv);
    }

    @Override
    public void onInitListeners() {
        // The fragment itself handles these clicks; onClick picks the action by view id.
        mProductIconLeft.setOnClickListener(this);
        mProductIconRight.setOnClickListener(this);
        mDeleteLeftIv.setOnClickListener(this);
        mDeleteRightIv.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("产品对比", this);
        // The back button is handled in onClick under header_back_ib, which calls finish on the
        // activity.
        disableBack();

        mGson = new Gson();
        // The initial capacity of 1 is only a starting size; the maps grow as requestProductInfo
        // and getBaseParams add keys.
        mParamsLeft = new HashMap<>(1);
        mParamsRight = new HashMap<>(1);

        mProductIconLeft.setCornerRadiiDP(5f, 5f, 5f, 5f);
        mProductIconRight.setCornerRadiiDP(5f, 5f, 5f, 5f);

        // Each condition adapter gets its own layout. The tags differ, but this fragment tells the
        // sides apart by comparing references with mConditionLeftAdapter.
        mConditionLeftAdapter = new ProductCompareConditionAdapter(getActivity(), mConditionLeftLv);
        mConditionLeftAdapter.setTag("left");
        mConditionLeftAdapter.setOnSelectChangedListener(this);
        mConditionLeftLv.setAdapter(mConditionLeftAdapter);

        mConditionRightAdapter = new ProductCompareConditionAdapter(getActivity(), mConditionRightLv);
        mConditionRightAdapter.setTag("right");
        mConditionRightAdapter.setOnSelectChangedListener(this);
        mConditionRightLv.setAdapter(mConditionRightAdapter);

        mLiabilityLeftAdapter = new ProductCompareLiabilityAdapter(getActivity());
        mLiabilityLeftLv.setAdapter(mLiabilityLeftAdapter);
        mLiabilityRightAdapter = new ProductCompareLiabilityAdapter(getActivity());
        mLiabilityRightLv.setAdapter(mLiabilityRightAdapter);

        // One composition adapter serves both sides; it is always given the left and right lists
        // together.
        mCompositionAdapter = new ProductCompositionAdapter(getActivity(), mCompositionList);
        mCompositionAdapter.setOnSelectedStrChangedListener(this);
        mCompositionList.setAdapter(mCompositionAdapter);
        //创建文字提示框
        mDialog = new BrokerHintDialog(getActivity());
    }

    @Override
    public void onClick(View v) {
        // The picker cases start an activity and the result comes back through onActivityResult.
        // The delete cases reset one side at once and recompute everything that compares the two
        // sides.
        switch (v.getId()) {

            case R.id.header_back_ib:
                getActivity().finish();
                break;

            case R.id.product_compare_icon_civ_left:

                // The click is recorded before the placeholder check, so it is recorded even when
                // the picker does not open.
                UserClickUtils.click(getActivity(), "D01");
                // The placeholder label doubles as the marker for an empty side. The picker opens
                // only while it shows, so the placeholder strings here, in the delete cases, in
                // tvProductShow and in the layout must stay identical.
                if (TextUtils.equals(mProductNameLeftTv.getText().toString(), "添加对比产品1")) {
                    Intent intent = new Intent(getActivity(), AddProductCompareActivity.class);
                    startActivityForResult(intent, SELECT_PRODUCT_LEFT);
                }
                break;

            // Resetting the left side: placeholder image and label, cleared parameters, null
            // product and an empty ProductInfo. An in-flight response for the old product is then
            // dropped by the identity check in onSucceed.
            case R.id.product_compare_delete_iv_left:
                mDeleteLeftIv.setVisibility(View.GONE);
                mProductIconLeft.setImageResource(R.mipmap.contrast_icon_add);
                mProductNameLeftTv.setText("添加对比产品1");
                mParamsLeft.clear();
                mProductLeft = null;
                mProductInfoLeft = new ProductInfoBean.ProductInfo();
                mConditionLeftAdapter.setData(mProductInfoLeft);
                // Series 1 is the left side's line in the graph.
                lineGraphicView1.refresh(1);

                tvLeftProduct.setVisibility(View.GONE);
                List<ProductInfoBean.Liability> liabilities;
                // A never-loaded right side counts as having no liabilities.
                if (mProductInfoRight == null)
                    liabilities = new ArrayList<>();
                else
                    liabilities = mProductInfoRight.getLiabilityList();
                // compareLiability consumes entries from both lists it receives. With an empty
                // left list every right liability is paired with a blank row.
                compareLiability(new ArrayList<ProductInfoBean.Liability>(1), liabilities);

                // The left composition becomes one bean built from the right list. After the loop
                // only the value for the last right entry remains, and with an empty right list
                // the freshly created blank bean is kept.
                List<ProductInfoBean.ProductCombineBean> productCombineBeanListLeft = new ArrayList<>(1);
                ProductInfoBean.ProductCombineBean productCombineBeanLeft = new ProductInfoBean.ProductCombineBean();
                for (int i = 0; i < productCombineBeanRightList.size(); i++) {
                    productCombineBeanLeft = ProductInfoBean.getProductComposition(productCombineBeanRightList.get(i));
                }

                productCombineBeanListLeft.add(productCombineBeanLeft);

                // The list is cleared and refilled in place, so the list object the adapter
                // already holds stays the same.
                productCombineBeanLeftList.clear();
                productCombineBeanLeftList.addAll(productCombineBeanListLeft);

                mCompositionAdapter.setData(productCombineBeanLeftList, productCombineBeanRightList);

                // Both condition adapters are compared against the other side again; the left side
                // is now the empty ProductInfo.
                mConditionLeftAdapter.compare(mProductInfoRight);
                mConditionRightAdapter.compare(mProductInfoLeft);
                // This runs last, so if the right side is also empty the composition lists just
                // rebuilt here are cleared.
                tvProductShow();

                break;

            case R.id.product_compare_icon_civ_right:
                UserClickUtils.click(getActivity(), "D02");
                if (TextUtils.equals(mProductNameRightTv.getText().toString(), "添加对比产品2")) {
                    Intent intent = new Intent(getActivity(), AddProductCompareActivity.class);
                    startActivityForResult(intent, SELECT_PRODUCT_RIGHT);

                }
                break;

            // Mirror of the left delete: the right side is reset, series 2 is refreshed, and
            // liabilities and compositions are recomputed with an empty right side.
            case R.id.product_compare_delete_iv_right:
                mDeleteRightIv.setVisibility(View.GONE);
                mProductIconRight.setImageResource(R.mipmap.contrast_icon_add);
                mProductNameRightTv.setText("添加对比产品2");
                mParamsRight.clear();
                mProductRight = null;
                mProductInfoRight = new ProductInfoBean.ProductInfo();
                mConditionRightAdapter.setData(mProductInfoRight);
                lineGraphicView1.refresh(2);

                tvRightProduct.setVisibility(View.GONE);
                List<ProductInfoBean.Liability> liabilities1;
                if (mProductInfoLeft == null)
                    liabilities1 = new ArrayList<>();
                else
                    liabilities1 = mProductInfoLeft.getLiabilityList();
                compareLiability(liabilities1, new ArrayList<ProductInfoBean.Liability>(1));

                List<ProductInfoBean.ProductCombineBean> productCombineBeanListRight = new ArrayList<>(1);
                ProductInfoBean.ProductCombineBean productCombineBeanRight = new ProductInfoBean.ProductCombineBean();
                // The right composition is built from the left list, keeping only the value for
                // the last left entry, or a blank bean when the left list is empty.
                for (int i = 0; i < productCombineBeanLeftList.size(); i++) {
                    productCombineBeanRight = ProductInfoBean.getProductComposition(productCombineBeanLeftList.get(i));
                }

                productCombineBeanListRight.add(productCombineBeanRight);

                productCombineBeanRightList.clear();
                productCombineBeanRightList.addAll(productCombineBeanListRight);

                mCompositionAdapter.setData(productCombineBeanLeftList, productCombineBeanRightList);

                mConditionLeftAdapter.compare(mProductInfoRight);
                mConditionRightAdapter.compare(mProductInfoLeft);
                tvProductShow();
                break;
        }
    }

    /**
     * Decides between the empty state and the comparison sections from the two name labels alone.
     * Only when both show their placeholders are the sections hidden and both composition lists
     * emptied.
     */
    public void tvProductShow() {
        String leftProductName = mProductNameLeftTv.getText().toString();
        String rightProductName = mProductNameRightTv.getText().toString();
        if (TextUtils.equals(leftProductName, "添加对比产品1") && TextUtils.equals(rightProductName, "添加对比产品2")) {

            mProductProtocol.setVisibility(View.GONE);
            mComposition.setVisibility(View.GONE);
            leveRageLayout.setVisibility(View.GONE);
            leveRage.setVisibility(View.GONE);
            mInfomation.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mCompositionList.setVisibility(View.GONE);

            // The lists are cleared in place and passed again, so the adapter shows no rows.
            productCombineBeanLeftList.clear();
            productCombineBeanRightList.clear();
            mCompositionAdapter.setData(productCombineBeanLeftList, productCombineBeanRightList);

        } else {
            // This branch does not touch mCompositionList; only handleResult makes it visible
            // again.
            mProductProtocol.setVisibility(View.VISIBLE);
            mComposition.setVisibility(View.VISIBLE);
            leveRageLayout.setVisibility(View.VISIBLE);
            leveRage.setVisibility(View.VISIBLE);
            mInfomation.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    //尚未返回的请求数
    private int requestCount = 0;

    //对productCompositionBeanList的数据和大小进行维护
    private List<ProductInfoBean.ProductCombineBean> productCombineBeanRightList = new ArrayList<>(1);
    /**
     * onSucceed replaces this list and the right one with new lists once requestCount reaches
     * zero, while the delete handlers and tvProductShow clear and refill them in place.
     */
    private List<ProductInfoBean.ProductCombineBean> productCombineBeanLeftList = new ArrayList<>(1);

    /**
     * requestCount is only changed under the class lock, here and in subtract().
     */
    private void add() {
        // The lock is the class object, so every instance of this fragment shares it.
        synchronized (NewProductCompareFragment.class) {
            requestCount++;
        }
    }

    /**
     * Each callback of a sent request calls this exactly once to match its add.
     */
    private void subtract() {
        synchronized (NewProductCompareFragment.class) {
            requestCount--;
        }
    }

    //传入左右布尔值，true为左，false为右
    private void requestProductInfo(final boolean isLeft) {
        // The counter goes up only for a request that is sent. Each response, success, failure
        // or no network, brings it back down.
        final ProductBean.Product product;
        // isLeft chooses which product and which parameter map the request uses, and which side
        // the response may update.
        final Map<String, Object> params;
        if (isLeft) {
            product = mProductLeft;
            params = mParamsLeft;
        } else {
            product = mProductRight;
            params = mParamsRight;
        }

        // The side's product must be non-null here. An empty id sends nothing and leaves
        // requestCount unchanged.
        if (!TextUtils.isEmpty(product.id)) {
            add();
            //放入需要的参数
            params.put("Pid", product.id);

            //添加公共参数
            params.putAll(BrokerBaseRequest.buildCommonRequestParams());

            // A request that fails for lack of network only lowers the counter; the side keeps its
            // previous info.
            new BrokerJsonRequest(getActivity()) {
                @Override
                protected void networkErrorCallback() {
                    subtract();
                }
            }.setUrl(REQUEST_PRODUCT_INFO).setParams(params).setListener(new BrokerBaseRequest.OnRequestListener() {
                @Override
                public void onSucceed(String string) {
                    // The counter is lowered before anything else, so the zero check below already
                    // counts this response as returned.
                    subtract();
                    // The parse result is used without a null check; both coverageFlag and
                    // premiumFlag are read from data.
                    ProductInfoBean infoBean = ProductInfoBean.parseProductInfo(string);
                    Log.i("NewProductCompare", "coverage=" + infoBean.data.coverageFlag.val);

                    // The captured product must still be the side's current product. If the user
                    // picked A, deleted it and picked B before A's response came back,
                    // mProductLeft is B and A's data is not applied. The code after this if-else
                    // still runs for such a response.
                    if (isLeft && mProductLeft == product) {
                        mProductInfoLeft = infoBean.data;
                        mConditionLeftAdapter.setData(mProductInfoLeft);
                        // The premium is stored first because every point below is divided by it.
                        premiumLeft = infoBean.data.premiumFlag.val;
                        List<LineGraphicView.DataPoint> listLeft = new ArrayList<>();

                        // Each compareList entry becomes one point. The key is parsed as an
                        // integer for the x value, and the y value is the entry value divided by
                        // the premium, so a value of 20000 with a premium of 500 gives 40. Points
                        // follow the map's iteration order.
                        Iterator<Map.Entry<String, String>> it = infoBean.data.compareList.entrySet().iterator();
                        listLeft.clear();
                        while (it.hasNext()) {
                            Map.Entry<String, String> entry = it.next();
                            String key = entry.getKey();
                            String value = entry.getValue();
                            // Integer.parseInt throws NumberFormatException on a key that is not
                            // an integer.
                            float valueLeft = Utils.string2Float(value) / Utils.string2Float(premiumLeft);
                            System.out.println("key" + key + "value" + valueLeft);
                            listLeft.add(new LineGraphicView.DataPoint(Integer.parseInt(key), valueLeft));
                        }
                        //折线图
                        if (listLeft != null && listLeft.size() > 0)
                            lineGraphicView1.setData(listLeft, 1);

                    } else if (!isLeft && mProductRight == product) {
                        // Same handling for the right side, drawn as series 2.
                        mProductInfoRight = infoBean.data;
                        mConditionRightAdapter.setData(mProductInfoRight);

                        premiumRight = infoBean.data.premiumFlag.val;
                        List<LineGraphicView.DataPoint> listRight = new ArrayList<>();

                        Iterator<Map.Entry<String, String>> it = infoBean.data.compareList.entrySet().iterator();
                        listRight.clear();
                        while (it.hasNext()) {
                            Map.Entry<String, String> entry = it.next();
                            String key = entry.getKey();
                            String value = entry.getValue();
                            float valueRight = Utils.string2Float(value) / Utils.string2Float(premiumRight);
                            System.out.println("key" + key + "value" + valueRight);
                            listRight.add(new LineGraphicView.DataPoint(Integer.parseInt(key), valueRight));
                        }
                        //折线图
                        if (listRight != null && listRight.size() > 0)
                            lineGraphicView1.setData(listRight, 2);

                    }

                    //发完当次请求后发送的请求数为0
                    if (requestCount == 0) {
                        //获取left产品保险内容
                        if (mProductInfoLeft != null) {
                            // Both composition lists are rebuilt only when no request is still
                            // out, so a pair of requests sent by onSelectChanged updates them
                            // once, after the second response.
                            productCombineBeanLeftList = ProductInfoBean.getProductCombineList(mProductInfoLeft);
                        }
                        //获取right产品保险内容
                        if (mProductInfoRight != null) {
                            productCombineBeanRightList = ProductInfoBean.getProductCombineList(mProductInfoRight);
                        }
                        //传入productCombineBeanList集合给adapter使用
                        mCompositionAdapter.setData(productCombineBeanLeftList, productCombineBeanRightList);
                        // Each condition adapter compares against the other side's current info,
                        // which may be null.
                        mConditionLeftAdapter.compare(mProductInfoRight);
                        mConditionRightAdapter.compare(mProductInfoLeft);
                    }
                    // Liabilities are realigned after every successful response, whether its data
                    // was applied or dropped, with an empty list for any side not yet loaded.
                    List<ProductInfoBean.Liability> left;
                    if (mProductInfoLeft == null)
                        left = new ArrayList<>(1);
                    else left = mProductInfoLeft.getLiabilityList();

                    List<ProductInfoBean.Liability> right;
                    if (mProductInfoRight == null)
                        right = new ArrayList<>(1);
                    else right = mProductInfoRight.getLiabilityList();
                    compareLiability(left, right);
                }

                // A failed response only lowers the counter; nothing on screen changes.
                @Override
                public void onFailed(int errorCode) {
                    subtract();
                }
            }).request();
        }
    }

    //负责响应点击产品图标后的跳转以及对选回的对象子页面的判断和对左右是否同一产品进行检测
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handling is moved into handleResult so it runs the same way when the result is delivered
        // through that method directly.
        handleResult(requestCode, resultCode, data);
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker returns no intent, and nothing changes.
        if (intent == null) {
            return;
        }
        switch (requestCode) {
            // Only resultCode 200 is accepted, and a null intent is ignored by the return above.
            case SELECT_PRODUCT_LEFT: {
                if (AddProductCompareActivity.REQUEST_PRODUCT_SUCCESSE == resultCode) {
                    // equals is called on the new selection, so the right side may still be null.
                    // A refused pick leaves the side empty.
                    mProductLeft = (ProductBean.Product) intent.getSerializableExtra(PRODUCT_SELECTED);
                    // A pick that equals the right product is refused and the side stays empty.
                    if (mProductLeft.equals(mProductRight)) {
                        mProductLeft = null;
                        mDialog.show("请选择不同的产品比较!");
                        break;
                    }
                    // The loading image doubles as the failure image.
                    ImageLoaderHelper.getInstance().displayImage(mProductLeft.image, mProductIconLeft, R.mipmap.product_img_loading, R.mipmap.product_img_loading);
                    mProductNameLeftTv.setText(mProductLeft.productName);

                    tvLeftProduct.setVisibility(View.VISIBLE);
                    tvLeftProduct.setText(mProductLeft.productName);
                    mEmptyView.setVisibility(View.GONE);

                    mDeleteLeftIv.setVisibility(View.VISIBLE);

                    mProductProtocol.setVisibility(View.VISIBLE);
                    mComposition.setVisibility(View.VISIBLE);
                    leveRage.setVisibility(View.VISIBLE);
                    leveRageLayout.setVisibility(View.VISIBLE);
                    mInfomation.setVisibility(View.VISIBLE);
                    mCompositionList.setVisibility(View.VISIBLE);

                    // The view scrolls to the top before the new data arrives. The pick can only
                    // happen while the placeholder shows, that is at start or after a delete, so
                    // mParamsLeft holds nothing from an earlier left product.
                    mScrollLayout.smoothScrollTo(0, 0);
                    requestProductInfo(true);
                }
                break;
            }

            case SELECT_PRODUCT_RIGHT: {
                if (AddProductCompareActivity.REQUEST_PRODUCT_SUCCESSE == resultCode) {
                    // equals is called on the new selection, so the left side may still be null.
                    // A refused pick leaves the side empty.
                    mProductRight = (ProductBean.Product) intent.getSerializableExtra(PRODUCT_SELECTED);
                    // A pick that equals the left product is refused, with the same dialog as on
                    // the left.
                    if (mProductRight.equals(mProductLeft)) {
                        mProductRight = null;
                        mDialog.show("请选择不同的产品比较!");
                        break;
                    }

                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.product_img_loading)
                            .showImageOnFail(R.mipmap.product_img_loading);
                    // Same image handling as the left side, with the loading image also used on
                    // failure.
                    ImageLoaderHelper.getInstance().displayImage(mProductRight.image, mProductIconRight, R.mipmap.product_img_loading, R.mipmap.product_img_loading);
                    mProductNameRightTv.setText(mProductRight.productName);

                    tvRightProduct.setVisibility(View.VISIBLE);
                    tvRightProduct.setText(mProductRight.productName);
                    mEmptyView.setVisibility(View.GONE);

                    mDeleteRightIv.setVisibility(View.VISIBLE);

                    mProductProtocol.setVisibility(View.VISIBLE);
                    mComposition.setVisibility(View.VISIBLE);
                    leveRage.setVisibility(View.VISIBLE);
                    leveRageLayout.setVisibility(View.VISIBLE);
                    mInfomation.setVisibility(View.VISIBLE);
                    mCompositionList.setVisibility(View.VISIBLE);

                    mScrollLayout.smoothScrollTo(0, 0);
                    // The request is sent after the right side's label and sections are set up.
                    requestProductInfo(false);
                }

                break;
            }
        }
    }

    /**
     * 对保险责任进行重建排序,生成的新的liabilityListLeft和liabilityListRight大小应该是一样的，并在布局中相同位置类型数据展示
     */
    private void compareLiability(List<ProductInfoBean.Liability> liabilityListLeft, List<ProductInfoBean.Liability> liabilityListRight) {
        //标识左右链表的大小关系,leftBigger为true时，左链表大于右链表，为false时即右链表不小于左链表
        boolean leftBigger = false;
        // Both input lists are modified. Liabilities found on both sides are removed from them and
        // the rest are drained into the two result lists, which always grow together and so end
        // with equal length. Matching uses indexOf, so it depends on Liability.equals.
        if (liabilityListLeft.size() > liabilityListRight.size()) {
            leftBigger = true;
        }
        // The sizes are taken before matching removes anything. The padding count below depends on
        // these original sizes.
        int bigSize = 0;
        int smallSize = 0;
        if (leftBigger) {
            bigSize = liabilityListLeft.size();
        } else {
            bigSize = liabilityListRight.size();
        }

        if (leftBigger) {
            smallSize = liabilityListRight.size();
        } else {
            smallSize = liabilityListLeft.size();
        }

        //新链表分别左右临时存储
        List<ProductInfoBean.Liability> resultleft = new ArrayList<ProductInfoBean.Liability>();
        // Result rows are built in pairs; a blank Liability fills the side that lacks an entry in
        // that row.
        List<ProductInfoBean.Liability> resultright = new ArrayList<ProductInfoBean.Liability>();
        //左右共有的责任先按序放在同一位置
        for (Iterator<ProductInfoBean.Liability> liabilityIterator = liabilityListLeft.iterator(); liabilityIterator.hasNext(); ) {
            ProductInfoBean.Liability liability = liabilityIterator.next();
            // Each left liability is paired with the first equal one on the right; both are
            // removed so neither can be matched twice.
            int index = liabilityListRight.indexOf(liability);
            if (-1 != index) {
                resultleft.add(liability);
                resultright.add(liabilityListRight.get(index));
                liabilityIterator.remove();
                liabilityListRight.remove(index);
            }
        }

        // After matching, if either side has nothing left, the other side's remainder is appended
        // with blanks opposite. Both sides matched in full also ends in the else-if branch and
        // adds nothing.
        boolean hasOneSideEmpty = false;
        if (leftBigger && liabilityListRight.isEmpty()) {
            for (ProductInfoBean.Liability liability : liabilityListLeft) {
                resultleft.add(liability);
                resultright.add(new ProductInfoBean.Liability());
            }
            hasOneSideEmpty = true;
        } else if (liabilityListLeft.isEmpty()) {
            for (ProductInfoBean.Liability liability : liabilityListRight) {
                resultright.add(liability);
                resultleft.add(new ProductInfoBean.Liability());
            }
            hasOneSideEmpty = true;
        }

        if (hasOneSideEmpty) {
            mLiabilityLeftAdapter.setData(resultleft);
            mLiabilityRightAdapter.setData(resultright);
        } else {
            // Matched pairs count in both original sizes, so count equals the number of entries
            // still unmatched. For example, left [a,b,c,x] and right [a,y]: one pair matches, max
            // is 4+2-1=5 and count is 5-1=4.
            int max = bigSize + smallSize - resultleft.size();
            int count = max - resultleft.size();
            // Even steps take from the longer side and odd steps from the shorter side until it
            // runs out, then from the longer side. In the example, left becomes [a,b,blank,c,x]
            // and right [a,blank,y,blank,blank].
            for (int i = 0; i < count; i++) {

                if (leftBigger) {
                    if (i % 2 == 0) {
                        resultleft.add(liabilityListLeft.get(0));
                        liabilityListLeft.remove(0);
                        resultright.add(new ProductInfoBean.Liability());

                    } else {
                        if (!liabilityListRight.isEmpty()) {
                            resultright.add(liabilityListRight.get(0));
                            liabilityListRight.remove(0);
                            resultleft.add(new ProductInfoBean.Liability());
                        } else {
                            resultright.add(new ProductInfoBean.Liability());
                            resultleft.add(liabilityListLeft.get(0));
                            liabilityListLeft.remove(0);
                        }
                    }
                } else {
                    if (i % 2 == 0) {
                        resultright.add(liabilityListRight.get(0));
                        liabilityListRight.remove(0);
                        resultleft.add(new ProductInfoBean.Liability());
                    } else {
                        if (!liabilityListLeft.isEmpty()) {
                            resultleft.add(liabilityListLeft.get(0));
                            liabilityListLeft.remove(0);
                            resultright.add(new ProductInfoBean.Liability());
                        } else {
                            resultleft.add(new ProductInfoBean.Liability());
                            resultright.add(liabilityListRight.get(0));
                            liabilityListRight.remove(0);
                        }
                    }
                }
            }
            // Both adapters get lists of the same length, so each row index pairs a left liability
            // with a right one or a blank.
            mLiabilityLeftAdapter.setData(resultleft);
            mLiabilityRightAdapter.setData(resultright);
        }
    }

    @Override
    public void onSelectChanged(ProductCompareConditionAdapter condition, int type) {
        // The side is found by reference, since the adapter passed in is one of the two created in
        // onInitData.
        boolean isLeft = condition == mConditionLeftAdapter;
        // With -1 and an empty value, every parameter is read from this adapter's own selections.
        getBaseParams(condition, -1, "");
        // The changed side is refetched before any mirroring, so a mirrored change has two
        // requests in flight and the composition lists wait for both.
        requestProductInfo(isLeft);

        ProductCompareConditionAdapter otherCondition = (isLeft ? mConditionRightAdapter : mConditionLeftAdapter);
        ProductInfoBean.ProductInfo otherInfo = (isLeft ? mProductInfoRight : mProductInfoLeft);
        // There is nothing to mirror onto a side that has never loaded.
        if (otherInfo == null) {
            return;
        }

        // A side that was deleted holds an empty ProductInfo with no id, which blocks mirroring
        // here. A side that was never loaded returns at the otherInfo == null check instead.
        boolean isCanRequest = !TextUtils.isEmpty(mProductInfoLeft.id) && !TextUtils.isEmpty(mProductInfoRight.id);
        // Each case asks the other adapter whether it accepts the new value; if so, it rebuilds
        // that side's parameters with only this condition overridden and refetches it. For array
        // getters, element 1 is checked and element 0 is sent.
        switch (type) {
            case TYPE_SEX:
                //性别
                if (isCanRequest && otherCondition.isSexChangeEnable(condition.getSexStr())) {
                    getBaseParams(otherCondition, type, condition.getSexStr());
                    // isLeft ? false : true equals !isLeft, which targets the other side.
                    requestProductInfo(isLeft ? false : true);
                }
                break;
            case TYPE_AGE:
                //年龄
                if (isCanRequest && otherCondition.isConditionChangeEnable(type, condition.getAgeStr()[1])) {
                    getBaseParams(otherCondition, type, condition.getAgeStr()[0]);
                    requestProductInfo(isLeft ? false : true);
                }
                break;
            case TYPE_KEEP:
                //保险期间
                if (isCanRequest && otherCondition.isConditionChangeEnable(type, condition.getKeepStr()[1])) {
                    getBaseParams(otherCondition, type, condition.getKeepStr()[0]);
                    requestProductInfo(isLeft ? false : true);
                }
                break;
            case TYPE_PAY:
                //缴费期限
                if (isCanRequest && otherCondition.isConditionChangeEnable(type, condition.getPayStr()[1])) {
                    getBaseParams(otherCondition, type, condition.getPayStr()[0]);
                    requestProductInfo(isLeft ? false : true);
                }
                break;
            case TYPE_SOCIAL_SECURITY:
                //社保
                if (isCanRequest && otherCondition.isSocialSecurityChangeEnable(condition.getSocialSecurity())) {
                    getBaseParams(otherCondition, type, condition.getSocialSecurity());
                    requestProductInfo(isLeft ? false : true);
                }
                break;
            case TYPE_SMOKING:
                //吸烟
                if (isCanRequest) {
                    if (otherCondition.isSmokeChangeEnable(condition.getSmokeStr())) {
                        getBaseParams(otherCondition, type, condition.getSmokeStr());
                        requestProductInfo(isLeft ? false : true);
                    }
                }
                break;

            case TYPE_OCCUPATION:
                //职业
                if (isCanRequest) {
                    if (otherCondition.isConditionChangeEnable(type, condition.getOccupationcate()[1])) {
                        getBaseParams(otherCondition, type, condition.getOccupationcate()[0]);
                        requestProductInfo(isLeft ? false : true);
                    }
                }
                break;
            case TYPE_ADDR:
                //所在地
                if (isCanRequest) {
                    if (otherCondition.isConditionChangeEnable(type, condition.getAddress()[1])) {
                        getBaseParams(otherCondition, type, condition.getAddress()[0]);
                        requestProductInfo(isLeft ? false : true);
                    }
                }
                break;
            case TYPE_PENSION:
                //养老金
                if (isCanRequest) {
                    if (otherCondition.isConditionChangeEnable(type, condition.getPension()[1])) {
                        getBaseParams(otherCondition, type, condition.getPension()[0]);
                        requestProductInfo(isLeft ? false : true);
                    }
                }
                break;
            case TYPE_PENSION_GET_WAY:
                //养老金领取方式
                if (isCanRequest) {
                    if (otherCondition.isConditionChangeEnable(type, condition.getPensionGetWay()[1])) {
                        getBaseParams(otherCondition, type, condition.getPensionGetWay()[0]);
                        requestProductInfo(isLeft ? false : true);
                    }
                }
                break;
        }
    }

    /**
     * 根据selected的选择拼装对应一侧的请求参数，type对应的条件取value
     */
    private Map<String, Object> getBaseParams(ProductCompareConditionAdapter selected,
                                              int type, String value) {
        // The side's info must be non-null here, because its lists and extend are read to decide
        // which parameters can be edited.
        boolean isLeft = selected == mConditionLeftAdapter;
        Map<String, Object> params = isLeft ? mParamsLeft : mParamsRight;
        ProductInfoBean.ProductInfo info = isLeft ? mProductInfoLeft : mProductInfoRight;
        ProductInfoBean.ExtendBean extendBean = info.extend;

        // Only editable conditions are written. A non-editable one keeps whatever value the map
        // already had, or stays absent.
        if (info.sexList.editable()) {
            params.put("sex", type == TYPE_SEX ? value : selected.getSexStr());
        }
        if (info.ageList.editable()) {
            params.put("age", type == TYPE_AGE ? value : selected.getAgeStr()[0]);
        }
        if (info.keepList.editable()) {
            params.put("keep", type == TYPE_KEEP ? value : selected.getKeepStr()[0]);
        }
        if (info.payList.editable()) {
            params.put("payYears", type == TYPE_PAY ? value : selected.getPayStr()[0]);
        }

        //拼装extend对象
        Map<Object, Object> extendParams = new HashMap<>(1);
        // If the map already has an "extend" entry, that map object is reused, so earlier values
        // are kept and the stored map is changed in place.
        Set<Map.Entry<String, Object>> params2Set = params.entrySet();
        if (params2Set != null) {
            Iterator<Map.Entry<String, Object>> it = params2Set.iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                if (TextUtils.equals("extend", entry.getKey().toString())) {
                    Object object = entry.getValue();
                    extendParams = (Map<Object, Object>) object;
                }
            }
        }

        // Without an extend bean, nothing is written to extendParams and "extend" is not put back
        // here.
        if (extendBean != null) {
            if (extendBean.smoke.editable()) {
                extendParams.put("smoke", type == TYPE_SMOKING ? value : selected.getSmokeStr());
            }
            if (extendBean.occupationCate.editable()) {
                extendParams.put("occupationCate", type == TYPE_OCCUPATION ? value : selected.getOccupationcate()[0]);
            }
            if (extendBean.addr.editable()) {
                extendParams.put("addr", type == TYPE_ADDR ? value : selected.getAddress()[0]);
            }
            if (extendBean.pension.editable()) {
                extendParams.put("pension", type == TYPE_PENSION ? value : selected.getPension()[0]);
            }

            if (extendBean.pensionGetWay.editable()) {
                extendParams.put("pensionGetWay", type == TYPE_PENSION_GET_WAY ? value : selected.getPensionGetWay()[0]);
            }
            if (extendBean.socialSecurityList.editable()) {
                extendParams.put("socialSecurity", type == TYPE_SOCIAL_SECURITY ? value : selected.getSocialSecurity());

            }
            params.put("extend", extendParams);
        }
        //进行mainRisk信息的扩展
        if (info.mainRisk != null && info.mainRisk.size() > 0) {
            // id ends as the id of the last main risk whose occupationCate is editable, and all
            // such risks get one shared value.
            Map<Object, Object> extendRiskParams2 = new HashMap<Object, Object>(1);
            String id = "";
            for (int i = 0; i < info.mainRisk.size(); i++) {

                if (info.mainRisk.get(i).extend.occupationCate.editable()) {

                    extendRiskParams2.put("occupationCate", type == TYPE_OCCUPATION ? value : selected.getOccupationcate()[0]);
                    id = info.mainRisk.get(i).id;
                }
            }
            // Merged into the nested "info" map under that id, keeping other risks and this risk's
            // other extend values.
            putRiskExtend(params, id, extendRiskParams2);
        }

        //进行additionalRisk信息的扩展
        if (info.additionalRisk != null && info.additionalRisk.size() > 0) {
            // Additional risks are handled like main risks and go into the same "info" map.
            Map<Object, Object> extendRiskParams2 = new HashMap<Object, Object>(1);
            String id = "";
            for (int i = 0; i < info.additionalRisk.size(); i++) {

                if (info.additionalRisk.get(i).extend.occupationCate.editable()) {

                    extendRiskParams2.put("occupationCate", type == TYPE_OCCUPATION ? value : selected.getOccupationcate()[0]);
                    id = info.additionalRisk.get(i).id;
                }
            }
            putRiskExtend(params, id, extendRiskParams2);
        }
        // Social security is also put at the top level when the product allows it, besides the
        // copy inside "extend".
        if (info.socialSecurityList.editable()) {
            params.put("socialSecurity", type == TYPE_SOCIAL_SECURITY ? value : selected.getSocialSecurity());
        }
        return params;
    }


    @Override

    public void onPause() {

        super.onPause();

    }

    @Override

    public void onResume() {

        super.onResume();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            resetStatusBar();
        }
    }

    private void resetStatusBar() {
        int colorId;
        // API 23 and later take the theme argument; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            colorId = getResources().getColor(R.color.theme_color, null);
        } else {
            colorId = getResources().getColor(R.color.theme_color);
        }
        setStatusBarTintColor(colorId);
    }

    /**
     * Adapter------OnSelectedStrChangedListener-----实现方法
     */
    @Override
    public void onSelectedStrChanged(boolean isLeftRequest, Map<String, Object> leftParams, Map<String, Object> rightParams) {
        // Each non-null map is merged into its side's parameters and that side is refetched, so
        // both sides may be requested in one call.
        if (leftParams != null) {
            zipParams(mParamsLeft, leftParams);
            requestProductInfo(true);
        }

        if (rightParams != null) {
            zipParams(mParamsRight, rightParams);
            requestProductInfo(false);
        }

    }

    /** Puts a risk's extend values into the side's info map, keeping the other risks and this risk's other values. */
    private static void putRiskExtend(Map<String, Object> params, String id, Map<Object, Object> extend) {
        // Each level is reused when it is already a Map and created otherwise. With info
        // {r1:{extend:{a:1}}}, putting {occupationCate:2} for r1 gives {r1:{extend:{a:1,
        // occupationCate:2}}}.
        Map<String, Object> info = params.get("info") instanceof Map ? (Map<String, Object>) params.get("info") : new HashMap<String, Object>(1);
        Map<Object, Object> risk = info.get(id) instanceof Map ? (Map<Object, Object>) info.get(id) : new HashMap<Object, Object>(1);
        Map<Object, Object> riskExtend = risk.get("extend") instanceof Map ? (Map<Object, Object>) risk.get("extend") : new HashMap<Object, Object>(1);
        riskExtend.putAll(extend);
        risk.put("extend", riskExtend);
        info.put(id, risk);
        params.put("info", info);
    }

    //将新参数合并进旧参数，info和extend按内容合并
    public void zipParams(Map<String, Object> oldParams, Map<String, Object> otherParams) {
        // otherParams is merged over oldParams. The info maps are merged key by key, and extend
        // only in the case handled by the extend merge at the end.
        if (oldParams == null) {
            oldParams = new HashMap<String, Object>();
        }

        if (otherParams == null) {
            return;
        }

        //获取Map<info>信息
        Map<String, Map<Object, Object>> info1 = null;
        Map<String, Map<Object, Object>> info2 = null;
        // The casts assume "info" maps risk ids to value maps, as putRiskExtend builds it.
        if (oldParams.containsKey("info")) {
            info1 = (Map<String, Map<Object, Object>>) oldParams.get("info");
        }

        if (otherParams.containsKey("info")) {
            info2 = (Map<String, Map<Object, Object>>) otherParams.get("info");
        }

        //获取map<extend>信息
        Map<String, Object> extend1, extend2;
        extend1 = extend2 = null;
        if (oldParams.containsKey("extend")) {
            extend1 = (Map<String, Object>) oldParams.get("extend");
        }
        // extend2 is null when otherParams has no "extend".
        extend2 = (Map<String, Object>) otherParams.get("extend");


        //拼出新的info:{}的map
        if (info1 != null && info2 != null) {
            // The merge is by risk id only. A risk present in both maps takes the whole entry from
            // otherParams, so for r1 {extend:{a:1}} merged with r1 {extend:{b:2}}, r1 ends as
            // {extend:{b:2}}.
            info1.putAll(info2);
        } else {
            if (info1 == null) {
                info1 = new HashMap<>();
                if (info2 != null) {
                    info1.putAll(info2);
                }
            }
        }

        // This overwrites every top-level key, including "info" and "extend", with the values from
        // otherParams; the merged info is put back just below.
        oldParams.putAll(otherParams);

        // With an empty merged info, the "info" key keeps whatever the putAll above left.
        if (!info1.isEmpty()) {
            oldParams.put("info", info1);
        }


        // Extend maps are merged only when no info map exists on either side and the merged info
        // came out empty. The oldParams.putAll(otherParams) above has already replaced the old
        // extend with the new one, so this step puts the keys of the earlier extend back
        // underneath the new ones.
        if (!oldParams.containsKey("info") && !otherParams.containsKey("info")) {
            if (extend1 != null && extend2 != null) {
                // The earlier extend map is updated in place: old {smoke:0, addr:x} merged with
                // new {smoke:1} gives {smoke:1, addr:x}.
                extend1.putAll(extend2);
            } else {
                if (extend1 == null) {
                    extend1 = new HashMap<>();
                    if (extend2 != null) {
                        extend1.putAll(extend2);
                    }
                }
            }

            oldParams.putAll(otherParams);

            if (!extend1.isEmpty()) {
                // The merged extend replaces the one copied from otherParams by the second putAll.
                oldParams.put("extend", extend1);
            }
        }

    }
}
