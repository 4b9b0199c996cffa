/*
 * A search bar with two states. In the hint state a tappable hint row is visible. In the search
 * state an edit text, a result area with a list and a result-count label are visible. Tapping the
 * hint row enters search mode, clearing the text and raising the keyboard. Tapping the cancel view
 * or the result area leaves search mode and hides the keyboard. Each text change asks the listener
 * to search the current keyword and displays the count it returns. The listener, which is
 * optional, is also told about mode changes, and the caller fills the list obtained from
 * getListView().
 */
package cn.zalsazo.maibaoxian.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;

public class SearchLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Read from the layout attribute in the constructor and used both for the hint row and for the
     * edit text hint. It stays null when the attribute is absent.
     */
    private String mHintStr;
    private TextView mHintTv;
    private TextView mSearchTag;
    private TextView mCancelTv;
    private ClearableEditText mEdittext;
    private RelativeLayout mHintLayout;
    private RelativeLayout mResultLayout;
    private ListView mListView;


    public SearchLayout(Context context) {
        this(context, null);
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchLayout(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        // 加载布局属性
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.SearchLayout);
        // getIndexCount() covers only attributes actually present in the XML, so unset attributes
        // are never visited and keep their defaults.
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                // 接收Hint属性
                case 0:
                    mHintStr = ta.getString(attr);
                    break;

                default:
                    break;
            }
        }

        // Recycle only after every read; the TypedArray must not be used once recycled.
        ta.recycle();

        // Inflating with this layout as root attaches the views as children, so the findViewById
        // calls in initViews() work only after this line. The three init steps must keep this
        // order because the listeners and the data use the views that were found.
        LayoutInflater.from(getContext()).inflate(R.layout.search_layout, this);
        initViews();
        initListeners();
        initData();
    }

    //初始化View：获取View实例
    private void initViews() {
        mHintTv = (TextView) findViewById(R.id.search_layout_hint_tv);
        mSearchTag = (TextView) findViewById(R.id.search_tag);
        mEdittext = (ClearableEditText) findViewById(R.id.search_layout_edittext);
        mCancelTv = (TextView) findViewById(R.id.search_layout_cancel_tv);
        mHintLayout = (RelativeLayout) findViewById(R.id.search_layout_hint_layout);
        mResultLayout = (RelativeLayout) findViewById(R.id.search_layout_result_layout);
        mListView = (ListView) findViewById(R.id.search_layout_result_lv);
    }

    private void initListeners() {
        mHintLayout.setOnClickListener(this);
        mResultLayout.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);

        mEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key is consumed with no extra work, since searching already runs on
                // every text change. Other actions return false and receive the default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        return true;
                }
                return false;
            }

        });

        mEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a listener, typing neither searches nor touches the count label.
                if (mListener != null) {
                    String keyword;
                    // Empty text becomes "" instead of being skipped, so the listener also runs
                    // for an empty keyword. For example, the text is cleared when
                    // enterSearchMode() resets the box.
                    if (TextUtils.isEmpty(s)) {
                        keyword = "";
                    } else {
                        keyword = s.toString();
                    }

                    int count = mListener.doSearch(keyword);
                    // A returned count of 5 gives "共有5个搜索结果". The label becomes visible on the
                    // first search and is hidden again by quiteSearchMode().
                    String tag = String.format("共有%s个搜索结果", count + "");
                    setViewVisibility(mSearchTag);
                    mSearchTag.setText(tag);
                }
            }

        });
    }


    private void initData() {
        mHintTv.setText(mHintStr);
        mEdittext.setHint(mHintStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_layout_hint_layout:
                // Only the hint row enters search mode, while the cancel view and the result area
                // both lead to quiteSearchMode().
                enterSearchMode();
                break;
            case R.id.search_layout_cancel_tv:
            case R.id.search_layout_result_layout:
                quiteSearchMode();
                break;
            default:
                break;
        }
    }

    public void quiteSearchMode() {
        // The guard makes the call do nothing when the hint row is already visible, so
        // quitSearch() fires once per exit. Because the method is public, callers can also leave
        // search mode themselves.
        if (mHintLayout.getVisibility() != View.VISIBLE) {
            setViewVisibility(mHintLayout);
            setViewGone(mResultLayout);
            setViewGone(mSearchTag);
            AndroidUtils.hideInputMethodManager(getContext(), mEdittext);
            if (mListener != null) {
                mListener.quitSearch();
            }
        }
    }

    private void enterSearchMode() {
        // Mirror of the quit guard: entering is a no-op while the hint row is already GONE, so
        // enterSearch() fires once per entry.
        if (mHintLayout.getVisibility() != View.GONE) {
            // The old keyword is cleared before the layouts swap, so the watcher runs a search
            // with "" as search mode opens.
            mEdittext.setText("");
            setViewGone(mHintLayout);
            setViewVisibility(mResultLayout);
            AndroidUtils.showInputMethodManager(getContext(), mEdittext);
            if (mListener != null) {
                mListener.enterSearch();
            }
        }
    }

    private void setViewGone(View view) {
        // Null views are ignored, and visibility is changed only when it differs from the target.
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(GONE);
        }
    }


    private void setViewVisibility(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(VISIBLE);
        }
    }


    public ListView getListView() {
        return mListView;
    }

    public interface OnSearchListener {
        void enterSearch();

        void quitSearch();

        int doSearch(String keyword);
    }

    private OnSearchListener mListener;

    public void setOnSearchListener(OnSearchListener listener) {
        mListener = listener;
    }

}
