/*
 * Provides a search popup over the push messages cached as JSON for the current push alias. Items
 * match when their title contains the typed key. Search history is stored separately under a key
 * tied to the same alias. initSearchData builds the shared Gson instance, which getHistoryData and
 * the history delete button reuse, so it has to run before them. Each history row's delete button
 * removes that entry, saves the list back to the cache and redraws it. The hot-search area is
 * hidden and never filled.
 */
package cn.zalsazo.maibaoxian.message;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.MessageBean;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.searchview.CommonAdapter;
import cn.zalsazo.maibaoxian.view.searchview.CommonSearchPopWindow;
import cn.zalsazo.maibaoxian.view.searchview.CommonViewHolder;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageSearchView extends CommonSearchPopWindow<MessageBean.Message> {

    private MessageBean mMessageBean;
    private MessageBean mHistoryMessageBean;
    private Gson mGson;


    public MessageSearchView(Activity activty) {
        super(activty);
        // Runs right after the superclass constructor, so mHotSearchLayout must already exist by
        // then; it is hidden for good here.
        initHotSearchLayout();
    }

    @Override
    public void onInitViews() {
        super.onInitViews();

    }

    @Override
    public void onInitData() {
        super.onInitData();

        Drawable drawable = mView.getResources().getDrawable(R.mipmap.img_nodata);
        searchNoneTv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        // Replaces the base class's empty-result view with the no-data image above the text and a
        // message-specific hint.
        searchNoneTv.setText("未搜索到您要找的消息");
    }

    /**
     * 根据输入的key判断消息标题是否匹配
     */
    @Override
    protected boolean isMatcher(MessageBean.Message item, String inputKey) {
        // The match is case-sensitive. An empty key matches every title, because
        // String.contains("") is true.
        return item.title.contains(inputKey);
    }

    /**
     * 初始化搜索数据
     */
    @Override
    public List<MessageBean.Message> initSearchData() {
        mGson = new Gson();
        // The cache key joins "message" with the current alias, so each alias sees only its own
        // message list.
        String result = LruCacheHelper.getInstance().get("message"+PushManager.getManager().getCurrentAlias());
        if (TextUtils.isEmpty(result)) {
            mMessageBean = new MessageBean();
        } else {
            mMessageBean = mGson.fromJson(result, MessageBean.class);
        }
        // Gson's fromJson returns null for a JSON null literal, so an empty bean is used in that
        // case too.
        if (mMessageBean == null) {
            mMessageBean = new MessageBean();
        }

        return mMessageBean.data;
    }

    /**
     * 获得缓存的历史搜索
     */
    @Override
    public List<MessageBean.Message> getHistoryData() {
        String result = LruCacheHelper.getInstance().get(getHistoryKey());
        if (TextUtils.isEmpty(result)) {
            mHistoryMessageBean = new MessageBean();
        } else {
            // This reuses mGson from initSearchData; an empty cache entry yields an empty bean
            // without touching Gson.
            mHistoryMessageBean = mGson.fromJson(result, MessageBean.class);
        }

        return mHistoryMessageBean.data;
    }


    /**
     * 将子ListView的 Adapter 通过 getSearchAdapter() 暴露出去
     */
    @Override
    protected CommonAdapter getSearchAdapter() {
        return new CommonAdapter<MessageBean.Message>(mActivty) {
            @Override
            public void convert(CommonViewHolder holder, final MessageBean.Message response) {
                holder.setText(R.id.message_item_title_tv, response.title);

                // add_time holds seconds, which are scaled to milliseconds for Date. For example,
                // "90" gives 90000 ms. The result is shown as month-day and hour:minute in the
                // device's time zone.
                SimpleDateFormat mSimpleDateFormate = new SimpleDateFormat("MM-dd HH:mm");
				long time = Utils.parseLong(response.add_time);
                holder.setText(R.id.message_item_date_tv, mSimpleDateFormate.format(new Date(time * 1000)));
                // Read messages get the grey title and a hidden unread dot. INVISIBLE keeps the
                // dot's space in the layout, so read and unread rows line up alike.
                if (response.isRead()) {
                    holder.setTextColor(R.id.message_item_title_tv, R.color.color_999);
                    holder.setVisibility(R.id.img_message_unread, View.INVISIBLE);
                } else {
                    holder.setTextColor(R.id.message_item_title_tv, R.color.color_333);
                    holder.setVisibility(R.id.img_message_unread, View.VISIBLE);
                }
            }

            @Override
            public int getLayoutId() {
                return R.layout.message_item;
            }
        };
    }


    /**
     * 不使用热点搜索
     */
    @Override
    protected void initHotSearch() {

    }

    /**
     * 隐藏热点搜索的layout
     */
    @Override
    protected void initHotSearchLayout() {
        mHotSearchLayout.setVisibility(View.GONE);
    }

    /**
     * 将子ListView的 Adapter 通过 getHistoryAdapter() 暴露出去
     */
    @Override
    protected CommonAdapter getHistoryAdapter() {
        return new CommonAdapter(mActivty) {
            public void convert(CommonViewHolder holder, Object item) {
				// The adapter is raw, so each item is cast back to a message. A blank title leaves
				// the recycled row's previous text in place.
				final MessageBean.Message message = (MessageBean.Message) item;
                if (!TextUtils.isEmpty(message.title)) {
                    holder.setText(R.id.tv_history, message.title);
                }

                holder.setOnClick(R.id.img_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remove drops the first entry that equals the clicked message. The whole
                        // history bean is then serialized and saved under the same key, and the
                        // list is redrawn from the updated data.
                        if (mHistoryMessageBean.data.contains(message)) {
                            mHistoryMessageBean.data.remove(message);
                        }
                        String result = mGson.toJson(mHistoryMessageBean);
                        LruCacheHelper.getInstance().save(getHistoryKey(), result);
                        showHistoryListData(mHistoryMessageBean.data);
                    }
                });
            }

            public int getLayoutId() {
                return R.layout.item_search_history_layout;
            }
        };
    }

    @Override
    protected String getHistoryKey() {
        // The history key is tied to the alias, so a change of alias after logging in or out gives
        // a separate history.
        return "message_search_history_list" + PushManager.getManager().getCurrentAlias();
    }

}
