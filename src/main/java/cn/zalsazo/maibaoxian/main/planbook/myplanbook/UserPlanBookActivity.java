/*
 * Shows one user's plan books, passed in through the launching intent, and opens a plan's web page
 * when a row is tapped. The screen also has an edit mode where the user checks plans and deletes
 * them on the server. The plan list arrives as a serializable intent extra and is shown by
 * PlanBookListAdapter together with mCheckArr, a boolean array whose slot i holds the checked
 * state of row i. The header's right text turns edit mode on and off, which slides a 45dp bottom
 * bar holding a select-all box and a delete button in or out. Deleting asks for confirmation,
 * posts the checked ids, then trims both the on-screen list and the cached "planbook" copy.
 */
package cn.zalsazo.maibaoxian.main.planbook.myplanbook;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.bean.PlanBookBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.CommonDialogView;
import cn.zalsazo.maibaoxian.web.WebActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 此界面是用户自己的计划书界面
 */
public class UserPlanBookActivity extends BaseActivity{

    private PlanBookListAdapter mAdapter;
    private RelativeLayout mBottomLayout;
    private ListView listView;
    private List<PlanBookBean.Plan> mPlanList;

    /**
     * Parallel to mPlanList: index i is the check state of row i. It is handed to the adapter
     * through setData and rebuilt at the new size whenever the list shrinks after a delete.
     */
    private boolean[] mCheckArr;
    private CheckBox mSelectAllCb;
    private ImageView mDeleteIv;

    /**
     * The plan's id is appended to this prefix to form the page URL for a single-product plan; the
     * group prefix below is used instead for multi-product plans.
     */
    private static final String PLAN_BOOK_INFO = "http://broker.example/PlanBookScan/showApi?tid=";

    private static final String PLAN_BOOK_INFO_GROUP = "http://broker.example/GroupPlanBook/showApi?tid=";

    /**
     * Relative request path given to setUrl for the delete call.
     */
    private static final String PLAN_BOOK_DELETE = "PlanBook/newRemoveApi";

    /**
     * True while the bottom bar is shown and rows can be checked; onClick reads it to decide
     * whether the header text enters or leaves edit mode.
     */
    private boolean mIsEdit = false;

    /**
     * Parsed copy of the "planbook" LRU cache entry; it stays null when that entry is empty, and
     * then a delete skips the cache update.
     */
    private PlanBookBean mPlanBookBean;
    private Gson mGson;

