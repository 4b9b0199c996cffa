/*
 * A screen with one button. Each tap sends a JSON request with a fixed phone number and action to
 * the SMS endpoint at url. The reply text, or "error:" followed by the failure code, is then
 * passed to v.
 */
package cn.zalsazo.maibaoxian.http;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class TestActivity extends BaseActivity implements BrokerBaseRequest.OnRequestListener {

    private Button mBtn;

    public static final String url = "http://api.example/util/sms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broker_request);
    }

    @Override
    public void onInitViews() {
        mBtn = (Button) findViewById(R.id.broker_request_btn);
    }

    @Override
    public void onInitListeners() {
        // The activity itself handles the button's clicks through onClick.
        mBtn.setOnClickListener(this);
    }

    @Override
    public void onInitData() {

    }

    @Override
    public void onClick(View v) {
        request();
    }

    /**
     * Each tap builds and sends a new request, so repeated taps send several requests.
     * setListener(this) routes the outcome to onSucceed or onFailed.
     */
    private void request() {

        Map<String , Object > params = new HashMap<>();
        params.put("phone", "13800000000");
        params.put("action", "registerMsg");

        new BrokerJsonRequest(this)
                .setUrl(url)
                .setParams(params)
                .setListener(this)
                .request();
    }

    @Override
    public void onSucceed(String jsonData) {
        v(jsonData);
    }

    @Override
    public void onFailed(int error) {
        // When a reply fails the BrokerJsonRequest check, this number is the reply's status
        // converted by Utils.parseInteger.
        v("error:" + error);
    }

}
