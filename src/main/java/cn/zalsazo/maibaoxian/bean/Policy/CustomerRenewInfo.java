package cn.zalsazo.maibaoxian.bean.Policy;

import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户续保信息
 */

public class CustomerRenewInfo {
    //定义了提醒的时间间隔数组(以day为单位)
    public static final Integer[] kDaySteps = {1, 3, 15};
    //定义时间间隔的提示语
    public static final String[] kDayTips = {"一天内", "三天内", "十五天内"};

    public List<RenewInfo> renews;
    public String updateDate;

    public CustomerRenewInfo() {
        renews = new ArrayList<>();
    }

    public int getListSize() {
        int count = 0;
        int maxInterval = kDaySteps[kDaySteps.length - 1];
        int today = (int) (new Date().getTime() / 86400 / 1000);
        for (RenewInfo renew : renews) {
            int day = (int) (renew.payTime / 86400);
            if (day - today + 1 <= maxInterval) {
                ++count;
            }
        }
        return count;
    }

    //解析json，并缓存
    public static CustomerRenewInfo parseAndSave(String json, String aid, String uid) {
        CustomerRenewInfo info = new CustomerRenewInfo();
        try {
            Gson gson = new Gson();
            JSONObject response_json = new JSONObject(json);
            JSONArray json_data = response_json.getJSONArray("data");
            for (int i = 0; i < json_data.length(); i++) {
                JSONObject item = json_data.getJSONObject(i);
                RenewInfo renew = gson.fromJson(item.toString(), RenewInfo.class);
                info.renews.add(renew);
            }

            //保存缓存
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            info.updateDate = dateFormat.format(new Date());
            LruCacheHelper.getInstance().save("customer_renews" + aid + uid, gson.toJson(info));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
