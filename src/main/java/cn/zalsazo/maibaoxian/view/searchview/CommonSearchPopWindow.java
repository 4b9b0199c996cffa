/*
 * Full-screen popup search panel; subclasses supply the searchable items, the match rule, both
 * adapters, the history storage key and the hot-search section. The constructor inflates the
 * layout and then runs view lookup, listener setup and data setup in that order, because the later
 * steps use the views found first. Typing filters the data source into the result list, and empty
 * text switches back to history and hot searches. Tapping a history or result item hands it to the
 * registered listener and always closes the popup.
 */
package cn.zalsazo.maibaoxian.view.searchview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.ClearableEditText;
import cn.zalsazo.maibaoxian.view.CustomListView;
import cn.zalsazo.maibaoxian.view.FlowTagLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索框界面
 */
public abstract class CommonSearchPopWindow<T> implements View.OnClickListener {

    public Activity mActivty;
    public ClearableEditText etContent;

    public TextView mTvCancel;

    public TextView mTvSHowAllHistory;

    public ListView mSearchResultList;
    private CommonAdapter mSearchAdapter;

    public LinearLayout mHotSearchLayout, mHistoryLayout;
    public FlowTagLayout mFlowTagLayout;

    public CustomListView mSearchHistoryList;
    private CommonAdapter mHistoryAdapter;

    private Gson mGson;

    private RelativeLayout mEmptyView;

    /**
     * Filled once in onInitData; the rest of the class calls getHistoryData again rather than
     * reading this field.
     */
    protected List<T> mHistoryData;

    private OnSearchItemCLickListener mListener;

    /**
     * Full item list that each query is filtered against; it is reloaded from initSearchData at
     * setup and on every show.
     */
    protected List<T> mDataSource;

    public CommonSearchPopWindow(Activity activity) {
        this.mActivty = activity;

        mView = LayoutInflater.from(mActivty).inflate(R.layout.base_search_popwindow_layout, null);

        // Both dimensions are MATCH_PARENT, so the panel covers the whole window.
        mWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setContentView(mView);

        // Focusable so the edit text inside the popup can take keyboard input.
        mWindow.setFocusable(true);
        mWindow.setBackgroundDrawable(new ColorDrawable());
        mWindow.setAnimationStyle(R.style.ProductSearchPopupWindowStyle);

        // The order matters: listeners need the views, and onInitData needs the result and history
        // lists to attach adapters.
        onInitViews();
        onInitListener();
        onInitData();
    }

    public PopupWindow mWindow;
    public View mView;

    public void onInitViews() {
        etContent = (ClearableEditText) mView.findViewById(R.id.et_content);

        mTvCancel = (TextView) mView.findViewById(R.id.tv_cancel);

        mTvSHowAllHistory = (TextView) mView.findViewById(R.id.tv_history_show_type);

        mSearchResultList = (ListView) mView.findViewById(R.id.search_list);
        mSearchHistoryList = (CustomListView) mView.findViewById(R.id.list_history);

        mHistoryLayout = (LinearLayout) mView.findViewById(R.id.history_layout);
        mHotSearchLayout = (LinearLayout) mView.findViewById(R.id.hot_search_layout);
        mFlowTagLayout = (FlowTagLayout) mView.findViewById(R.id.flow_tag);
        mEmptyView = (RelativeLayout) mView.findViewById(R.id.empty_view);
        searchNoneTv = (TextView) mView.findViewById(R.id.search_none_tv);
    }

