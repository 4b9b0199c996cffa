/*
 * Keeps the agent's customers in memory, keyed by Uid, and mirrors them to a JSON cache entry
 * named after the current account id. Server requests add, edit, remove or refresh customers and
 * their policies, and results come back as EventBus events or callbacks. The map loads lazily
 * through getAllCustomers. Add, edit and remove call getAllCustomers before changing the map, then
 * rewrite the cache with saveCustomers. Policies live in separate per-customer cache entries.
 * getCustomer reads the map directly, so the map must already have been loaded.
 */
package cn.zalsazo.maibaoxian.main.consumer;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.bean.Policy.CustomerRenewInfo;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.main.consumer.payment.UpdatePolicyDataEvent;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerManager {
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static CustomerManager instance;

    /**
     * JSON key that stores mUpdateTime next to the "customers" array in the cached customer list.
     */
    private static final String kUpdateTimeKey = "updateTime";

    /**
     * Customers keyed by Uid. The map is null until first loaded, and reset sets it back to null
     * so the next getAllCustomers reads the cache again.
     */
    private HashMap<String, ConsumerBean> mCustomers;
    /**
     * Time of the last successful list download, in seconds since the epoch. It is 0 after reset
     * or when no cache entry has been read yet.
     */
    private long mUpdateTime;
    private Gson mGson;

    public static CustomerManager getInstance() {
        if (instance == null) {
            instance = new CustomerManager();
        }
        return instance;
    }

    private CustomerManager() {
        mGson = new Gson();
    }

    /**
     * The next getAllCustomers call then reloads from the cache key for whatever account id is
     * current at that time.
     */
    public void reset() {
        mUpdateTime = 0;
        mCustomers = null;
    }

    /**
     * The fresh map is created before parsing, so empty or broken input leaves an empty map rather
     * than null. Entries without a Uid are dropped, and for duplicate Uids the later entry wins.
     * An exception partway keeps the entries parsed so far.
     */
    private void loadFromJson(String jsonString) {
        mCustomers = new HashMap<>();

        boolean empty = Utils.isEmpty(jsonString);
        try {
            if (!empty) {
                JSONObject json = new JSONObject(jsonString);
                JSONArray array = json.getJSONArray("customers");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    ConsumerBean customer = mGson.fromJson(object.toString(), ConsumerBean.class);
                    if (!Utils.isEmpty(customer.Uid)) {
                        mCustomers.put(customer.Uid, customer);
                    }
                }
                // This is read after the loop, so a failure while parsing the array leaves the
                // previous mUpdateTime in place.
                mUpdateTime = json.getLong(kUpdateTimeKey);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Writes the map in the same shape that loadFromJson reads: a "customers" array of
     * Gson-serialized beans plus the update time. Any exception, including a null map, silently
     * skips the write.
     */
    private void saveCustomers() {
        try {
            JSONArray array = new JSONArray();
            for (String key : mCustomers.keySet()) {
                ConsumerBean customer = mCustomers.get(key);
                String jsonString = mGson.toJson(customer);
                array.put(new JSONObject(jsonString));
            }
            JSONObject json = new JSONObject();
            json.put("customers", array);
            json.put(kUpdateTimeKey, mUpdateTime);
            // Because the key includes the current account id, each account keeps its own customer
            // list.
            LruCacheHelper.getInstance().save("customers" + CacheUtils.getString("current_aid"), json.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Reads only the cache entry written by updateCustomerPolicy(ConsumerBean, ...) and makes no
     * request. It returns null when nothing has been saved for this customer.
     */
    public ConsumerInsuranceBean getCustomerPolicy(ConsumerBean customer) {
        ConsumerInsuranceBean customerPolicy = null;
        String result = LruCacheHelper.getInstance().get("customer_policy" + CacheUtils.getString("current_aid") + customer.Uid);
        if (!TextUtils.isEmpty(result)) {
            customerPolicy = mGson.fromJson(result,ConsumerInsuranceBean.class);
        }
        return customerPolicy;
    }

    /**
     * Code 1 means the request succeeded, and policy may still be null if parsing failed. -1 means
     * a network error; any other value is the server's error code.
     */
    public interface ICustomerPolicyCallback{
        void onGetCustomerPolicy(int code,  ConsumerInsuranceBean policy);
    }

    /**
     * Asks for one customer's policies by sending its Uid as a one-element array. The response's
     * "data" object is keyed by Uid, and the policies under this customer's Uid are wrapped,
     * cached and passed to the callback.
     */
    public void updateCustomerPolicy(final ConsumerBean customer, final ICustomerPolicyCallback callback) {
        String uid = customer.Uid;
        int[] arr = {Utils.parseInteger(uid)};
        BrokerBaseRequest request = new BrokerJsonRequest() {
            @Override
            protected void networkErrorCallback() {
                super.networkErrorCallback();
                // Network errors report -1 with no policy, which is distinct from the server's own
                // failure codes.
                callback.onGetCustomerPolicy(-1,null);
            }
        };
        request.setUrl("policy/getPolicyInfo")
                .addParams("customers", JsonUtil.toJsonArr(arr))
                .addParams("cAid", CacheUtils.getString("current_aid"));
        request.setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    JSONObject json = data.getJSONObject(customer.Uid);
                    ConsumerInsuranceBean.InsuranceBean policy = mGson.fromJson(json.toString(), ConsumerInsuranceBean.InsuranceBean.class);
                    ConsumerInsuranceBean customerPolicy = new ConsumerInsuranceBean();
                    customerPolicy.insuranceBean = policy;
                    customerPolicy.uid = customer.Uid;
                    String jsonString = mGson.toJson(customerPolicy);
                    // This is the same key that getCustomerPolicy and the single-policy update
                    // read, so those reads see this result.
                    LruCacheHelper.getInstance().save("customer_policy" + CacheUtils.getString("current_aid") + customer.Uid ,jsonString);
                    callback.onGetCustomerPolicy(1, customerPolicy);
                } catch (Exception e) {
                    // A parse failure still reports code 1, so callers must check for a null
                    // policy.
                    callback.onGetCustomerPolicy(1,null);
                }
            }
            @Override
            public void onFailed(int errorCode) {
                callback.onGetCustomerPolicy(errorCode,null);
            }
        }).request();
    }

    /**
     * Refreshes one policy inside a customer's cached policy list, then posts CustomerPolicyEvent.
     * The cache entry must already exist; otherwise bean is null, the resulting exception is
     * swallowed and no event is posted.
     */
    public void updateCustomerPolicy(final String cuid,final String pid){

        Map<String,Object> param = new HashMap<>();
        param.put("Cuid",cuid);
        param.put("ipnId",pid);

        BrokerBaseRequest request = new BrokerJsonRequest(null)
                .setUrl("policy/single").addParams(param);
        request.setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject policyJson = new JSONObject(response).getJSONObject("data");
                    // A data object with fewer than five keys is ignored, leaving the cache
                    // untouched and posting no event.
                    if (policyJson.length() >= 5) {
                        String key = "customer_policy" + CacheUtils.getString("current_aid") + cuid;
                        String allPolicyString = LruCacheHelper.getInstance().get(key);
                        ConsumerInsuranceBean bean = mGson.fromJson(allPolicyString, ConsumerInsuranceBean.class);
                        ConsumerInsuranceBean.InsuranceInfo policy = mGson.fromJson(policyJson.toString(), ConsumerInsuranceBean.InsuranceInfo.class);

                        // Removing and then adding moves the refreshed policy to the end of the
                        // list. If no id matches, the list is unchanged, but the cache is still
                        // rewritten and the event is still posted.
                        for (ConsumerInsuranceBean.InsuranceInfo info : bean.insuranceBean.info) {
                            if (info.id.equals(policy.id)){
                                bean.insuranceBean.info.remove(info);
                                bean.insuranceBean.info.add(policy);
                                // the list was modified, so iteration must stop here
                                break;
                            }
                        }
                        LruCacheHelper.getInstance().save(key,mGson.toJson(bean));
                        EventBus.getDefault().post(new CustomerPolicyEvent(cuid, pid));
                    }

                } catch (Exception e) {

                }
            }
            @Override
            public void onFailed(int errorCode) {

            }
        }).request();
    }

    /**
     * Parsing and caching of the renewal reminder data happen in CustomerRenewInfo.parseAndSave.
     * The event is posted only when that returns a value, and request failures are ignored.
     */
    public void updateCustomerRenew(final String cuid){
        BrokerBaseRequest request = new BrokerJsonRequest(null)
                .setUrl("Remind/policy")
                .addParams("CUid",cuid);

        request.setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSucceed(String response) {
                CustomerRenewInfo info = CustomerRenewInfo.parseAndSave(response, CacheUtils.getString("current_aid"), cuid);
                if (info != null){
                    EventBus.getDefault().post(new UpdatePolicyDataEvent(UpdatePolicyDataEvent.kUpdateRenewMsg));
                }
            }
            @Override
            public void onFailed(int errorCode) {

            }
        }).request();
    }
    /**
     * On the first call the map is loaded from the cache. Each call returns a new list, so
     * changing the list leaves the map alone, though the beans themselves are shared. The order
     * follows HashMap iteration, not insertion.
     */
    public List<ConsumerBean> getAllCustomers() {
        if (mCustomers == null) {
            String jsonString = LruCacheHelper.getInstance().get("customers" + CacheUtils.getString("current_aid"));
            loadFromJson(jsonString);
        }

        List<ConsumerBean> result = new ArrayList<>();
        for (String key : mCustomers.keySet()) {
            ConsumerBean customer = mCustomers.get(key);
            result.add(customer);
        }
        return result;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * This does not load anything. If neither getAllCustomers nor a successful updateCustomers has
     * run since startup or reset, mCustomers is null and this call throws.
     */
    public ConsumerBean getCustomer(String uid) {
        return mCustomers.get(uid);
    }

    /**
     * Downloads the full customer list and replaces both the cache and the map. The server returns
     * an object whose values are customers; its keys are dropped.
     */
    public void updateCustomers() {
        new BrokerJsonRequest() {
            protected void networkErrorCallback() {
                super.networkErrorCallback();
                EventBus.getDefault().post(new CustomerEvent(CustomerEvent.kCustomerUpdate, -1));
            }
        }.setUrl("Customer/getList")
        .setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject data = new JSONObject(result).getJSONObject("data");
                    JSONArray array = new JSONArray();
                    Iterator<String> iter = data.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        array.put(data.get(key));
                    }
                    JSONObject json = new JSONObject();
                    json.put("customers", array);
                    // Milliseconds are divided down to whole seconds, so 12,345,678 ms becomes
                    // 12,345.
                    mUpdateTime = (new Date().getTime()) / 1000;
                    json.put(kUpdateTimeKey, mUpdateTime);
                    String json_string = json.toString();
                    // The cache is written first, and then the same string is parsed back so that
                    // the map and the cache hold identical data.
                    LruCacheHelper.getInstance().save("customers" + CacheUtils.getString("current_aid"), json_string);
                    loadFromJson(json_string);
                } catch (Exception e) {
                }
                // This is outside the try block, so code 1 is posted even when the response could
                // not be parsed.
                EventBus.getDefault().post(new CustomerEvent(CustomerEvent.kCustomerUpdate, 1));
            }
            @Override
            public void onFailed(int errorCode) {
                EventBus.getDefault().post(new CustomerEvent(CustomerEvent.kCustomerUpdate, errorCode));
            }
        }).request();
    }

    /**
     * Deletes a customer on the server. On success it updates the map and cache, then posts
     * kCustomerRemove with 1; otherwise it posts -1 or the server code.
     */
    public void removeCustomer(final ConsumerBean customer) {
        new BrokerJsonRequest() {
            protected void networkErrorCallback() {
                super.networkErrorCallback();
                EventBus.getDefault().post(new CustomerEvent(CustomerEvent.kCustomerRemove, -1));
            }
        }.setUrl("Customer/delCustomer")
        .addParams("Cuid", customer.Uid)
        .setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSucceed(String result) {
                // Customers are removed locally only after the server confirms.
                getAllCustomers();
                // The preceding getAllCustomers call guarantees the map exists after a reset.
                // Without it, saveCustomers would write only what is in memory, or nothing at all.
                // Removing a Uid that is not present does nothing.
                mCustomers.remove(customer.Uid);
                saveCustomers();
                EventBus.getDefault().post(new CustomerEvent(CustomerEvent.kCustomerRemove, 1));
            }
            @Override
            public void onFailed(int errorCode) {
                EventBus.getDefault().post(new CustomerEvent(CustomerEvent.kCustomerRemove, errorCode));
            }
        }).request();
    }

    /**
     * Only the listed fields are sent. The bean stored locally is the one the server returns, with
     * its assigned Uid, not temp.
     */
    public void addCustomer(final ConsumerBean temp) {
        Map<String, Object> params = new HashMap<>();
        params.put("Mobile", temp.Mobile);
        params.put("CName", temp.CName);
        params.put("IDCard", temp.IDCard);
        params.put("City", temp.City);
        params.put("Province", temp.Province);
        params.put("Address", temp.Address);
        params.put("Email", temp.Email);
        params.put("Comment", temp.Comment);
        new BrokerJsonRequest() {
            protected void networkErrorCallback() {
                super.networkErrorCallback();
                EventBus.getDefault().post(new CustomerEvent(CustomerEvent.kCustomerAdd, -1));
            }
        }.setUrl("Customer/add")
        .addParams(params)
        .setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject data = new JSONObject(result).getJSONObject("data");
                    ConsumerBean customer = mGson.fromJson(data.toString(), ConsumerBean.class);
                    if (!Utils.isEmpty(customer.Uid)) {
                        // Loading first makes the save write the full list plus the new customer,
                        // not a list holding only this one.
                        getAllCustomers();
                        mCustomers.put(customer.Uid, customer);
                        saveCustomers();
                    }
                } catch (Exception e) {
                }
                // Code 1 is posted even when the response had no Uid or failed to parse and
                // nothing was stored.
                EventBus.getDefault().post(new CustomerEvent(CustomerEvent.kCustomerAdd, 1));
            }
            @Override
            public void onFailed(int errorCode) {
                EventBus.getDefault().post(new CustomerEvent(CustomerEvent.kCustomerAdd, errorCode));
            }
        }).request();
    }

    /**
     * Adds Cuid to the caller's params map, so the caller sees that change. On success, the fields
     * the server returns overwrite the old bean's fields, and the result is stored under the
     * original Uid.
     */
    public void editCustomer(final ConsumerBean customer, Map<String, Object> params) {
        BrokerBaseRequest request = new BrokerJsonRequest() {
            protected void networkErrorCallback() {
                super.networkErrorCallback();
                EventBus.getDefault().post(new CustomerEvent(CustomerEvent.kCustomerEdit, -1));
            }
        };
        params.put("Cuid", customer.Uid);
        request.setUrl("Customer/editCustomerInfo")
        .addParams(params)
        .setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSucceed(String result) {
                try {
                    String tempJsonString = mGson.toJson(customer);
                    JSONObject object = new JSONObject(tempJsonString);
                    JSONObject edited = new JSONObject(result).getJSONObject("data");
                    Iterator<String> iter = edited.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Fields the server returns replace old ones, and the rest survive. For
                        // example, {CName:"A", City:"X"} merged with {City:"Y"} gives {CName:"A",
                        // City:"Y"}.
                        object.put(key, edited.get(key));
                    }
                    ConsumerBean newCustomer = mGson.fromJson(object.toString(), ConsumerBean.class);
                    getAllCustomers();
                    mCustomers.put(customer.Uid, newCustomer);
                    saveCustomers();
                } catch (Exception e) {

                }
                EventBus.getDefault().post(new CustomerEvent(CustomerEvent.kCustomerEdit, 1));
            }
            @Override
            public void onFailed(int errorCode) {
                EventBus.getDefault().post(new CustomerEvent(CustomerEvent.kCustomerEdit, errorCode));
            }
        }).request();
    }

    /**
     * Code 1 comes with a URL. -1 means a network or parse failure, and any other value is the
     * server's error code with no URL.
     */
    public interface ICustomerGetURLCallback{
        void onGetURL(int code,String url);
    }

    /**
     * Unlike the other requests, this reads "url" from the top level of the response, not from
     * "data". A null callback is allowed and simply receives nothing.
     */
    public void getCustomerURL(String type, Map<String,Object> params,final ICustomerGetURLCallback callback){
        BrokerJsonRequest request = new BrokerJsonRequest(){
            @Override
            protected void networkErrorCallback() {
                super.networkErrorCallback();
                if (callback != null)
                callback.onGetURL(-1,null);
            }
        };
        request.setUrl("user/authCli")
                .addParams("type",type)
                .addParams("extends",params);

        request.setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    String url = data.getString("url");
                    if (callback!=null)
                        callback.onGetURL(1,url);
                    // Returning here means the -1 fallback below runs only when the response lacks
                    // a readable "url".
                    return;
                } catch (Exception e) {

                }
                if (callback!=null)
                    callback.onGetURL(-1,null);
            }

            @Override
            public void onFailed(int errorCode) {
                if (callback != null)
                    callback.onGetURL(errorCode,null);
            }
        }).request();
    }
}
