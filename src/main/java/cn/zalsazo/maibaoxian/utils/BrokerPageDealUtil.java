/*
 * Opens a screen chosen by an integer code. The constructor looks up the code in the asset file
 * brokerpage.json, turns the matching entry into a BrokerPageBean and acts on it at once. An entry
 * with its checkLogin flag set sends a logged-out user to LoginActivity instead. A type 1 entry
 * starts an activity by class name, and a type 3 entry opens WebActivity, either with a URL from
 * the entry or with one the server returns from user/signOn. sendRequest and jump2Webview are
 * public and can be called again on the same object with another bean.
 */
package cn.zalsazo.maibaoxian.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.bean.BrokerPageBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.web.WebActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrokerPageDealUtil {

    private Activity context;
    private int     OP;
    private String  opID;
    private String  currentPageName;

    /**
     * All work happens during construction, so creating the object is what triggers navigation; a
     * code with no entry does nothing.
     */
    public BrokerPageDealUtil(Activity context, int OP, String currentPageName) {
        this.context = context;
        this.OP = OP;
        this.currentPageName = currentPageName;
        BrokerPageBean brokerPageBean = parsePageInfo(OP);
        if (brokerPageBean != null) {
            deal(brokerPageBean);
        }
    }

    private BrokerPageBean parsePageInfo(int OP) {
        BrokerPageBean bean = null;
        try {
            // Every newline and space in the file is stripped before parsing, including spaces
            // inside string values.
            String s = FileUtils.readAssertsFile(context, "brokerpage.json")
                                .replaceAll("\n", "").replaceAll(" ", "");
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                int op_temp = object.getInt("op");
                // Only the first entry whose op equals the code is used. The keys class, type and
                // checkLogin are read with throwing getters. If one is absent, the JSONException
                // lands in the catch below, and the bean already created is returned with its
                // later fields unset.
                if (op_temp == OP) {
                    bean = new BrokerPageBean();
                    bean.op = op_temp;
                    bean.clazz = object.getString("class");
                    bean.type = object.getInt("type");
                    bean.checkLogin = object.getBoolean("checkLogin");
                    bean.page = (object.has("page")) ? object.getString("page") : "";
                    bean.webPageInfo = (object.has("webPageInfo")) ? object.getJSONObject("webPageInfo") : null;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * The class must load even for type 3 entries, because a null class skips everything below.
     */
    private void deal(BrokerPageBean pageBean) {

        Class clazz = getClass(pageBean.clazz);
        if (clazz != null) {
            if (pageBean.checkLogin && !BrokerApplication.IS_LOGIN) {
                Intent login = new Intent(context, LoginActivity.class);
                context.startActivity(login);
            } else {
                switch (pageBean.type) {
                    case 1:
                        Intent intent = new Intent(context, clazz);
                        context.startActivity(intent);
                        break;
                    case 3:
                        if (pageBean.webPageInfo != null) {
                            // JsonUtil.getInt gives -1 for a missing urlType, so only an explicit
                            // 1 goes through the server request.
                            if (JsonUtil.getInt(pageBean.webPageInfo, "urlType") == 1) {
                                sendRequest(pageBean);
                            } else {
                                String url = JsonUtil.getValue(pageBean.webPageInfo, "url");
                                // A URL without a scheme separator, such as "index.html", is
                                // treated as an asset name and resolved through
                                // FileUtils.getAssetsFileName before use.
                                if (!TextUtils.isEmpty(url) && !url.contains("://")) {
                                    url = FileUtils.getAssetsFileName(url);
                                }
                                if (!TextUtils.isEmpty(url)){
                                    jump2Webview(pageBean.page, url, JsonUtil.getValue(pageBean.webPageInfo, "title"));
                                }
                            }
                        }
                        break;
                }
            }
        }

    }

    /**
     * Sends the configured URL as the back parameter to user/signOn. The reply's top-level url is
     * preferred, else data.url; an empty result or a failed request opens nothing.
     */
    public void sendRequest(final BrokerPageBean pageBean){

        final String url = JsonUtil.getValue(pageBean.webPageInfo, "url");
        new BrokerJsonRequest(context).setUrl("user/signOn").addParams("back", url).setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSucceed(String string) {
                try {
                    JSONObject json = new JSONObject(string);
                    if (json != null) {
                        String url = "";
                        if(json.has("url")){
                            url = JsonUtil.getValue(json, "url");
                        }else{
                            url = JsonUtil.getValue(JsonUtil.getObject(json, "data"), "url");
                        }
                        if(!TextUtils.isEmpty(url)){
                            jump2Webview(pageBean.page,url, JsonUtil.getValue(pageBean.webPageInfo,"title"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errorCode) {

            }
        }).request();
    }

    /**
     * This takes a String, so the no-argument getClass() inside is still Object's, and its runtime
     * class's loader is used. Entries name classes relative to cn.zalsazo.maibaoxian, so
     * "web.WebActivity" loads cn.zalsazo.maibaoxian.web.WebActivity; a missing class is logged and
     * yields null.
     */
    private Class getClass(String clazz) {
        Class c = null;
        try {
            c = getClass().getClassLoader().loadClass("cn.zalsazo.maibaoxian." + clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("BrokerPageDealUtil", clazz + "不存在");
        }
        return c;
    }

    /**
     * page travels as flag_page, the action bar stays visible, and checkHijack is set to true for
     * WebActivity to read.
     */
    public void jump2Webview(String page,String url, String title){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("flag_page", page);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("hideActionBar", false);
        intent.putExtra("autoShowDialog", false);
        intent.putExtra("checkHijack", true);
        context.startActivity(intent);
    }
}
