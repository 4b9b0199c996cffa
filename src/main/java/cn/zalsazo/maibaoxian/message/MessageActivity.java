/*
 * Shows the message center list for the current push alias, loading the cached message JSON into a
 * MessageBean and handing its data list, plus a parallel boolean selection array, to
 * MessageListAdapter. Tapping a message either opens a native page through BrokerPageDealUtil
 * using its numeric op, or asks the server for a URL and opens it in WebActivity; unread messages
 * are then marked read. An edit mode slides in a bottom bar with select-all and batch delete, and
 * single deletes come from the adapter's swipe row. Each successful read or delete rewrites the
 * cached JSON under "message" + alias and, if that write succeeds, stores the server's returned
 * version under the same key. Later requests send that version back, and mCheckArr must always
 * hold one slot per entry in mMessageBean.data.
 */
package cn.zalsazo.maibaoxian.message;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.MessageBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.BrokerPageDealUtil;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.CheckVersion;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.version.interfaces.OnCheckCallback;
import cn.zalsazo.maibaoxian.view.CommonDialogView;
import cn.zalsazo.maibaoxian.view.searchview.CommonSearchPopWindow;
import cn.zalsazo.maibaoxian.web.WebActivity;

import com.google.gson.Gson;
import com.roamer.slidelistview.SlideListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心LIST
 */
public class MessageActivity extends BaseActivity implements OnCheckCallback, MessageListAdapter.OnItemClickListener {
    /**
     * Search bar that opens mSearchView as a popup anchored to itself when clicked.
     */
    private LinearLayout mSearchLayout;
    private MessageSearchView mSearchView;

    private SlideListView mListView;

    /**
     * Holds the select-all box and the delete icon. showAnimation moves its height between 0 and
     * 45dp, and onInitData starts it collapsed at 0.
     */
    private RelativeLayout mBottomLayout;

    private CheckBox mSelectAllCb;
    private ImageView mDeleteIv;
    private MessageListAdapter mAdapter;

    /**
     * True while edit mode is on. The header right text switches it through editMessage and
     * cancelEdit.
     */
    private boolean mIsEdit = false;
    /**
     * Selection flags indexed like the adapter's sorted list. The same array instance is handed to
     * the adapter, whose row checkboxes write into it, so a new array is built whenever the list
     * size changes.
     */
    private boolean[] mCheckArr;

    /**
     * Whole cached message list for the current alias. Its data list is the same list object the
     * adapter displays and sorts.
     */
    private MessageBean mMessageBean;

    public static final String QUERY_MSG = " https://p.insurer.example/index.php?c=Broker&a=queryMsg";
    private static final String OPEN_MSGURL = " https://broker.insurer.example/Util/openMsgUrl";

    /**
     * Endpoint for message actions: readMessage sends act_type 1 and both delete paths send
     * act_type 2.
     */
    private static final String READ_MSG = "https://p.insurer.example/index.php?c=Broker&a=actMsg";

