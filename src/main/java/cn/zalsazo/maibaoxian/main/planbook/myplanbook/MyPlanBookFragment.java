/*
 * Lists the user's plan books grouped by a string key, reading them only from the "planbook" entry
 * of LruCacheHelper and not from the network. PlanBookBean.parsePlanBookMap turns the cached
 * PlanBookBean into a group map. mCheckArr holds one flag per group, indexed like the adapter
 * rows, and is rebuilt each time the map is. In edit mode a bottom bar slides in and rows can be
 * checked. deletePlan sends the plans of the checked groups to the server and, on success, removes
 * them locally and rewrites the cache. A search popup opens a group by name and keeps a history of
 * opened plans in its own cache entry.
 */
package cn.zalsazo.maibaoxian.main.planbook.myplanbook;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.bean.PlanBookBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.searchview.CommonSearchPopWindow;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计划书Fragment
 */
public class MyPlanBookFragment extends BaseFragment implements PlanBookAdapter.OnItemClickListener {

    /**
     * 请求数据地址（计划书列表）
     */
    public static final String PLAN_BOOK = "PlanBook/newMyListApi";

    /**
     * 删除计划书
     */
    private static final String PLAN_BOOK_DELETE = "PlanBook/removeApi";

    /**
     * 计划书数据列表
     */
    private ListView mPlanBookLv;

    /**
     * 搜索的布局
     */
    private LinearLayout mSearLayout;

    /**
     * Created in onInitListeners; its history is stored in the cache under the key returned by
     * getHistoryKey.
     */
    private MyPlanBookSearchView mSearchView;

    /**
     * 数据实体类
     */
    private PlanBookBean mPlanBookBean;

    /**
     * 计划书数据适配器
     */
    private PlanBookAdapter mAdapter;

    /**
     * 当前是否编辑
     */
    private boolean mIsEdit = false;

    /**
     * 计划书数据集合对象
     */
    private Map<String, List<PlanBookBean.Plan>> mPlanBookMap;

    /**
     * 计划书搜索数据集合对象
     */
    private Map<String, List<PlanBookBean.Plan>> mSearchMap;

    /**
     * 底部编辑功能布局
     */
    private RelativeLayout mBottomLayout;

    /**
     * Select-all box; its listener writes the same value into every flag of mCheckArr.
     */
    private CheckBox mSelectAllCb;

    private ImageView mDeleteIv;

    private Gson mGson;

    /**
     * One flag per group. The same array is handed to the adapter by setData, so flags written
     * here show after notifyDataSetChanged. It starts empty, so loops over it do nothing before
     * any data is loaded.
     */
    private boolean[] mCheckArr = new boolean[0];


