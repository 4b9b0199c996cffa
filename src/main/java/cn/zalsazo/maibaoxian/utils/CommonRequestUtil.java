/*
 * Asks the server at /Util/openUrl for the address behind a recommended entry and opens it in
 * WebActivity. The entry's id, url and type are sent as parameters, and its title is passed on to
 * the web page. A JSON parse error shows a short toast instead of navigating.
 */
package cn.zalsazo.maibaoxian.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.bean.AcquisitionBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.web.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统中有很多请求是经常重复使用的，下面的工具类有一些常用的请求，提供他们的接口，共调用
 */
public class CommonRequestUtil {
    /**
     * 获取推荐入口跳转的URL
     */
    public static void getAcquisitionSingleVisitUrl(final AcquisitionBean.Acquisition acquisition, final Activity context){
        // The listener keeps the passed activity so it can show toasts and start WebActivity when
        // the reply arrives.
        new BrokerJsonRequest(context).setUrl("/Util/openUrl")
                .addParams("id",acquisition.id)
                .addParams("url",acquisition.url)
                .addParams("type",acquisition.type)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        // An empty reply is ignored without a toast or a page.
                        if(!TextUtils.isEmpty(string)) {
                            String url = "";
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                // A top-level url wins over data.url. If neither key exists, url
                                // stays empty and WebActivity is still started with it.
                                if(jsonObject.has("url")){
                                    url = jsonObject.getString("url");
                                }else if(jsonObject.has("data")) {
                                    JSONObject dataJson = jsonObject.getJSONObject("data");
                                    if(dataJson!=null) {
                                        url = dataJson.getString("url");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(context,"无法获取入口",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Unlike BrokerPageDealUtil.jump2Webview, no flag_page or
                            // autoShowDialog extra is set here.
                            Intent intent = new Intent(context,WebActivity.class);
                            intent.putExtra("url",url);
                            intent.putExtra("title",acquisition.title);
                            intent.putExtra("hideActionBar",false);
                            intent.putExtra("checkHijack", true);
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // A failed request or an unreadable reply shows this message.
                        Toast.makeText(context,"无法获取入口",Toast.LENGTH_SHORT).show();
                    }
                }).request();
    }
}