    private Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }

    @Override
    public void onInitViews() {
        mListView = (SlideListView) findViewById(R.id.message_lv);
        mBottomLayout = (RelativeLayout) findViewById(R.id.message_bottom_layout);
        mSelectAllCb = (CheckBox) findViewById(R.id.message_select_all_cb);
        mDeleteIv = (ImageView) findViewById(R.id.message_delete_iv);
        // The list shows this view automatically whenever the adapter reports zero items.
        mListView.setEmptyView(findViewById(R.id.message_empty_view));

        mSearchLayout = (LinearLayout) findViewById(R.id.layout_search);
    }

    @Override
    public void onInitListeners() {
        mDeleteIv.setOnClickListener(this);
        mSelectAllCb.setOnClickListener(this);
        mSearchLayout.setOnClickListener(this);
        mSearchView = new MessageSearchView(this);
        // Handles a tapped search result the same way as a list tap. It then moves the message to
        // the front of the search history that is cached under the search view's history key.
        mSearchView.setOnSearchItemClickListener(new CommonSearchPopWindow.OnSearchItemCLickListener() {
            @Override
            public void onSearchItemClick(Object item) {
                MessageBean.Message message = (MessageBean.Message) item;
                // A non-empty op other than "0" selects a native page, and parseInt throws if op
                // is not numeric. Otherwise the message's URL is resolved on the server.
                if (!TextUtils.isEmpty(message.op) && !"0".equals(message.op)) {
                    int op = Integer.parseInt(message.op);
                    new BrokerPageDealUtil(MessageActivity.this, op, "MessageActivity");
                } else {
                    openMsgUrl(message);
                }
                //将点击的消息移到搜索历史首位并存储
                String result = LruCacheHelper.getInstance().get(mSearchView.getHistoryKey());
                // Gson returns null for a null or empty string, so a first search with no saved
                // history starts from a new MessageBean.
                MessageBean messageBean = mGson.fromJson(result, MessageBean.class);
                if (messageBean == null)
                    messageBean = new MessageBean();
                // Removing an equal entry before inserting at index 0 keeps each message once in
                // the history, with the most recent tap first.
                if (messageBean.data.contains(message))
                    messageBean.data.remove(message);
                messageBean.data.add(0, message);
                String save = mGson.toJson(messageBean);
                LruCacheHelper.getInstance().save(mSearchView.getHistoryKey(), save);
                mSearchView.getHistoryData();
                if (!message.isRead())
                    readMessage(message);
            }

        });

    }

    @Override
    public void onInitData() {

        setTitle("消息中心");

        setRightText("编辑", this);
        setViewInvisible(mRightTv);
        mGson = new Gson();
        // onCheckVersionSucceed later re-parses whatever message JSON this callback delivers.
        CheckVersion.getInstance().getCheckMessage().setOnCheckCallback(this);
        mAdapter = new MessageListAdapter(this);
        mAdapter.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        // A height of 0 keeps the edit bar hidden until editMessage animates it open.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        mBottomLayout.setLayoutParams(params);
        String content = LruCacheHelper.getInstance().get("message" + PushManager.getManager().getCurrentAlias());
        parseMessage(content);
    }

    /**
     * Replaces the displayed list from a JSON string. Empty input, or JSON that Gson turns into
     * null, gives an empty MessageBean. A fresh all-false array sized to the list goes to the
     * adapter with it, so any selection is dropped. The edit button is shown only when the list
     * has items.
     */
    private void parseMessage(String content) {
        int size = 0;
        if (TextUtils.isEmpty(content))
            mMessageBean = new MessageBean();
        else
            mMessageBean = mGson.fromJson(content, MessageBean.class);
        if (mMessageBean == null)
            mMessageBean = new MessageBean();
        size = mMessageBean.data.size();
        mCheckArr = new boolean[size];
        mAdapter.setData(mMessageBean.data, mCheckArr);
        if (mMessageBean != null && mMessageBean.data.size() > 0) {
            setViewVisibility(mRightTv);
        } else {
            setViewInvisible(mRightTv);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_search://弹出搜索查询页面
                mSearchView.show(mSearchLayout);
                break;
            case R.id.message_select_all_cb:
                // The box has already toggled by the time the click arrives, so its new state is
                // copied to every flag. For example, checking it with three messages gives flags
                // [true, true, true].
                boolean isChecked = mSelectAllCb.isChecked();
                for (int i = 0; i < mCheckArr.length; i++) {
                    mCheckArr[i] = isChecked;
                }
                mAdapter.notifyDataSetChanged();
                break;
            // The batch delete runs only after the user confirms in the dialog; cancelling leaves
            // the selection and edit mode as they are.
            case R.id.message_delete_iv: {
                final CommonDialogView tipsDialog = new CommonDialogView(MessageActivity.this);
                tipsDialog.setCallback(new CommonDialogView.OnCallback() {
                    @Override
                    public void onDone() {
                        deleteMessage();
                        tipsDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                tipsDialog.show();
                tipsDialog.setContentText("是否确认删除该消息");
                break;
            }
            // The header right text switches between entering and leaving edit mode.
            case R.id.header_right_text:
                if (mIsEdit)
                    cancelEdit();
                else
                    editMessage();
                break;
            default:
                break;
        }
    }

    /**
     * Collects the checked messages by index, because mCheckArr lines up with adapter positions.
     * With flags [true, false, true], items 0 and 2 are sent as act_type 2 entries together with
     * the alias and the stored version. On success they are removed from mMessageBean.data, the
     * cache is saved, the selection array is rebuilt and edit mode ends. On failure nothing
     * changes and the selection stays.
     */
    private void deleteMessage() {
        final List<MessageBean.Message> messageList = new ArrayList<>();
        for (int i = 0; i < mCheckArr.length; i++) {
            if (mCheckArr[i]) {
                MessageBean.Message message = (MessageBean.Message) mAdapter.getItem(i);
                messageList.add(message);
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("alias", CacheUtils.getString("current_alias"));
        params.put("version", CacheUtils.getPeronalStr("message" + PushManager.getManager().getCurrentAlias()));
        JSONArray jsonArray = parseDeleteMsgInfo(messageList);
        params.put("data", jsonArray);
        new BrokerJsonRequest(MessageActivity.this)
                .setUrl(READ_MSG)
                .setParams(params)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String result) {
                        // The response is parsed only to read its new version.
                        MessageBean messageBean = mGson.fromJson(result, MessageBean.class);
                        for (MessageBean.Message message :
                                messageList) {
                            mMessageBean.data.remove(message);
                        }
                        String save = mGson.toJson(mMessageBean);
                        boolean saveResult = LruCacheHelper.getInstance().save("message" + PushManager.getManager().getCurrentAlias(), save);
                        // The version is recorded only when the cache write succeeded, so the
                        // stored version always belongs to a list that was actually saved.
                        if (saveResult)
                            CacheUtils.putPersonalStr("message" + PushManager.getManager().getCurrentAlias(), messageBean.version);
                        // 选中状态数组需与剩余消息数量保持一致
                        mCheckArr = new boolean[mMessageBean.data.size()];
                        mAdapter.setData(mMessageBean.data, mCheckArr);
                        mAdapter.notifyDataSetChanged();
                        cancelEdit();
                        // The edit button is hidden again once the last message is gone.
                        if (mMessageBean != null && mMessageBean.data.size() > 0) {
                            setViewVisibility(mRightTv);
                        } else {
                            setViewInvisible(mRightTv);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                    }
                })
                .request();
    }

    /**
     * Deletes one message chosen from the adapter's swipe row, sending a single act_type 2 entry
     * in the same request shape as deleteMessage. Unlike the batch delete, it leaves edit mode
     * unchanged, but it still rebuilds the selection array for the smaller list.
     */
    public void deleteItemMessage(final MessageBean.Message message) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("alias", CacheUtils.getString("current_alias"));
        params.put("version", CacheUtils.getPeronalStr("message" + PushManager.getManager().getCurrentAlias()));

        Map<String, Object> msgInfo = new HashMap<>();
        msgInfo.put("act_type", 2);
        msgInfo.put("msg_type", Utils.parseInteger(message.msg_type));
        msgInfo.put("msg_id", Utils.parseInteger(message.msg_id));
        JSONObject object = new JSONObject(msgInfo);

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(object);
        params.put("data", jsonArray);
        new BrokerJsonRequest(MessageActivity.this)
                .setUrl(READ_MSG)
                .setParams(params)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String result) {
                        MessageBean messageBean = mGson.fromJson(result, MessageBean.class);
                        mMessageBean.data.remove(message);
                        String save = mGson.toJson(mMessageBean);
                        boolean saveResult = LruCacheHelper.getInstance().save("message" + PushManager.getManager().getCurrentAlias(), save);
                        if (saveResult)
                            CacheUtils.putPersonalStr("message" + PushManager.getManager().getCurrentAlias(), messageBean.version);
                        // 选中状态数组需与剩余消息数量保持一致
                        mCheckArr = new boolean[mMessageBean.data.size()];
                        mAdapter.setData(mMessageBean.data, mCheckArr);
                        mAdapter.notifyDataSetChanged();
                        if (mMessageBean != null && mMessageBean.data.size() > 0) {
                            setViewVisibility(mRightTv);
                        } else {
                            setViewInvisible(mRightTv);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                    }
                })
                .request();
    }

    /**
     * Marks one message read on the server with act_type 1. On success it updates the message and
     * its copy in the list, saves the cache and redraws the rows. On failure the message stays
     * unread locally.
     */
    private void readMessage(final MessageBean.Message message) {
        Map<String, Object> params = new HashMap<>();
        params.put("alias", CacheUtils.getString("current_alias"));
        params.put("version", CacheUtils.getPeronalStr("message" + PushManager.getManager().getCurrentAlias()));

        Map<String, Object> msgInfo = new HashMap<>();
        msgInfo.put("act_type", 1);
        msgInfo.put("msg_type", Utils.parseInteger(message.msg_type));
        msgInfo.put("msg_id", Utils.parseInteger(message.msg_id));
        JSONObject object = new JSONObject(msgInfo);

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(object);
        params.put("data", jsonArray);
        new BrokerJsonRequest(null)
                .setUrl(READ_MSG)
                .setParams(params)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String result) {
                        MessageBean messageBean = mGson.fromJson(result, MessageBean.class);
                        // Marks the list's entry too (a search result is another copy of it), so both
                        // the list row and the cached JSON below show it as read.
                        message.act_type = "1";
                        int index = mMessageBean.data.indexOf(message);
                        if (index >= 0)
                            mMessageBean.data.get(index).act_type = "1";
                        // The new version goes into the cached JSON itself, as well as into
                        // CacheUtils below.
                        mMessageBean.version = messageBean.version;
                        String save = mGson.toJson(mMessageBean);
                        boolean saveResult = LruCacheHelper.getInstance().save("message" + PushManager.getManager().getCurrentAlias(), save);
                        if (saveResult)
                            CacheUtils.putPersonalStr("message" + PushManager.getManager().getCurrentAlias(), messageBean.version);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                    }
                })
                .request();

    }

    /**
     * Asks the server to resolve the message's target, sending its type, its id and its own url,
     * then opens the result in WebActivity. An empty response opens nothing.
     */
    public void openMsgUrl(MessageBean.Message message) {
        new BrokerJsonRequest(this)
                .setUrl(OPEN_MSGURL)
                .addParams("msgType", Utils.parseInteger(message.msg_type))
                .addParams("msgId", Utils.parseInteger(message.msg_id))
                .addParams("url", message.url)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            String url = "";
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // The URL may come at the top level or under "data". If parsing
                                // fails, nothing is opened and a message is shown.
                                if (jsonObject.has("url")) {
                                    url = jsonObject.getString("url");
                                } else if (jsonObject.has("data")) {
                                    JSONObject dataJson = jsonObject.getJSONObject("data");
                                    // If neither "url" nor "data" is present, url stays empty and
                                    // WebActivity is still started with it.
                                    if (dataJson != null) {
                                        url = dataJson.getString("url");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                t("无法获取入口");
                                return;
                            }
                            Intent intent = new Intent(MessageActivity.this, WebActivity.class);
                            intent.putExtra("hideActionBar", false);
                            intent.putExtra("title", "消息详情");
                            intent.putExtra("url", url);
                            intent.putExtra("checkHijack", true);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Only codes 10001 and 10002 show a message through t; other failures pass
                        // silently.
                        switch (errorCode) {
                            case 10001:
                                t("发送用户不存在");
                                break;
                            case 10002:
                                t("用户不存在");
                                break;
                        }
                    }
                })
                .request();
    }

    /**
     * Builds one act_type 2 object per message in list order, with msg_type and msg_id converted
     * by Utils.parseInteger. An empty list gives an empty array.
     */
    private JSONArray parseDeleteMsgInfo(List<MessageBean.Message> messageList) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0, length = messageList.size(); i < length; i++) {
            MessageBean.Message message = messageList.get(i);
            Map<String, Object> msgInfo = new HashMap<>();
            msgInfo.put("act_type", 2);
            msgInfo.put("msg_type", Utils.parseInteger(message.msg_type));
            msgInfo.put("msg_id", Utils.parseInteger(message.msg_id));
            JSONObject object = new JSONObject(msgInfo);
            jsonArray.put(object);
        }
        return jsonArray;
    }

    /**
     * Leaves edit mode: clears the select-all box and every flag, hides the row checkboxes through
     * the adapter and collapses the bar. The flags are cleared in place so the adapter keeps
     * sharing the same array.
     */
    private void cancelEdit() {
        mIsEdit = false;
        mRightTv.setText("编辑");
        mSelectAllCb.setChecked(false);
        for (int i = 0; i < mCheckArr.length; i++) {
            mCheckArr[i] = false;
        }
        mAdapter.setEditable(mIsEdit);
        showAnimation(mBottomLayout, false);
    }

    /**
     * Enters edit mode and shows the row checkboxes. Existing flags are kept, and they are all
     * false after cancelEdit or a rebuild.
     */
    private void editMessage() {
        mIsEdit = true;
        mRightTv.setText("取消");
        mAdapter.setEditable(mIsEdit);
        showAnimation(mBottomLayout, true);
    }

    /**
     * Animates the bar height over 150 ms, from 0 to 45dp when showing, or from 45dp down to 0
     * when hiding by mirroring the animated value. At a density of 2, totalHeight is 90 px, so an
     * animated value of 30 gives a height of 30 when showing and 60 when hiding.
     */
    private void showAnimation(final RelativeLayout layout, final boolean isShow) {
        final int totalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, totalHeight);
        valueAnimator.setDuration(150);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ofInt produces Integer values, which are read back through their string form.
                int height = Utils.String2Int(valueAnimator.getAnimatedValue().toString());
                if (!isShow)
                    height = totalHeight - height;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                layout.setLayoutParams(params);
            }
        });
        valueAnimator.start();
    }

    @Override
    public void onCheckVersionSucceed(String result) {//检测消息是否有更新
        // The result is treated as a full message JSON, so it replaces the list and resets any
        // selection.
        parseMessage(result);
    }

    @Override
    public void onCheckVersionFailed(int errorCode) {

    }

    /**
     * The position indexes the adapter's sorted list. The click is routed the same way as a search
     * result click: op first, server URL otherwise, then mark as read.
     */
    @Override
    public void onItemClick(int position) {
        MessageBean.Message message = (MessageBean.Message) mAdapter.getItem(position);
        if (!TextUtils.isEmpty(message.op) && !"0".equals(message.op)) {
            int op = Integer.parseInt(message.op);
            new BrokerPageDealUtil(this, op, "MessageActivity");
        } else {
            openMsgUrl(message);
        }
        if (!message.isRead())
            readMessage(message);
    }

    /**
     * Records the row's flag, then keeps the select-all box in sync: it is checked only when every
     * flag is true. For example, flags [true, true, false] uncheck it. The box is set only when
     * its state differs.
     */
    @Override
    public void checkItem(int position, boolean isChecked) {
        mCheckArr[position] = isChecked;
        boolean needSelectAll = true;
        for (boolean check : mCheckArr) {
            if (!check) {
                needSelectAll = false;
                break;
            }
        }
        if (needSelectAll) {
            if (!mSelectAllCb.isChecked())
                mSelectAllCb.setChecked(true);
        } else {
            if (mSelectAllCb.isChecked())
                mSelectAllCb.setChecked(false);
        }
    }

    /**
     * Called after the user confirms the adapter's swipe-delete dialog.
     */
    @Override
    public void onItemDelete(MessageBean.Message message) {
        deleteItemMessage(message);
    }
}
