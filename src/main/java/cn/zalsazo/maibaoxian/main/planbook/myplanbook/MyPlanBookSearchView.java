/*
 * Searches the user's cached plan books by client name inside a pop-up search window, with the
 * hot-search area hidden. initSearchData reads the JSON cached under "planbook" and groups its
 * plans by client name with PlanBookBean.parsePlanBookMap. The group names become the searchable
 * items, and getHistoryData does the same with the history key. Each adapter looks a name up in
 * its map and draws the row from that group. initSearchData creates the shared Gson, so it must
 * run before getHistoryData or a history delete.
 */
package cn.zalsazo.maibaoxian.main.planbook.myplanbook;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.PlanBookBean;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.searchview.CommonAdapter;
import cn.zalsazo.maibaoxian.view.searchview.CommonSearchPopWindow;
import cn.zalsazo.maibaoxian.view.searchview.CommonViewHolder;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyPlanBookSearchView extends CommonSearchPopWindow<String> {
    private Gson mGson;
    private List<String> nameList;
    /**
     * Maps each client name to that client's plans. It is filled by initSearchData and read by the
     * search rows, so every offered name has an entry here.
     */
    private Map<String, List<PlanBookBean.Plan>> mPlanBookMap;
    private PlanBookBean mPlanBookBean;
    private List historyNameList;
    /**
     * History counterpart of mPlanBookMap. A delete removes entries from both this map and
     * mHistoryPlanBean.data, so the two stay in step before the bean is saved.
     */
    private Map<String, List<PlanBookBean.Plan>> mHistoryPlanMap;
    private PlanBookBean mHistoryPlanBean;

    public MyPlanBookSearchView(Activity activity) {
        super(activity);
        // Hides the hot-search layout once the window is built, since initHotSearch adds nothing
        // to it.
        initHotSearchLayout();
    }

    @Override
    protected void initHotSearch() {
    }

    @Override
    protected void initHotSearchLayout() {
        mHotSearchLayout.setVisibility(View.GONE);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // Puts the no-data image above the empty-result text that is shown when no name matches.
        Drawable top = mView.getResources().getDrawable(R.mipmap.img_nodata);
        searchNoneTv.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        searchNoneTv.setText("未搜索到您要找的计划书");
    }

    /**
     * A case-sensitive substring test. An empty query matches every name, because
     * String.contains("") is true. The group of plans without a client name is matched by the
     * "其他" it shows.
     */
    @Override
    protected boolean isMatcher(String item, String text) {
        return (item == null ? "其他" : item).contains(text);
    }

    @Override
    public List<String> initSearchData() {
        mGson = new Gson();
        nameList = new ArrayList<>();
        mPlanBookMap = new HashMap<>();
        // An empty or absent cache entry leaves nameList and mPlanBookMap empty, so the search
        // offers nothing.
        String result = LruCacheHelper.getInstance().get("planbook");
        if (!TextUtils.isEmpty(result)) {
            mPlanBookBean = mGson.fromJson(result, PlanBookBean.class);
            List<PlanBookBean.Plan> planListInfo = mPlanBookBean.data;
            mPlanBookMap = PlanBookBean.parsePlanBookMap(planListInfo);
            Set<String> names = mPlanBookMap.keySet();
            // Names come out in the key order of the map built by parsePlanBookMap, not in the
            // order the plans appear in the cached JSON.
            for (String name : names) {
                nameList.add(name);
            }
        }
        return nameList;
    }

    @Override
    public List<String> getHistoryData() {
        historyNameList = new ArrayList<>();
        mHistoryPlanMap = new HashMap<>();
        String result = LruCacheHelper.getInstance().get(getHistoryKey());
        if (!TextUtils.isEmpty(result)) {
            // Uses mGson, which only initSearchData assigns.
            mHistoryPlanBean = mGson.fromJson(result, PlanBookBean.class);
            List<PlanBookBean.Plan> planListInfo = mHistoryPlanBean.data;
            mHistoryPlanMap = PlanBookBean.parsePlanBookMap(planListInfo);
            Set<String> names = mHistoryPlanMap.keySet();
            for (String name : names) {
                historyNameList.add(name);
            }
        }
        return historyNameList;
    }

    @Override
    protected CommonAdapter getSearchAdapter() {

        return new CommonAdapter<String>(mActivty) {
            @Override
            public void convert(CommonViewHolder holder, String item) {
                List<PlanBookBean.Plan> planList = mPlanBookMap.get(item);
                // The first plan of a group stands for the client, so a group must hold at least
                // one plan. Its age, sex and name fill the row, while the count shows how many
                // plans the group holds; for example, 3 plans give "3张".
                PlanBookBean.Plan plan = planList.get(0);
                String age = "";
                if (!TextUtils.isEmpty(plan.cli_age)) {
                    age = plan.cli_age;
                }
                String sexy = "";
                // A cli_sex of "0" or "1" picks one of the two sex labels. Any other value leaves
                // an empty string for Utils.setIconImg.
                if ("0".equals(plan.cli_sex)) {
                    sexy = "女";
                } else if ("1".equals(plan.cli_sex)) {
                    sexy = "男";
                }
                ImageView iv = (ImageView) holder.getView(R.id.img_planbook);
                Utils.setIconImg(sexy, age, iv);
                String name = TextUtils.isEmpty(plan.cli_name) ? "其他" : plan.cli_name;
                holder.setText(R.id.tv_name, name);
                holder.setText(R.id.tv_planbook_num, planList.size() + "张");
            }

            @Override
            public int getLayoutId() {
                return R.layout.planbook_item;
            }
        };
    }

    @Override
    protected CommonAdapter getHistoryAdapter() {
        return new CommonAdapter<String>(mActivty) {
            @Override
            public void convert(CommonViewHolder holder, final String item) {
                final List<PlanBookBean.Plan> planList = mHistoryPlanMap.get(item);
                PlanBookBean.Plan plan = planList.get(0);
                holder.setText(R.id.tv_history, (TextUtils.isEmpty(plan.cli_name) ? "其他" : plan.cli_name));
                holder.setOnClick(R.id.img_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing through keySet() drops the map entry itself. removeAll then
                        // drops every plan of that group from the bean's list; for example, groups
                        // A (2 plans) and B (1 plan) leave only B's plan to be saved.
                        if (mHistoryPlanMap.keySet().contains(item)) {
                            mHistoryPlanMap.keySet().remove(item);
                            mHistoryPlanBean.data.removeAll(planList);
                        }
                        // The whole remaining bean is written back under the history key, so the
                        // next getHistoryData rebuilds the same groups.
                        String result = mGson.toJson(mHistoryPlanBean);
                        LruCacheHelper.getInstance().save(getHistoryKey(), result);
                        Set<String> names = mHistoryPlanMap.keySet();
                        List<String> newNameList = new ArrayList<>();
                        if (names != null) {
                            for (String name : names) {
                                newNameList.add(name);
                            }
                        }
                        // Redraws the history from the keys still left in the map.
                        showHistoryListData(newNameList);
                    }
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_search_history_layout;
            }
        };
    }

    @Override
    protected String getHistoryKey() {
        return "plan_book_search_history_list";
    }
}
