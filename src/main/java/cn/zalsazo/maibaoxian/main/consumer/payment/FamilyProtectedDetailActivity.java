/*
 * Shows a customer's family protection details: a bar chart of premiums due over the next months
 * and one tab per premium type. onInitData reads the intent extras and starts loadFromCacheData.
 * That method reads cached policy JSON on a computation thread and parses it into mInsuranceMap,
 * mMap and mHelper. It then emits "0" or "1" to the main thread, which shows either the empty view
 * or the chart and tabs. initChart and loadViewPagerData depend on fields that
 * parseInsuranceInfoList writes, so they run only in the "1" branch, after parsing has finished.
 * Clicks open the payment detail screen, the add-policy photo screen, or, from a chart bar, the
 * payments for that month.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseAppCompatActivity;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.payment.familypayment.MonthPaymentActivity;
import cn.zalsazo.maibaoxian.main.consumer.payment.familypayment.PaymentDetailActivity;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PaymentCalculateHelper;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PremiumCalculateHelper;
import cn.zalsazo.maibaoxian.main.consumer.services.ConsumerTakePhotoActivity;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.CustomerChartView;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FamilyProtectedDetailActivity extends BaseAppCompatActivity {
    public static final String CONSUMER = "consumer";
    public static final String QUERY_POLICY = "policy/getPolicyInfo";

    private TabLayout mTabLayout;
    private TextView mLayoutDetail;
    private TextView mAddPolicy;
    private InsuranceViewPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    private Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mInsuranceMap;
    private Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mAvailableCardMap;
    private CustomerChartView mChartView;
    private ArrayList<CustomerChartView.Bar> listData;
    /**
     * Number of consecutive months, starting from the current one, that createData computes and
     * the chart draws.
     */
    private static final int MAX_COUNT = 6;
    private PremiumCalculateHelper mHelper;
    private String cAid;
    private String typeTitle;
    private ConsumerBean mConsumer;
    /**
     * Starts empty and is replaced in parseInsuranceInfoList with keys "0" to "5", each a month
     * offset from now.
     */
    protected Map<String, String> mMap = new HashMap<>();
    private Gson mGson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_family_protected_detail);
        enableSystemBarTint();
    }

    @Override
    public void onInitViews() {
        mTabLayout = (TabLayout) findViewById(R.id.insurance_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.main_vp_container);

        mChartView = (CustomerChartView) findViewById(R.id.detail_chart);
        mLayoutDetail = (TextView) findViewById(R.id.tv_goto_detail_page);
        mAddPolicy = (TextView) findViewById(R.id.tv_add_policy);
        mScrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
    }

    @Override
    public void onInitListeners() {
        mLayoutDetail.setOnClickListener(this);
        mAddPolicy.setOnClickListener(this);
        mScrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // Moves the chart by a thousandth of the scroll offset, e.g. currentY 500 shifts
                // it 0.5 px, a slight parallax.
                ViewHelper.setTranslationY(mChartView, (float) (currentY * 0.001));
            }
        });
    }

    @Override
    public void onInitData() {
        mGson = new Gson();
        typeTitle = getIntent().getStringExtra("type");
        cAid = getIntent().getStringExtra("aid");
        mConsumer= (ConsumerBean) getIntent().getSerializableExtra(CONSUMER);
        // mConsumer must have been passed under CONSUMER, otherwise this dereference throws; a
        // fixed suffix is appended to the customer name.
        setTitle(mConsumer.CName+"家庭保障详情");
        mPagerAdapter = new InsuranceViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Runs after the pager adapter is attached, because a non-empty cache leads to
        // loadViewPagerData, which clears that adapter.
        loadFromCacheData();
    }
    public void loadFromCacheData(){
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The cache key joins a fixed prefix, the aid extra and the consumer's Uid; mGson
                // is created in onInitData before this runs.
                String customer=LruCacheHelper.getInstance().get("customer_policy"+cAid+mConsumer.Uid);
                int num=0;
                if (!TextUtils.isEmpty(customer)) {
                    ConsumerInsuranceBean consumerInsuranceBean = mGson.fromJson(customer,
                            ConsumerInsuranceBean.class);
                    // num becomes 1 only when the cached bean parses and holds at least one info
                    // entry; parsing also happens here, off the main thread.
                    if(consumerInsuranceBean!=null&&consumerInsuranceBean.insuranceBean.info.size()>0){
                        parseInsuranceInfoList(consumerInsuranceBean.insuranceBean.info);
                        num=1;
                           }
                }
                subscriber.onNext(num+"");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // "0" means no usable cache: the empty view is shown, and the add-policy
                        // button is hidden for members.
                        if (TextUtils.equals("0",s)) {
                            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                            boolean memberFlag = getIntent().getBooleanExtra("member", false);
                            if (memberFlag) {
                                mAddPolicy.setVisibility(View.GONE);
                            } else {
                                mAddPolicy.setVisibility(View.VISIBLE);
                            }
                            mScrollableLayout.setVisibility(View.GONE);
                        }else {
                            findViewById(R.id.empty_view).setVisibility(View.GONE);
                            mScrollableLayout.setVisibility(View.VISIBLE);
                            // Both calls read mMap and mHelper, which were filled on the
                            // computation thread before "1" was emitted.
                            initChart();
                            loadViewPagerData();
                        }
                    }
                });
    }
    public void loadViewPagerData() {
        // Clearing the adapter and tabs first keeps repeated loads from stacking duplicate pages
        // and tabs.
        mPagerAdapter.clear();
        mTabLayout.removeAllTabs();
        List<ScrollAbleFragment> fragmentList = new ArrayList<>();
        // Each title serves as both the tab text and the key used to fetch that type's data from
        // mHelper.
        String[] title = POLICY.Premium.getArray();
        for (int j = 0; j < title.length; j++) {
            String type = title[j];
            InsuranceTypeFragment fragment = new InsuranceTypeFragment();
            fragment.setType(type);
            fragment.setData(mHelper.get(type));
            fragmentList.add(fragment);
            mTabLayout.addTab(mTabLayout.newTab().setText(type));
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        mPagerAdapter.setData(fragmentList, title);

        // A limit of length minus one keeps every type fragment alive when switching tabs.
        mViewPager.setOffscreenPageLimit(title.length - 1);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        // The first fragment becomes the initial scroll target, so the title array must not be
        // empty.
        mScrollableLayout.getHelper().setCurrentScrollableContainer(fragmentList.get(0));
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
                // Keeps the ScrollableLayout tied to the visible page's scroll view; every
                // fragment must implement ScrollableContainer for this cast.
                mScrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(tab.getPosition()));
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });
        // Preselects, without animation, the tab whose title equals the "type" extra; with no
        // match the current page stays.
        if (!TextUtils.isEmpty(typeTitle)) {
            for (int i = 0; i < title.length; i++) {
                if (typeTitle.equals(title[i])) {
                    mViewPager.setCurrentItem(i, false);
                    break;
                }
            }
        } else {
           mViewPager.setCurrentItem(0);
        }
        setViewPagerScrollSpeed();
    }


    /**
     * Uses reflection to replace ViewPager's private mScroller field with a FixedSpeedScroller; if
     * this fails, the exception is swallowed and the default scroller remains.
     */
    private void setViewPagerScrollSpeed() {
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext());
            mScroller.set(mViewPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.tv_goto_detail_page:
                Intent intent = new Intent(this, PaymentDetailActivity.class);
                intent.putExtra("PaymentInsuranceList", (Serializable) mInsuranceMap);
                startActivity(intent);
                break;
            case R.id.tv_add_policy:
                Intent intent1 = new Intent(this,ConsumerTakePhotoActivity.class);
                intent1.putExtra("customer",mConsumer);
                startActivity(intent1);
                break;
        }
    }
    private ScrollableLayout mScrollableLayout;


    private void parseInsuranceInfoList(List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfos) {
        mInsuranceMap = ConsumerInsuranceBean.parseInsuranceMap(insuranceInfos);
        mAvailableCardMap = ConsumerInsuranceBean.parseAvailableCardMap(mInsuranceMap);
        // Flattens the available cards into one list, which feeds both the six-month chart data
        // and PremiumCalculateHelper.
        List<ConsumerInsuranceBean.InsuranceInfo> allAvailableList = ConsumerInsuranceBean.parseAvailableCard(mAvailableCardMap);
        mMap = createData(allAvailableList);
        mHelper = new PremiumCalculateHelper(allAvailableList);
    }

    @Override
    protected void t(String msg) {
        // Empty or null messages are dropped instead of showing a blank toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
        }
    }


    // Premium payable in each of the coming months, keyed by month offset from now
    protected Map<String, String> createData(List<ConsumerInsuranceBean.InsuranceInfo> allList) {
        Calendar calendar = Calendar.getInstance();
        PaymentCalculateHelper helper = new PaymentCalculateHelper(allList);
        // Orders keys by numeric value, e.g. compare("2", "10") returns 2 − 10 = −8, so "2" comes
        // first. If either key fails to parse, the result is 0 and the two keys count as equal.
        Map<String, String> map = new TreeMap<>(
                new Comparator<String>() {
                    public int compare(String obj1, String obj2) {
                        long key1 = 0;
                        long key2 = 0;
                        try {
                            key1 = Utils.String2Long(obj1);
                            key2 = Utils.String2Long(obj2);
                        } catch (Exception ignored) {
                            key1 = 0;
                        }
                        return (int) (key1 - key2);
                    }
                });
        for (int i = 0; i < MAX_COUNT; i++) {
            // Calendar.MONTH is zero-based, hence the month + 1 below. Adding a month each pass
            // rolls into the next year, e.g. starting in November the offsets 0, 1, 2 give
            // November Y, December Y and January Y+1.
            int currentYear = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            double monthPayed = Utils.string2Double(helper.calculateMonth(currentYear, month + 1)+"");
            map.put(i + "", monthPayed + "");
            calendar.add(Calendar.MONTH, 1);
        }
        return map;
    }

    protected void initChart() {
        listData = new ArrayList<>();
        List<String> dataList = new ArrayList<>();
        double maxValue = 0;
        // First pass finds the largest monthly amount, so that the bar heights can be scaled
        // against it.
        for (String key:mMap.keySet()) {
            String value = mMap.get(key);
            double doubleValue = Utils.string2Double(value);
            if (maxValue < doubleValue) {
                maxValue = doubleValue;
            }
            dataList.add(value);
        }

        // A maximum of zero or less is replaced by 1, which avoids dividing by zero; every bar
        // then falls to the minimum ratio.
        if (maxValue <= 0) {
            maxValue = 1.0;
        }
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        int i = 0;
        for (String key: mMap.keySet()) {
            // Bar indices start at 1 and follow the TreeMap's ascending month order.
            i++;
            double data = Double.parseDouble(mMap.get(key));
            // Heights are relative to the tallest month with a floor of 0.01, e.g. max 2000 and
            // value 10 give 0.005, raised to 0.01 so the bar stays visible.
            float ratio = (float) (data/maxValue);
            if (ratio < 0.01) {
                ratio = (float) 0.01;
            }
            String month = key;
            Calendar calendar = Calendar.getInstance();
            // The key is a month offset, so the label rebuilds that month from the current date,
            // rendered as "MM(yyyy)" through "%s(%s)".
            calendar.add(Calendar.MONTH, Utils.String2Int(month));
            int year = calendar.get(Calendar.YEAR);
            SimpleDateFormat sdf = new SimpleDateFormat("MM");
            String mMonth = sdf.format(calendar.getTimeInMillis());
            CustomerChartView.Bar bar = mChartView.new Bar(i, ratio, Color.parseColor("#c2e0ff"),
                    String.format("%s(%s)", mMonth, year), decimalFormat.format(data));
            listData.add(bar);
        }
        mChartView.setBarLists(listData);
        mChartView.setOnItemClickListener(new CustomerChartView.OnItemClickListener() {
            @Override
            public void OnCLick(int position) {
                CustomerChartView.Bar bar = listData.get(position);
                String monthDate = bar.bootomText;
                // The pattern must match the label format built in the first loop so that the
                // bottom text parses back to a date.
                SimpleDateFormat sdf = new SimpleDateFormat("MM(yyyy)");
                Date date = null;
                try {
                    date = sdf.parse(monthDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The target screen receives every available card plus the tapped month as a
                // "yyyy年MM月" string.
                List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfoList = ConsumerInsuranceBean.parseAvailableCard(mInsuranceMap);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
                Intent intent = new Intent(FamilyProtectedDetailActivity.this, MonthPaymentActivity.class);
                intent.putExtra("date", simpleDateFormat.format(date));
                intent.putExtra("PaymentInsuranceList", (Serializable)insuranceInfoList);
                startActivity(intent);
            }
        });
    }
}