    /**
     * 加载布局文件
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_my_planbook, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        mPlanBookLv = (ListView) findViewById(R.id.plan_book_list_lv);
        mPlanBookLv.setEmptyView(findViewById(R.id.plan_book_empty_view));
        mSearLayout = (LinearLayout) findViewById(R.id.layout_search);
        mBottomLayout = (RelativeLayout) findViewById(R.id.plan_bottom_layout);
        mSelectAllCb = (CheckBox) findViewById(R.id.plan_select_all_cb);
        mDeleteIv = (ImageView) findViewById(R.id.plan_delete_iv);
    }

    @Override
    public void onInitListeners() {

        // Both clicks are routed to onClick below.
        mSearLayout.setOnClickListener(this);
        mDeleteIv.setOnClickListener(this);

        mSelectAllCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Replaces the state of every row at once, then redraws so each row's check shows
                // the new flag.
                for (int i = 0; i < mCheckArr.length; i++) {
                    mCheckArr[i] = isChecked;
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        mSearchView = new MyPlanBookSearchView(getActivity());
        mSearchView.setOnSearchItemClickListener(new CommonSearchPopWindow.OnSearchItemCLickListener() {
            @Override
            public void onSearchItemClick(Object item) {
                // Search results arrive as plain strings.
                String name = (String) item;
                // Search results are group names that key into mPlanBookMap. The first plan of the
                // group supplies the client name. A history entry whose plans are all gone has no
                // group and opens nothing.
                List<PlanBookBean.Plan> mPlanList = mPlanBookMap.get(name);
                if (mPlanList == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), UserPlanBookActivity.class);
                intent.putExtra("planList", (Serializable) mPlanList);
                intent.putExtra("planUserName", mPlanList.get(0).cli_name);
                startActivity(intent);

                // Records the opened plans in the search history: read the history bean, move
                // these plans to its end, save it, and reload the popup.
                String result = LruCacheHelper.getInstance().get(mSearchView.getHistoryKey());
                PlanBookBean planBookBean = mGson.fromJson(result, PlanBookBean.class);
                if (planBookBean == null) {
                    planBookBean = new PlanBookBean();
                }

                // removeAll followed by addAll puts the opened plans at the end of the history
                // list; whether old entries are matched depends on how Plan compares for equality.
                planBookBean.data.removeAll(mPlanList);
                planBookBean.data.addAll(mPlanList);

                result = mGson.toJson(planBookBean);
                LruCacheHelper.getInstance().save(mSearchView.getHistoryKey(), result);
                mSearchView.getHistoryData();

            }
        });


    }

    @Override
    public void onInitData() {
        mGson = new Gson();
        // The bottom bar starts at height 0, hidden; showAnimation grows it to 45dp when editing
        // starts.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        mBottomLayout.setLayoutParams(params);
        mAdapter = new PlanBookAdapter(getActivity());
        mAdapter.setOnItemClickListener(this);
        mSearchMap = new HashMap<>();
        mPlanBookLv.setAdapter(mAdapter);

        // With nothing cached, the map stays null and the list shows its empty view.
        String result = LruCacheHelper.getInstance().get("planbook"); // 获取缓存的计划书
        if (!TextUtils.isEmpty(result)) {
            mPlanBookBean = mGson.fromJson(result, PlanBookBean.class);
            List<PlanBookBean.Plan> planListInfo = mPlanBookBean.data;
            mPlanBookMap = PlanBookBean.parsePlanBookMap(planListInfo);
            // The null check gives an empty flag array if no map was built.
            mCheckArr = new boolean[mPlanBookMap == null ? 0 : mPlanBookMap.size()];
            mAdapter.setData(mPlanBookMap, mCheckArr);
        }

        // The search entry appears only when there are more than 20 groups.
        if (mPlanBookMap != null && mPlanBookMap.size() > 20) {
            mSearLayout.setVisibility(View.VISIBLE);
        } else {
            mSearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so a plan list written to the cache while this screen was away
        // shows when it returns; any earlier checks are dropped because mCheckArr is recreated.
        String result = LruCacheHelper.getInstance().get("planbook"); // 获取缓存的计划书
        if (!TextUtils.isEmpty(result)) {
            mPlanBookBean = mGson.fromJson(result, PlanBookBean.class);
            List<PlanBookBean.Plan> mPlanList = mPlanBookBean.data;
            mPlanBookMap = PlanBookBean.parsePlanBookMap(mPlanList);
            mCheckArr = new boolean[mPlanBookMap == null ? 0 : mPlanBookMap.size()];
            mAdapter.setData(mPlanBookMap, mCheckArr);
        }

        if (mPlanBookMap != null && mPlanBookMap.size() > 20) {
            setViewVisibility(mSearLayout);
        } else {
            setViewGone(mSearLayout);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                getActivity().finish();
                break;
            case R.id.layout_search: // 弹出搜索
                mSearchView.show(mSearLayout);
                break;
            case R.id.plan_delete_iv: // 删除计划书
                deletePlan();
                break;
            case R.id.header_right_text: //编辑计划书
                // Toggles edit mode; a second tap leaves it and clears every check.
                if (mIsEdit) {
                    cancelEdit();
                } else {
                    editPlanBook();
                }
                break;
            default:
                break;
        }
    }

    private void deletePlan() {
        final List<PlanBookBean.Plan> planList = new ArrayList<>();
        // Index i of mCheckArr matches row i of the adapter, whose item is that group's plan list,
        // so every plan of each checked group is collected.
        for (int i = 0; i < mCheckArr.length; i++) {
            if (mCheckArr[i]) {
                List<PlanBookBean.Plan> list = (List<PlanBookBean.Plan>) mAdapter.getItem(i);
                planList.addAll(list);
            }
        }

        JSONArray array = new JSONArray();
        for (PlanBookBean.Plan plan : planList) {
            // Each plan becomes a one-entry object from its numeric id to its type; for example id
            // "12" with type 2 gives {"12":2}, and the array holds one such object per plan.
            Map<String, Integer> map = new HashMap<>(1);
            map.put(String.valueOf(Utils.parseInteger(plan.id)), plan.getType());
            JSONObject object = new JSONObject(map);
            array.put(object);
        }
        // The JSON text goes through Utils.moveSingleQuotes before it is sent as the ids
        // parameter.
        String value = Utils.moveSingleQuotes(array.toString());
        new BrokerJsonRequest(getActivity()){
            @Override
            protected CharSequence getSuccessedCode() {
                return "borker";
            }

        }.setUrl(PLAN_BOOK_DELETE).addParams("ids", value)
                .addParams("version", CacheUtils.getPeronalStr("planbook"))
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        try {
                            JSONObject object = new JSONObject(string);
                            int status = JsonUtil.getInt(object, "status");
                            // Status 0 is success: the deleted plans leave the in-memory bean, the
                            // groups and flag array are rebuilt to the new size, and edit mode
                            // ends.
                            if (status == 0) {
                                mPlanBookBean.data.removeAll(planList);
                                mPlanBookMap = PlanBookBean.parsePlanBookMap(mPlanBookBean.data);
                                mCheckArr = new boolean[mPlanBookMap == null ? 0 : mPlanBookMap.size()];
                                mAdapter.setData(mPlanBookMap, mCheckArr);
                                mAdapter.notifyDataSetChanged();
                                cancelEdit(); //取消编辑状态
                                // 删除成功后更新缓存
                                boolean flag = LruCacheHelper.getInstance().save("planbook", mGson.toJson(mPlanBookBean));
                                if (flag) {
                                    // The version returned by the server is stored under
                                    // "planbookServer" only after the cache save worked.
                                    int version = JsonUtil.getInt(object, "version");
                                    CacheUtils.putPersonalStr("planbookServer", version + "");
                                }
                                // After a delete, the search entry shows whenever any group
                                // remains.
                                if (mPlanBookMap != null && !mPlanBookMap.isEmpty()) {
                                    setViewVisibility(mSearLayout);
                                } else {
                                    setViewGone(mSearLayout);
                                }
                            } else {
                                t("删除失败");
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON is only logged, and the list stays as it
                            // was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {

                    }
                }).request();

    }

    /**
     * 取消编辑状态
     */
    private void cancelEdit() {
        if (mIsEdit) {
            mIsEdit = false;
            // Unchecking select-all fires its listener, which also clears the flags; the loop
            // below still clears them when the box was already unchecked and no listener call
            // happens.
            mSelectAllCb.setChecked(false);
            for (int i = 0; i < mCheckArr.length; i++) {
                mCheckArr[i] = false;
            }
            mAdapter.setEditable(mIsEdit);
            // Collapses the bottom bar from 45dp back to height 0.
            showAnimation(mBottomLayout, false);
        }
    }