    /**
     * Intent extra keys the launching screen uses for the owner's display name and for the
     * serializable list of plans.
     */
    public static final String PLAN_USER_NAME = "planUserName";
    public static final String PLAN_LIST = "planList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_planbook);
    }

    @Override
    public void onInitViews() {

        listView = (ListView) findViewById(R.id.listview);
        mBottomLayout = (RelativeLayout) findViewById(R.id.plan_bottom_layout);
        mSelectAllCb = (CheckBox) findViewById(R.id.plan_select_all_cb);
        mDeleteIv = (ImageView) findViewById(R.id.plan_delete_iv);
    }

    @Override
    public void onInitListeners() {

        mDeleteIv.setOnClickListener(this);
        mSelectAllCb.setOnClickListener(this);
    }

    @Override
    public void onInitData() {

        setRightText("编辑" , this);

        // The bottom bar starts at zero height, so it stays hidden until editPlanBook animates it
        // open.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , 0);
        mBottomLayout.setLayoutParams(params);

        mGson = new Gson();
        String result = LruCacheHelper.getInstance().get("planbook");
        if(!TextUtils.isEmpty(result)){
            mPlanBookBean = mGson.fromJson(result , PlanBookBean.class);
        }

        mAdapter = new PlanBookListAdapter(this);

        mAdapter.setOnItemClickListener(new PlanBookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {

                PlanBookBean.Plan plan = (PlanBookBean.Plan) mAdapter.getItem(pos);
                String url ;

                if (plan.isMultiPlan()){
                    url = PLAN_BOOK_INFO_GROUP;
                } else {
                    url = PLAN_BOOK_INFO;
                }

                String pName = plan.isMultiPlan() ? "组合产品计划书" : plan.p_name;
                Intent intent = new Intent(UserPlanBookActivity.this , WebActivity.class);
                intent.putExtra("url" , url + plan.id);
                intent.putExtra("title" , pName);
                intent.putExtra("checkHijack", true);

                // When compareVersion returns zero or more, the web page keeps its action bar; a
                // negative result asks it to hide the action bar.
                int result = Utils.compareVersion("1.1.0", BrokerApplication.VERSION_INFO);
                intent.putExtra("hideActionBar", result >= 0 ? false : true);
                startActivity(intent);
            }

            @Override
            public void checkItem(int pos, boolean isChecked) {

                // After the row's state is stored, the select-all box is kept in step: it is
                // checked only when every slot is true, and setChecked is called only when its
                // state actually has to change.
                mCheckArr[pos] = isChecked;
                boolean isAll = true;
                for (boolean cb : mCheckArr) {
                    if (!cb) {
                        isAll = false;
                        break;
                    }
                }

                if (isAll) {
                    if (!mSelectAllCb.isChecked()) {
                        mSelectAllCb.setChecked(true);
                    }
                } else {
                    if (mSelectAllCb.isChecked()) {
                        mSelectAllCb.setChecked(false);
                    }
                }
            }
        });

        mAdapter.setOnPlanBookActionCallback(new PlanBookListAdapter.OnPlanBookActionCallback() {

            @Override
            public void delete(PlanBookBean.Plan plan) {

            }
        });

        listView.setAdapter(mAdapter);

        String name = getIntent().getStringExtra(PLAN_USER_NAME);
        // With no name extra the title falls back to a generic one; otherwise a name such as "A"
        // gives the title "A的计划书".
        String title = TextUtils.isEmpty(name) ? "其他计划书" : name + "的计划书";
        setTitle(title);

        @SuppressWarnings("unchecked")
        List<PlanBookBean.Plan> list = (List<PlanBookBean.Plan>) getIntent().getSerializableExtra(PLAN_LIST);

        // The list from the intent is used directly, not copied, so a later delete removes entries
        // from this same object. A missing extra leaves it null and gives a zero-length check
        // array.
        mPlanList = list;

        mCheckArr = new boolean[(list != null ? list.size() : 0)];
        mAdapter.setData(mPlanList , mCheckArr);
    }

    /** 删除计划书 */
    private void deletePlan(){

        // Checked rows are mapped back to plans through the adapter by index, which relies on
        // mCheckArr and the adapter's rows being in the same order.
        final List<PlanBookBean.Plan> planList = new ArrayList<PlanBookBean.Plan>();
        // 得到要删除计划书的id
        for (int i = 0; i < mCheckArr.length; i++) {
            if (mCheckArr[i]) {

                PlanBookBean.Plan plan = (PlanBookBean.Plan) mAdapter.getItem(i);
                planList.add(plan);
            }
        }
        // Each checked plan becomes an object with "id" and "type", and the whole array is sent as
        // one string under "ids"; for example, two checked plans give a two-element JSON array.
        JSONArray arr = new JSONArray();
        for(PlanBookBean.Plan plan : planList){
            Map<String , Object> map = new HashMap<>(1);
            map.put("id" , plan.id);
            map.put("type" , plan.getType());
            JSONObject json = new JSONObject(map);
            arr.put(json);
        }

        BrokerJsonRequest request = new BrokerJsonRequest(this){

            @Override
            protected CharSequence getSuccessedCode() {
                return "borker";
            }
        };
        // The local "planbook" version read from CacheUtils is sent along with the ids.
        request
                .setUrl(PLAN_BOOK_DELETE)
                .addParams("ids" , arr.toString())
                .addParams("version", CacheUtils.getPeronalStr("planbook"))
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String result) {

                        try {
                            JSONObject json = new JSONObject(result);
                            int status = JsonUtil.getInt(json , "status");
                            // Only status 0 counts as success; any other status shows the failure
                            // toast and leaves the list, the checks and the cache as they were.
                            if(status == 0){
                                t("删除成功");

                                if (mPlanList != null) {
                                    mPlanList.removeAll(planList);
                                }
                                // An empty list closes the screen. Otherwise a fresh all-false
                                // array of the new size replaces the old one before the adapter is
                                // reset, because the old indexes no longer line up with the
                                // shortened list. finish does not return, so the cache update
                                // below still runs.
                                int size = (mPlanList == null ? 0 : mPlanList.size());
                                if(size == 0){
                                    // 如果没有计划书则页面finish
                                    finish();
                                } else {
                                    mCheckArr = new boolean[size];
                                    mAdapter.setData(mPlanList , mCheckArr);
                                    mAdapter.notifyDataSetChanged();

                                    cancelEdit();
                                }

                                // The deleted plans are also dropped from the cached bean. The
                                // version returned by the server is stored under "planbookServer"
                                // only when the cache save reports success.
                                if (mPlanBookBean != null) {
                                    mPlanBookBean.data.removeAll(planList);
                                    boolean result_cache = LruCacheHelper.getInstance().save("planbook", mGson.toJson(mPlanBookBean));
                                    if(result_cache){
                                        int version = JsonUtil.getInt(json , "version");
                                        CacheUtils.putPersonalStr("planbookServer" , version + "");
                                    }
                                }

                            } else {
                                t("删除失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {

                    }
                })
                .request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_text:
                if (mIsEdit) {
                    cancelEdit();
                } else {
                    editPlanBook();
                }
                break;
            case R.id.plan_select_all_cb:
                // Select-all copies the box's new state into every slot, then refreshes the
                // adapter so the rows redraw from that array.
                boolean isChecked = mSelectAllCb.isChecked();
                for (int i = 0; i < mCheckArr.length; i++) {
                    mCheckArr[i] = isChecked;
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.plan_delete_iv:
                deletePlanBook();
                break;
            default:
                break;
        }
    }

    // 删除计划书弹窗
    public void deletePlanBook() {

        // Deletion runs only after the user confirms; cancel does nothing and leaves the checks as
        // they are.
        final CommonDialogView dialog = new CommonDialogView(this);
        dialog.setCallback(new CommonDialogView.OnCallback() {

            @Override
            public void onDone() {
                dialog.dismiss();
                deletePlan();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
        dialog.setContentText("是否确认删除该计划书");
    }
    /**
     * 取消编辑
     */
    private void cancelEdit() {
        // Leaves edit mode: resets the header text and the select-all box, clears every check,
        // makes rows non-editable and slides the bar closed. It also runs after a successful
        // delete, where it clears the newly built array.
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
     * Enters edit mode without touching mCheckArr, so the checks start from the all-false state
     * left by cancelEdit or by a fresh array.
     */
    private void editPlanBook() {
        mIsEdit = true;
        mRightTv.setText("取消");
        mAdapter.setEditable(mIsEdit);
        showAnimation(mBottomLayout, true);
    }

    private void showAnimation(final RelativeLayout layout, final boolean isShow) {

        // The bar's full height is 45dp converted to pixels; at a density of 2 that is 90px.
        final int totalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        ValueAnimator animator = ValueAnimator.ofInt(0, totalHeight);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                // The animator always counts from 0 up to totalHeight over 150ms. When hiding, the
                // value is mirrored, so with 90px an animated value of 30 gives a height of 60 and
                // the bar shrinks from 90 to 0.
                int h = Utils.String2Int(valueAnimator.getAnimatedValue().toString());
                h = isShow ? h : totalHeight - h;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                layout.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

}
