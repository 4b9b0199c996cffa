package cn.zalsazo.maibaoxian.main.todo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.baidulocation.LocationService;
import cn.zalsazo.maibaoxian.bean.AcquisitionBean;
import cn.zalsazo.maibaoxian.bean.MessageBean;
import cn.zalsazo.maibaoxian.bean.MobileAreaBean;
import cn.zalsazo.maibaoxian.bean.WeatherBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.message.MessageActivity;
import cn.zalsazo.maibaoxian.message.PushManager;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.CommonRequestUtil;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.UserClickUtils;
import cn.zalsazo.maibaoxian.version.CheckVersion;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.version.interfaces.OnCheckCallback;
import cn.zalsazo.maibaoxian.version.module.CheckBase;
import cn.zalsazo.maibaoxian.view.CommonDialogView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日事项
 */

public class TodoFragment extends BaseFragment implements TodoAcquiAdapter.PromotionCallback {
    private static final String WEATHER_URL = "ApiWheather/index";
    private static final String PHONE_AREA = "util/mobileArea";

    /**
     * Milliseconds to wait for a location fix, so 10000 is 10 seconds before the phone-number
     * fallback runs.
     */
    private static final int DELAY_TIME = 10000;
    private TextView mDateTv, mCityTv, mTemperatureTv, mWeatherTv;
    private ListView mListView;
    private ImageView mMessageImage;

    private Gson mGson;

    private Handler mHandler;
    /**
     * Runs when no location arrives in time. It also stops and releases the location service and
     * sets the field to null, so a later onStop skips the cleanup.
     */
    private Runnable mLoadFailedRunnable = new Runnable() {
        @Override
        public void run() {
            loadDataLocationFailed();

            if (mLocService != null) {
                mLocService.stop();
                mLocService.unregisterListener(mListener);
            }
            mLocService = null;
        }
    };

    private LocationService mLocService;
    /**
     * Handles only the first fix: it unregisters itself and cancels the pending timeout. A
     * trailing "市" is stripped from the city name before use. The GPS city is always stored for
     * the refresh button and the city-switch screen, but it only updates the label and weather
     * when no user-selected city exists.
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            mLocService.unregisterListener(this);
            mHandler.removeCallbacks(mLoadFailedRunnable);
            if (location != null && location.getCity() != null) {
                mGpsCity = location.getCity().replace("市", "");
                if (TextUtils.isEmpty(mUserSelectedCity)) {
                    mCityTv.setText(mGpsCity);
                    requestWeather(mGpsCity);
                }
            }else {
                loadDataLocationFailed();
            }
        }
    };

    private TodoAcquiAdapter mAdapter;
    private AcquisitionBean mAcquisitionBean;

    private String mUserSelectedCity;
    private String mGpsCity; //GPS 定位的城市信息

    /**
     * Allows a single retry after a weather response fails to parse. It is never reset, so only
     * the first parse failure in this fragment's life triggers a retry.
     */
    private boolean mRetryWeather = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_todo, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        disableBack();

        mDateTv = (TextView) findViewById(R.id.todo_date_tv);
        mCityTv = (TextView) findViewById(R.id.todo_city_tv);
        mTemperatureTv = (TextView) findViewById(R.id.todo_temperature_tv);
        mWeatherTv = (TextView) findViewById(R.id.todo_weather_tv);

        mListView = (ListView) findViewById(R.id.todo_list_view);
        // The empty view is shown in place of the list while the adapter reports 0 items.
        mListView.setEmptyView(findViewById(R.id.todo_empty_view));