    /**
     * 开始编辑
     */
    private void editPlanBook() {
        if (!mIsEdit) {
            mIsEdit = true;
            // Turns on row checking in the adapter and slides the bottom bar in.
            mAdapter.setEditable(mIsEdit);
            showAnimation(mBottomLayout, true);
        }
    }


    /**
     * 获取计划书对象id值
     */
    public List<Integer> planId(List<PlanBookBean.Plan> planList) {
        List<Integer> list = new ArrayList<>();
        int size = planList.size();
        for (int i = 0; i < size; i++) {
            PlanBookBean.Plan plan = planList.get(i);
            // Integer.parseInt throws NumberFormatException for an id that is not a plain integer.
            list.add(Integer.parseInt(plan.id));
        }
        return list;
    }

    /**
     * 底部展示或者收回
     *
     * @param layout  底部布局
     * @param isShow  是否展示
     */
    private void showAnimation(final RelativeLayout layout, final boolean isShow) {
        int dp = 45;
        // 45dp is converted to pixels for this screen; at density 3 that is 135px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        final int totalHeight = px;
        // The animator counts from 0 to that height, for example 0 to 135, over 150 ms.
        ValueAnimator animator = ValueAnimator.ofInt(0, totalHeight);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = Utils.String2Int(valueAnimator.getAnimatedValue().toString());
                if (!isShow) {
                    // Hiding runs the same count backwards: value 0 gives 135 and value 135 gives
                    // 0, so the bar ends at height 0.
                    height = totalHeight - height;
                }
                // Each frame sets the height through new LinearLayout.LayoutParams, matching the
                // params type used for the bar in onInitData.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);
                layout.setLayoutParams(layoutParams);
            }
        });

        animator.start();
    }

    @Override
    public void onItemClick(PlanBookAdapter adapter, int position) {
        // get(0) needs the group to hold at least one plan; the first plan's cli_name is passed on
        // as planUserName.
        List<PlanBookBean.Plan> mPlanList = (List<PlanBookBean.Plan>) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), UserPlanBookActivity.class);
        intent.putExtra("planList", (Serializable) mPlanList);
        intent.putExtra("planUserName", mPlanList.get(0).cli_name);
        startActivity(intent);
    }

    @Override
    public void isSelectAll(boolean isCheck) {
        // Whatever isCheck is, the select-all box is unchecked; if it was checked, its listener
        // then clears every flag in mCheckArr.
        mSelectAllCb.setChecked(false);
    }
}