    public void onInitListener() {

        mTvCancel.setOnClickListener(this);

        mTvSHowAllHistory.setOnClickListener(this);

        etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On gaining focus, the keyboard is requested 200 ms later from a Timer task. On
                // losing focus, the keyboard is hidden and the text is cleared, which makes the
                // text watcher switch back to the history view.
                if (b) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            AndroidUtils.showInputMethodManager(mActivty, etContent);
                        }
                    }, 200);

                } else {
                    AndroidUtils.hideInputMethodManager(mActivty, etContent);
                    etContent.setText("");
                }
            }
        });

        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event can be null for editor actions, hence the check; send or Enter only
                // hides the keyboard and consumes the event, and other actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    AndroidUtils.hideInputMethodManager(mActivty, etContent);
                    return true;
                }
                return false;
            }
        });


        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every non-empty edit reruns the full filter, so typing "ab" filters once for "a"
                // and again for "ab". Empty text hides the results and empty view and rebuilds the
                // history and hot-search sections.
                if (!TextUtils.isEmpty(editable)) {
                    updateSearchListView(onStartSearch(editable.toString()));
                } else {
                    mSearchResultList.setVisibility(View.GONE);
                    mHistoryLayout.setVisibility(View.VISIBLE);
                    showHistoryListData(getHistoryData());
                    mEmptyView.setVisibility(View.GONE);
                    initHotSearchLayout();
                }
            }
        });

        // 历史记录item的点击事件
        mSearchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (mListener != null) {
                    mListener.onSearchItemClick(mHistoryAdapter.getItem(position));
                }
                // Closes the popup even when no listener is registered.
                dismiss();
            }
        });

        mSearchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mListener != null) {
                    mListener.onSearchItemClick(mSearchAdapter.getItem(i));
                }
                dismiss();
            }
        });

    }

    /**
     * Called each time the query text becomes empty.
     */
    protected abstract void initHotSearchLayout();

    public void onInitData() {
        mGson = new Gson();

        // The data source is loaded before the adapters, and the history adapter is assigned
        // before showHistoryListData, which does nothing while that adapter is null.
        mDataSource = initSearchData();

        mSearchAdapter = getSearchAdapter();
        mSearchResultList.setAdapter(mSearchAdapter);

        mHistoryData = getHistoryData();
        mHistoryAdapter = getHistoryAdapter();
        mSearchHistoryList.setAdapter(mHistoryAdapter);
        showHistoryListData(getHistoryData());
    }

    public void show(View v) {
        // Reloads the data source so items added since the last show can be matched.
        notifySourceChanged();

        // Placed at the origin with no gravity, in the window of the given anchor view.
        mWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        AndroidUtils.showInputMethodManager(mActivty, etContent);
    }

    public void dismiss() {
        AndroidUtils.hideInputMethodManager(mActivty, etContent);
        mWindow.dismiss();
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_history_show_type:
                // The label doubles as state. While it reads "全部搜索记录", a click relabels it
                // "清空搜索记录" and reloads the history. Otherwise the click clears the stored history,
                // restores the first label and hides the button.
                if (TextUtils.equals(mTvSHowAllHistory.getText().toString(), "全部搜索记录")) {
                    mTvSHowAllHistory.setText("清空搜索记录");
                    showHistoryListData(getHistoryData());
                } else {
                    clearData();
                    mTvSHowAllHistory.setText("全部搜索记录");
                    mTvSHowAllHistory.setVisibility(View.GONE);
                    showHistoryListData(getHistoryData());
                }
                break;

        }
    }

    public TextView searchNoneTv;

    /**
     * Linear scan that keeps the source order and returns an empty list when nothing matches;
     * mDataSource must be non-null here.
     */
    private List<T> onStartSearch(String input) {
        List<T> mSearchData = new ArrayList<T>();
        for (T item : mDataSource) {
            if (isMatcher(item, input)) {
                mSearchData.add(item);
            }
        }
        return mSearchData;
    }

    protected abstract boolean isMatcher(T item, String input);

    protected abstract CommonAdapter getSearchAdapter();


    protected abstract String getHistoryKey();

    /**
     * Empties the list returned by getHistoryData, then overwrites the cache entry under
     * getHistoryKey with an empty string.
     */
    private void clearData() {
        getHistoryData().clear();
        LruCacheHelper.getInstance().save(getHistoryKey(), "");
    }


    /**
     * Does nothing until mHistoryAdapter exists. The mode passed to setData follows the button
     * label: 2 while it reads "全部搜索记录", else 1. The button is shown only for more than two
     * entries, so three entries show it and two hide it.
     */
    public void showHistoryListData(List<T> historyData) {
        if (null != mHistoryAdapter) {
            if (mSearchHistoryList == null) {
                mHistoryAdapter = getHistoryAdapter();
                mSearchHistoryList.setAdapter(mHistoryAdapter);
            } else {
                if (TextUtils.equals(mTvSHowAllHistory.getText().toString(), "全部搜索记录")) {
                    mHistoryAdapter.setData(historyData, 2);
                } else {
                    mHistoryAdapter.setData(historyData, 1);
                }
            }
            if (historyData.size() > 2) {
                mTvSHowAllHistory.setVisibility(View.VISIBLE);
            } else {
                mTvSHowAllHistory.setVisibility(View.GONE);
            }
        }
    }

    protected abstract CommonAdapter getHistoryAdapter();

    /**
     * Results show the list and hide the empty view, and no results show the empty view instead.
     * Either way, the hot-search and history sections stay hidden while text is present.
     */
    private void updateSearchListView(List<T> result) {
        if (result.size() > 0) {
            mSearchResultList.setVisibility(View.VISIBLE);
            mSearchAdapter.setData(result, 1);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mSearchResultList.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        mHotSearchLayout.setVisibility(View.GONE);
        mHistoryLayout.setVisibility(View.GONE);
    }

    public void setOnSearchItemClickListener(OnSearchItemCLickListener listener) {
        this.mListener = listener;
    }

    public void notifySourceChanged() {
        mDataSource = initSearchData();
    }

    public abstract List<T> initSearchData();

    /**
     * Called again on each reset, clear and toggle, so it should return the current history each
     * time.
     */
    public abstract List<T> getHistoryData();

    protected abstract void initHotSearch();

    public interface OnSearchItemCLickListener<T> {
        void onSearchItemClick(T data);
    }
}