        mMessageImage = (ImageView) findViewById(R.id.header_right_iv);
    }

    @Override
    public void onInitListeners() {
        mCityTv.setOnClickListener(this);
        findViewById(R.id.todo_weather_layout).setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        mGson = new Gson();

        setRightImg(R.mipmap.icon_xiaoxi_default, this);
        // Shows year/month/day followed by the weekday name in the default locale.
        SimpleDateFormat mSimpleDateFromat = new SimpleDateFormat("yyyy/MM/dd E");
        mDateTv.setText(mSimpleDateFromat.format(new Date()));

        mUserSelectedCity = CacheUtils.getString("current_city");
        if (!TextUtils.isEmpty(mUserSelectedCity)) {
            mCityTv.setText(mUserSelectedCity);
        }

        // Cached weather is shown at once, before any network reply. The false flag matches the
        // one used when requestWeather saves this key.
        String result = LruCacheHelper.getInstance().get("current_weather", false);
        if (!TextUtils.isEmpty(result)) {
            WeatherBean mWeatherbean = mGson.fromJson(result, WeatherBean.class);
            loadTemperature(mWeatherbean);
        }

        // Without a saved city, weather waits for the location or phone-number lookup to supply
        // one.
        if (!TextUtils.isEmpty(mUserSelectedCity)) {
            requestWeather(mUserSelectedCity);
        }

        setCheckVersionCallback();

        // onStart posts the timeout on this handler, so it has to exist before onStart runs.
        mHandler = new Handler();

        mAdapter = new TodoAcquiAdapter(getActivity());
        mAdapter.setCallback(this);
        mListView.setAdapter(mAdapter);

        loadFromCache();
    }

    /**
     * Fills the list from the cached "promotion" JSON. An empty or unparseable cache produces a
     * fresh bean. Because setData ignores null, a bean with no data leaves the list unchanged.
     */
    private void loadFromCache() {
        String result = LruCacheHelper.getInstance().get("promotion");

        mAcquisitionBean = null;
        if (TextUtils.isEmpty(result)) {
            mAcquisitionBean = new AcquisitionBean();
        } else {
            try {
                Gson gson = new Gson();
                mAcquisitionBean = gson.fromJson(result, AcquisitionBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                mAcquisitionBean = new AcquisitionBean();
            }
        }

        mAdapter.setData(mAcquisitionBean.data);
    }

    private void setCheckVersionCallback() {
        CheckBase checkBase = CheckVersion.getInstance().getCheckOpen();
        checkBase.setOnCheckCallback(new OnCheckCallback() {
            @Override
            public void onCheckVersionSucceed(String result) {
                AcquisitionBean bean = null;
                try {
                    bean = mGson.fromJson(result, AcquisitionBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // The list is replaced only when the response parses and carries data. Otherwise
                // the cached list stays on screen.
                if (bean != null && bean.data != null) {
                    mAcquisitionBean = bean;
                    mAdapter.setData(mAcquisitionBean.data);
                }
            }

            @Override
            public void onCheckVersionFailed(int errorCode) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_iv:
                //点击就到消息界面
                UserClickUtils.click(this.getActivity(),"A01");
                Intent messageactivity = new Intent(getActivity(), MessageActivity.class);
                startActivity(messageactivity);
                break;

            case R.id.todo_weather_layout:
                //重新获取温度
                requestWeather(TextUtils.isEmpty(mUserSelectedCity) ? mGpsCity : mUserSelectedCity);
                break;
            case R.id.todo_city_tv:
                //前往切换城市界面
                Intent intent = new Intent(getActivity(), SwitchAddressActivity.class);
                intent.putExtra("city", mGpsCity);
                // Request code 888 is the one checked in onActivityResult.
                startActivityForResult(intent, 888);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 888) {
            // Only a completed selection is applied. The city is saved under "current_city" so the
            // next onInitData restores it, and from then on it takes priority over the located
            // city.
            if (resultCode == SwitchAddressActivity.FLAG_SELECT_COMPELETED) {
                String city = data.getStringExtra("city");
                mUserSelectedCity = city;
                CacheUtils.putString("current_city", city);
                mCityTv.setText(city);
                requestWeather(city);
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The two-argument, theme-aware getColor exists only from API 23, so older devices use
            // the one-argument form.
            int bgColor = Build.VERSION.SDK_INT >= 23 ? getResources().getColor(R.color.theme_color, null) : getResources().getColor(R.color.theme_color);
            setStatusBarTintColor(bgColor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume so the icon reflects messages read on the message screen.
        checkMessage();
    }

    public void checkMessage(){
        // Messages are cached per push alias, so each account's unread state is read separately.
        String messagestring =LruCacheHelper.getInstance().get("message"+PushManager.getManager().getCurrentAlias());

        if(!TextUtils.isEmpty(messagestring)) {
            MessageBean mMessageBean = mGson.fromJson(messagestring, MessageBean.class);
            if (mMessageBean == null) {
                mMessageBean = new MessageBean();
            }
            // Becomes true at the first unread message, which selects the highlighted icon. If no
            // message cache exists, the icon keeps the default set in onInitData.
            boolean Flag = false;
            List<MessageBean.Message> messageList = mMessageBean.data;
            for (MessageBean.Message message : messageList) {
                if (!message.isRead()) {
                    Flag = true;
                    break;
                }
            }
            if (Flag) {
                mMessageImage.setImageResource(R.mipmap.icon_xiaoxi);
            }else{
                mMessageImage.setImageResource(R.mipmap.icon_xiaoxi_default);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Clears any pending timeout so repeated starts do not stack several fallbacks.
        mHandler.removeCallbacks(mLoadFailedRunnable);

        mLocService = new LocationService(getActivity());
        mLocService.registerListener(mListener);
        mLocService.start();
        mHandler.postDelayed(mLoadFailedRunnable, DELAY_TIME);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels the timeout and releases the location service so nothing runs against a stopped
        // fragment.
        mHandler.removeCallbacks(mLoadFailedRunnable);
        if (mLocService != null) {
            mLocService.unregisterListener(mListener);
            mLocService.stop();
            mLocService = null;
        }
    }

    @Override
    public void onClickPromotion(AcquisitionBean.Acquisition acquisition) {
        // Sent on every click; setReaded itself skips items that are already read. The item's link
        // is opened only when its url is non-empty.
        setReaded(acquisition);

        if (!TextUtils.isEmpty( acquisition.url ))
            CommonRequestUtil.getAcquisitionSingleVisitUrl(acquisition, getActivity());
    }

    @Override
    public void onDeletePromotion(final AcquisitionBean.Acquisition acquisition) {
        final CommonDialogView tipsDialog = new CommonDialogView(getActivity());
        tipsDialog.setCallback(new CommonDialogView.OnCallback() {
            @Override
            public void onDone() {
                deleteAcquisition(acquisition);
                tipsDialog.dismiss();
            }

            @Override
            public void onCancel() {
            }
        });
        // The content text is set after show().
        tipsDialog.show();
        tipsDialog.setContentText("是否确认删除该消息？");
    }

    private void deleteAcquisition(final AcquisitionBean.Acquisition acquisition) {

        new BrokerJsonRequest(getActivity())
                .setUrl( "open/del" )
                .addParams("id", acquisition.id)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        t("删除成功");

                        // Removes the same instance the row was bound to. setData then re-sorts
                        // and redraws the list, and re-saving the bean means the next
                        // loadFromCache no longer shows the deleted item.
                        mAcquisitionBean.data.remove(acquisition);
                        mAdapter.setData(mAcquisitionBean.data);

                        LruCacheHelper.getInstance().save("promotion", mGson.toJson(mAcquisitionBean));
                        try{
                            JSONObject object = new JSONObject(string);
                            // The server's version is stored under "openServer", and setReaded
                            // sends it with its next request.
                            String version = JsonUtil.getValue(object,"version");
                            CacheUtils.putPersonalStr("openServer",version);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Codes outside the four listed leave errorMsg null when it is passed to
                        // t. 51002 is the last case, so it needs no break.
                        String errorMsg = null;
                        switch (errorCode){
                            case 10001:
                                errorMsg = "客户端校验失败";
                                break;
                            case 10002:
                                errorMsg = "登录校验失败";
                                break;
                            case 10003:
                                errorMsg = "无效经纪人";
                                break;
                            case 51002:
                                errorMsg = "事项不存在";
                        }
                        t(errorMsg);
                    }
                }).request();
    }

    private void setReaded(final AcquisitionBean.Acquisition acquisition) {
        // Items already marked read cause no network request.
        if (!acquisition.isReaded()) {
            new BrokerJsonRequest(null)
                    .setUrl("/Open/setIsRead")
                    .addParams("id", acquisition.id)
                    .addParams("isRead", "1")
                    .addParams("version", CacheUtils.getPeronalStr("openServer"))
                    .setListener(new BrokerBaseRequest.OnRequestListener() {
                        @Override
                        public void onSucceed(String string) {
                            // Marks the shared item object in place. setData is called only to
                            // redraw, and the bean is then re-saved to the cache with the new read
                            // state.
                            acquisition.isRead = "1";
                            mAdapter.setData(mAcquisitionBean.data);
                            LruCacheHelper.getInstance().save("promotion", mGson.toJson(mAcquisitionBean));
                            try{
                                JSONObject object = new JSONObject(string);
                                String version = JsonUtil.getValue(object,"version");
                                CacheUtils.putPersonalStr("openServer",version);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            String errorMsg = null;
                            switch (errorCode){
                                case 10001:
                                    errorMsg = "客户端校验失败";
                                    break;
                                case 10002:
                                    errorMsg = "登录校验失败";
                                    break;
                                case 10003:
                                    errorMsg = "无效经纪人";
                                    break;
                                case 51002:
                                    errorMsg = "事项不存在";
                            }
                            t(errorMsg);
                        }
                    }).request();
        }
    }

    private void loadTemperature(WeatherBean weatherbean) {
        mTemperatureTv.setText(weatherbean.wendu);
        mWeatherTv.setText(weatherbean.type);
    }

    private void loadDataLocationFailed() {
        // An anonymous subclass hides the temperature and weather text after the base
        // network-error handling runs, instead of leaving stale values on screen.
        new BrokerJsonRequest(null) {
            @Override
            protected void networkErrorCallback() {
                super.networkErrorCallback();
                setViewGone(mTemperatureTv);
                setViewGone(mWeatherTv);
            }
        }.setUrl(PHONE_AREA)
                .addParams("mobile", CacheUtils.getString("current_mobile"))
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        MobileAreaBean mobileBean = mGson.fromJson(string, MobileAreaBean.class);
                        // A city found from the phone number is treated like a located city: it is
                        // stored, but it only drives the label and weather when the user has not
                        // chosen a city.
                        mGpsCity = mobileBean.data.city;
                        if (TextUtils.isEmpty(mUserSelectedCity)) {
                            mCityTv.setText(mGpsCity);
                            requestWeather(mGpsCity);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Failures of the phone lookup are ignored, leaving the current city and
                        // weather as they are.
                        switch (errorCode) {
                            default:
                                break;
                        }
                    }
                }).request();
    }

    private void requestWeather(final String city) {
        Map<String,Object> params = new HashMap<>(1);
        params.put("city", city);

        new BrokerJsonRequest(null)
                .setValidate(false)
                .setUrl(WEATHER_URL)
                .setParams(params)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        v(string);

                        try {
                            WeatherBean weatherbean = mGson.fromJson(string, WeatherBean.class);
                            // The raw reply is cached only after fromJson has parsed it without
                            // throwing, so an unparseable body never overwrites good cached
                            // weather.
                            LruCacheHelper.getInstance().save("current_weather", string, false);
                            loadTemperature(weatherbean);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            // On a parse failure the same city is requested once more. After that,
                            // later failures are only logged.
                            if (!mRetryWeather) {
                                mRetryWeather = true;
                                requestWeather(city);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        v(errorCode + "");
                    }
                }).request();
    }

    /**
     * Despite its name, length is an end offset, not a count. For srcStr "abcdef" with textIndex 2
     * and length 4, only "cd" gets the colour and the dp size.
     */
    public SpannableString convertString(String srcStr, int errColor, int textSize, int textIndex, int length) {
        SpannableString spannableString = new SpannableString(srcStr);
        spannableString.setSpan(new ForegroundColorSpan(errColor), textIndex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(textSize, true), textIndex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
