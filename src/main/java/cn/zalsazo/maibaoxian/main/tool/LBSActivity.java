/*
 * Shows nearby outlets of a company named in the starting intent. Once a location fix arrives, it
 * sends the position, city and company name to a web endpoint, turns each returned record into an
 * LBSBean with its distance from the device, and hands the list to LBSAdapter. Four views share
 * the screen (loading, list, empty and error), and each outcome leaves one of them visible.
 * Listening starts in onInitData and is dropped on the first callback, so only the first fix
 * triggers a query; onDestroy stops the service.
 */
package cn.zalsazo.maibaoxian.main.tool;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.baidulocation.LocationService;
import cn.zalsazo.maibaoxian.bean.LBSBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LBSActivity extends BaseActivity implements BDLocationListener {
    private LocationService mLocationService;
    private BDLocation mLocation;
    private ListView mListView;
    private View mEmptyView;
    private View mLoadingView;
    private View mErrorView;
    private LBSAdapter mAdapter;
    private String mCompany;
    private static final String kLBSCompanyURL = "http://data.example/GeographicalPosition/findInsuranceCompany";
    /**
     * Intent extra key read in onInitData; its value is sent as placeName.
     */
    public static final String kCompanyName = "company";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lbs);
    }

    @Override
    public void onInitViews() {
        mLoadingView = findViewById(R.id.loading_view);
        mListView = (ListView)findViewById(R.id.lbs_list);
        mAdapter = new LBSAdapter(this);
        mListView.setAdapter(mAdapter);
        // The list, empty and error views start hidden, leaving the loading view showing until a
        // result comes back.
        mListView.setVisibility(View.INVISIBLE);
        mEmptyView = findViewById(R.id.empty_view);
        mEmptyView.setVisibility(View.INVISIBLE);
        mErrorView = findViewById(R.id.error_view);
        mErrorView.setVisibility(View.INVISIBLE);
        setTitle("附近网点");
    }

    @Override
    public void onInitListeners() {
    }

    @Override
    public void onInitData() {
        // This is null if the starting intent lacks the extra, and it is still sent as placeName.
        mCompany = getIntent().getStringExtra(kCompanyName);
        mLocationService = new LocationService(this);
        mLocationService.registerListener(this);
        mLocationService.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationService.unregisterListener(this);
        mLocationService.stop();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        Log.d("LBSActivity", "onReceiveLocation");
        // Unregistering on the first callback keeps later fixes from sending repeat queries.
        mLocationService.unregisterListener(this);
        mLocation = location;
        // The adapter gets the fix even when it is unusable, since its route action reads from it.
        mAdapter.setLocation(location);
        // A fix without a city counts as a failure because the query needs the city name.
        if (mLocation == null || mLocation.getCity() == null) {
            loadErrorView();
            Log.e("LBSActivity", "locating error");
        } else {
            queryLBS();
        }
    }

    private void queryLBS() {
        // On a network error, the base class's own handling runs first and then the error view is
        // shown.
        BrokerBaseRequest request = new BrokerJsonRequest() {
            @Override
            protected void networkErrorCallback() {
                super.networkErrorCallback();
                loadErrorView();
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("longitude", mLocation.getLongitude());
        params.put("latitude", mLocation.getLatitude());
        // Every occurrence of the city suffix character is removed before sending. The search
        // radius is fixed at 20.
        params.put("city", mLocation.getCity().replace("市", ""));
        params.put("distance", 20);
        params.put("placeName", mCompany);
        request.setUrl(kLBSCompanyURL).addParams(params).setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSucceed(String response) {
                Log.d("LBSActivity", "onReceiveLBSResponse");
                try {
                    JSONObject jObject = new JSONObject(response);
                    JSONArray jsonLists = jObject.getJSONArray("data");
                    Gson gson = new Gson();
                    List<LBSBean> lists = new ArrayList<LBSBean>();
                    for (int i = 0; i < jsonLists.length(); i++) {
                        JSONObject job = jsonLists.getJSONObject(i);
                        LBSBean lbs_company = gson.fromJson(job.toString(), LBSBean.class);
                        // Distance is computed on the device, from the fix to each returned
                        // coordinate, and stored on the bean for the adapter to show.
                        lbs_company.distance = DistanceUtil.getDistance(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), new LatLng(lbs_company.latitude, lbs_company.longitude));
                        lists.add(lbs_company);
                    }
                    // 刷新列表
                    mLoadingView.setVisibility(View.INVISIBLE);
                    mErrorView.setVisibility(View.INVISIBLE);
                    // An empty array is a success, and it shows the empty view instead of the
                    // list.
                    if (lists.isEmpty()) {
                        mListView.setVisibility(View.INVISIBLE);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        mListView.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.INVISIBLE);
                    }
                    mAdapter.setData(lists);
                } catch (Exception e) {
                    loadErrorView();
                }
            }

            @Override
            public void onFailed(int code) {
                loadErrorView();
            }
        }).request();
        Log.d("LBSActivity", "requestSent");
    }

    /**
     * Hides every other state view so the error view is the only one showing.
     */
    private void loadErrorView() {
        Log.d("LBSActivity", "loadErrprView");
        mLoadingView.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.INVISIBLE);
        mEmptyView.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.VISIBLE);
    }
}
