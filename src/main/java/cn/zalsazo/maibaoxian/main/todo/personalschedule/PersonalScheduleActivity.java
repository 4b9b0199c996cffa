package cn.zalsazo.maibaoxian.main.todo.personalschedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.PersonalSchedule;
import cn.zalsazo.maibaoxian.bean.PersonalScheduleBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.google.gson.Gson;
import com.roamer.slidelistview.SlideListView;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalScheduleActivity extends BaseActivity implements PersonalScheduleAdapter.OnOperateCallback {

    /**
     * Relative endpoints passed to BrokerJsonRequest.setUrl.
     */
    public static final String QUERY_ALL = "todo/getAll";
    public static final String DELETE = "todo/delTodo";
    public static final String DONE = "todo/doneTodo";

    private SlideListView mSwipeListView;
    private PersonalScheduleAdapter mAdapter;
    private PersonalScheduleBean mPersonalScheduleBean;
    private Gson mGson;
    /**
     * Checkbox of the latest done request, kept so a failed request can uncheck it.
     */
    private CheckBox mDoneCheckbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_schedule);
    }

    @Override
    public void onInitViews() {
        mSwipeListView = (SlideListView) findViewById(R.id.personal_schedule_lv);
        mSwipeListView.setEmptyView(findViewById(R.id.personal_schedule_empty_view));
    }

    @Override
    public void onInitListeners() {
        findViewById(R.id.personal_schedule_empty_add_btn).setOnClickListener(this);
        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped item for editing under request code 1000, and its result is
                // handled in onActivityResult. Rows without a PersonalSchedule do nothing.
                PersonalScheduleAdapter.Bean item = (PersonalScheduleAdapter.Bean) mAdapter.getItem(position);
                PersonalSchedule personalSchedule = item.personalSchedule;
                if (personalSchedule != null) {
                    Intent intent = new Intent(PersonalScheduleActivity.this, AddPersonalScheduleActivity.class);
                    intent.putExtra("personalSchedule", personalSchedule);
                    startActivityForResult(intent, 1000);
                }
            }
        });
    }

    @Override
    public void onInitData() {
        setTitle("个人待办事项");
        setRightImg(R.mipmap.acquisition_icon_history, this, R.mipmap.customer_icon_add, this);

        mGson = new Gson();
        mAdapter = new PersonalScheduleAdapter(this);
        mSwipeListView.setAdapter(mAdapter);
        mAdapter.setOnOperateCallback(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each return to the screen, including right after onActivityResult. The list is
        // therefore rebuilt from the cache that the handlers below save.
        String cacheString = LruCacheHelper.getInstance().get("todo");
        if (!TextUtils.isEmpty(cacheString)) {
            mPersonalScheduleBean = mGson.fromJson(cacheString, PersonalScheduleBean.class);
            mAdapter.setData(mPersonalScheduleBean.data);
        } else{
            // Without a cached copy a new empty bean is used, and the adapter is left as it was.
            mPersonalScheduleBean = new PersonalScheduleBean();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_iv:
                Intent intent = new Intent(this, PersonalScheduleHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.header_right_iv_2:
            case R.id.personal_schedule_empty_add_btn:
                intent = new Intent(this, AddPersonalScheduleActivity.class);
                startActivityForResult(intent, 1000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result TYPE_ADD appends a new item and TYPE_EDIT replaces an edited one. Any result carrying
        // "personalSchedule" rewrites the cache and stores the passed version, including codes
        // other than these two.
        if (requestCode == 1000 && data != null && data.hasExtra("personalSchedule")) {
            PersonalSchedule serializable = (PersonalSchedule) data.getSerializableExtra("personalSchedule");
            switch (resultCode) {
                case AddPersonalScheduleActivity.TYPE_ADD:
                    // New items go at the end of the list.
                    mPersonalScheduleBean.data.add(serializable);
                    mAdapter.setData(mPersonalScheduleBean.data);
                    break;
                case AddPersonalScheduleActivity.TYPE_EDIT:
                    updatePersonalSchedule(serializable);
                    break;
            }
            LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));
            String personalScheduleVersion = data.getStringExtra("personalScheduleVersion");
            // A result without "personalScheduleVersion" passes null here.
            CacheUtils.putPersonalStr("todoServer", personalScheduleVersion);
        }
    }

    /**
     * Replaces the entry whose id matches and keeps its slot: the index is read before removal.
     * For items A, B, C with B edited, B' goes back to index 1. With no match the list is
     * unchanged but the adapter is still refreshed.
     */
    public void updatePersonalSchedule(PersonalSchedule personalSchedule) {
        List<PersonalSchedule> data = mPersonalScheduleBean.data;
        Iterator<PersonalSchedule> iterator = data.iterator();
        while (iterator.hasNext()) {
            PersonalSchedule next = iterator.next();
            if (TextUtils.equals(next.id, personalSchedule.id)) {
                int indexOf = data.indexOf(next);
                iterator.remove();
                // Adding through the list invalidates the iterator. The break right after keeps it
                // from being used again, which would throw ConcurrentModificationException.
                data.add(indexOf, personalSchedule);
                break;
            }
        }
        mAdapter.setData(mPersonalScheduleBean.data);
    }

    @Override
    public void onDelete(final PersonalSchedule personalSchedule) {
        // The item stays in the list until the server confirms the delete, so a failure changes
        // nothing locally.
        new BrokerJsonRequest(this).setUrl(DELETE)
                .addParams("id", personalSchedule.id)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        t("删除成功");
                        // Removal, refresh and cache save happen before the response is parsed. A
                        // response that is not valid JSON therefore only skips storing the
                        // version.
                        mPersonalScheduleBean.data.remove(personalSchedule);
                        mAdapter.setData(mPersonalScheduleBean.data);
                        LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            String personalScheduleVersion = JsonUtil.getValue(jsonObject, "version");
                            CacheUtils.putPersonalStr("todoServer", personalScheduleVersion);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Four known codes map to messages. Any other code reaches t() with
                        // errorMsg still null.
                        String errorMsg = null;
                        switch (errorCode) {
                            case 10001:
                                errorMsg = "客户端校验失败";
                                break;
                            case 10002:
                                errorMsg = "登录校验失败";
                                break;
                            case 10003:
                                errorMsg = "无效经纪人";
                                break;
                            case 50002:
                                errorMsg = "事项不存在";
                                break;
                        }
                        t(errorMsg);
                    }
                })
                .request();


    }

    @Override
    public void onDone(final PersonalSchedule personalSchedule, final CheckBox checkbox) {
        mDoneCheckbox = checkbox;
        // A new dialog is built for every done request, so its callback always holds this item and
        // this checkbox. A cancel from the dialog unchecks the box through that closure.
        PerScheSureDoneDialog dialog = new PerScheSureDoneDialog(this);
        dialog.setCallback(new PerScheSureDoneDialog.OnSureDoneCallback() {
            @Override
            public void onSureDone(String remark) {
                sureDone(personalSchedule, remark);
            }

            @Override
            public void onCancel() {
                checkbox.setChecked(false);
            }
        });
        dialog.show();
    }

    private void sureDone(final PersonalSchedule personalSchedule, final String remark) {
        new BrokerJsonRequest(this).setUrl(DONE)
                .addParams("id", personalSchedule.id)
                .addParams("remark", remark)
                .addParams("version", CacheUtils.getPeronalStr("todo"))
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        t("确认完成");
                        // The item inside mPersonalScheduleBean.data is changed in place, so the
                        // refresh and the cache save pick up the remark and the finished state.
                        personalSchedule.remark = remark;
                        personalSchedule.setFinish();
                        mAdapter.setData(mPersonalScheduleBean.data);
                        LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));

                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            String personalScheduleVersion = JsonUtil.getValue(jsonObject, "version");
                            CacheUtils.putPersonalStr("todoServer", personalScheduleVersion);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String errorMsg = null;
                        switch (errorCode) {
                            case 10001:
                                errorMsg = "客户端校验失败";
                                break;
                            case 10002:
                                errorMsg = "登录校验失败";
                                break;
                            case 10003:
                                errorMsg = "无效经纪人";
                                break;
                            case 50002:
                                errorMsg = "事项不存在";
                                break;
                        }
                        // Unchecks the box so the row no longer shows as done after the failure.
                        // The failure messages match those of onDelete.
                        if (mDoneCheckbox != null) {
                            mDoneCheckbox.setChecked(false);
                        }
                        t(errorMsg);
                    }
                }).request();
    }
}
