/*
 * Keeps a per-alias message list. request() sends the stored version for the current alias.
 * compareMessage() merges the returned changes into the list cached in LruCacheHelper under
 * "message" plus the PushManager alias, then saves the merged list and its version.
 * getLocalVersion() resets the version to "0" when that list is missing. checkMessageVersion()
 * calls request() directly, bypassing the comparison in startCheck().
 */
package cn.zalsazo.maibaoxian.version.module;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.bean.MessageBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.message.PushManager;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CheckMessage extends CheckBase {


    /**
     * Each returned message carries act_type: 2 removes it, 1 removes and re-appends it, and 0
     * appends it if absent; matching uses the element's equals. Example: local [A, B] with server
     * [B type 1, C type 0, A type 2] becomes [A, B], then [A, B, C], then [B, C].
     */
    public static MessageBean compareMessage(MessageBean newest) {
        Gson gson = new Gson();
        List<MessageBean.Message> list = newest.data;
        MessageBean result;
        String local = LruCacheHelper.getInstance().get("message" + PushManager.getManager().getCurrentAlias());
        // With no cached list there is nothing to delete from, so type 2 entries are dropped and
        // the server list itself becomes the new cache; this edits newest.data in place.
        if (TextUtils.isEmpty(local)) {
            result = newest;
            if (list != null) {
                for (Iterator<MessageBean.Message> iterator = list.iterator(); iterator.hasNext(); ) {
                    MessageBean.Message message = iterator.next();
                    int type = Utils.parseInteger(message.act_type);
                    switch (type) {
                        case 2:        // 缓存消息数据为空的情况下，删除该消息
                            iterator.remove();
                            break;
                    }
                }
            }
        } else {
            result = gson.fromJson(local, MessageBean.class);
            // The cached list takes the server's version before the merge.
            result.version = newest.version;
            // A cached body without data gets an empty list so the merge can add to it.
            if (result.data == null) {
                result.data = new ArrayList<>();
            }
            List<MessageBean.Message> localList = result.data;
            if (list!=null && list.size()>0){
                for (MessageBean.Message message : list) {
                    int type = Utils.parseInteger(message.act_type);
                    switch (type) {
                        case 2:
                            localList.remove(message);
                            break;
                        case 1:
                            localList.remove(message);
                            localList.add(message);
                            break;
                        case 0:
                            if (!localList.contains(message))
                                localList.add(message);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        String newMessage = gson.toJson(result);
        // The version is written only when this save succeeds.
        boolean isSuccess = LruCacheHelper.getInstance().save("message" + PushManager.getManager().getCurrentAlias(), newMessage);
        if (isSuccess) {
            result.version = newest.version;
            CacheUtils.putPersonalStr("message" + PushManager.getManager().getCurrentAlias(), result.version);
        }
        return result;
    }


    @Override
    public String getLocalVersion() {
        String data = LruCacheHelper.getInstance().get("message" + PushManager.getManager().getCurrentAlias());
        if (TextUtils.isEmpty(data)) {
            CacheUtils.putPersonalStr("message" + PushManager.getManager().getCurrentAlias(), "0");
            return "0";
        } else {
            return CacheUtils.getPeronalStr("message" + PushManager.getManager().getCurrentAlias());
        }
    }

    @Override
    public String getServerVersion() {
        return JUST_CHECK;
    }
    /**
     * 检查消息版本
     */
    public void checkMessageVersion() {
        request();
    }

    @Override
    public void request() {
        // No request is made without a current_alias value in CacheUtils.
        String alias = CacheUtils.getString("current_alias");
        if (!TextUtils.isEmpty(alias)) {
            Map<String, Object> params = new HashMap<>();
            params.put("alias", alias);
            params.put("version", CacheUtils.getPeronalStr("message" + PushManager.getManager().getCurrentAlias()));
            new BrokerJsonRequest(null).setUrl(" http://p.example/index.php?c=Broker&a=queryMsg")
                    .setParams(params)
                    .setListener(new BrokerBaseRequest.OnRequestListener() {
                        @Override
                        public void onSucceed(String string) {
                            v(string);
                            MessageBean tmp = mGson.fromJson(string, MessageBean.class);
                            // The server version is stored before merging, so it is recorded even
                            // if the save inside compareMessage returns false.
                            CacheUtils.putPersonalStr("message" + PushManager.getManager().getCurrentAlias(), tmp.version);
                            MessageBean newMessageBean = compareMessage(tmp);
                            String newJson = mGson.toJson(newMessageBean);
                            // The merged list is saved again here and handed to the callback as
                            // JSON.
                            LruCacheHelper.getInstance().save("message" + PushManager.getManager().getCurrentAlias(), newJson);
                            if (mCheckCallback != null) {
                                mCheckCallback.onCheckVersionSucceed(newJson);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            if (mCheckCallback != null) {
                                mCheckCallback.onCheckVersionFailed(errorCode);
                            }
                        }
                    }).request();
        }
    }

    /**
     * Removes only the first element equal to object, then stops.
     */
    private void listRemove(List list, Object object) {
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            Object item = iterator.next();
            if (item.equals(object)) {
                iterator.remove();
                break;
            }
        }
    }
}
