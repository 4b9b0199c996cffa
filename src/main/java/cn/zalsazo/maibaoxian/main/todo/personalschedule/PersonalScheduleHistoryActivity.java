package cn.zalsazo.maibaoxian.main.todo.personalschedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.PersonalSchedule;
import cn.zalsazo.maibaoxian.bean.PersonalScheduleBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.CommonDialogView;

import com.google.gson.Gson;
import com.roamer.slidelistview.SlideListView;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalScheduleHistoryActivity extends BaseActivity {

    private SlideListView mListView;
    private PersonalScheduleHistoryAdapter mAdapter;
    /**
     * Tracks whether edit mode is on; the header label and the adapter's editable flag follow it.
     */
    private boolean mIsEdit = false;
    private Gson mGson;
    private PersonalScheduleBean mPersonalScheduleBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_schedule_history);
    }

    @Override
    public void onInitViews() {
        mListView = (SlideListView) findViewById(R.id.personal_schedule_history_lv);
        mListView.setEmptyView(findViewById(R.id.personal_schedule_history_empty_view));
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        mGson = new Gson();
        setTitle("历史记录");
        mAdapter = new PersonalScheduleHistoryAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnAdapterCallback(new PersonalScheduleHistoryAdapter.OnAdapterCallback() {
            @Override
            public void onItemClick(int position) {
                // The adapter's item at a position is taken to be a PersonalSchedule, which is
                // passed as a serializable extra.
                PersonalSchedule personalSchedule = (PersonalSchedule) mAdapter.getItem(position);
                Intent intent = new Intent(PersonalScheduleHistoryActivity.this, AddPersonalScheduleActivity.class);
                intent.putExtra("personalSchedule", personalSchedule);
                startActivityForResult(intent, 1000);
            }

            @Override
            public void onItemDelete(int position) {
                // Deletion waits for the dialog's confirm; cancel leaves the list as it is.
                final PersonalSchedule personalSchedule = (PersonalSchedule) mAdapter.getItem(position);
                final CommonDialogView tipsDialog = new CommonDialogView(PersonalScheduleHistoryActivity.this);
                tipsDialog.setCallback(new CommonDialogView.OnCallback() {
                    @Override
                    public void onDone() {
                        delete(personalSchedule);
                        tipsDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                tipsDialog.show();
                tipsDialog.setContentText("是否确认删除该历史记录");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so deletes and dones made on the detail screen show up here.
        String result = LruCacheHelper.getInstance().get("todo");
        if (!TextUtils.isEmpty(result)) {
            mPersonalScheduleBean = mGson.fromJson(result, PersonalScheduleBean.class);
            mAdapter.setData(mPersonalScheduleBean.data);
        }else {
            mPersonalScheduleBean = new PersonalScheduleBean();
        }

        // The edit toggle is hidden when there are no records, so edit mode cannot be entered on
        // an empty list.
        if (mPersonalScheduleBean.data.isEmpty()) {
            findViewById(R.id.header_right_text).setVisibility(View.GONE);
        }else {
            findViewById(R.id.header_right_text).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The header's right text toggles between editMessage and cancelEdit.
        switch (v.getId()) {
            case R.id.header_right_text:
                if (mIsEdit) {
                    cancelEdit();
                }else {
                    editMessage();
                }
                break;
        }
    }

    private void cancelEdit() {
        mIsEdit = false;
        mRightTv.setText("编辑");
        mAdapter.setEditable(mIsEdit);
    }

    private void editMessage() {
        mIsEdit = true;
        mRightTv.setText("取消");
        mAdapter.setEditable(mIsEdit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is ignored unless it carries the schedule extra. Only result code TYPE_EDIT
        // replaces an item.
        if (requestCode == 1000 && data != null && data.hasExtra("personalSchedule")) {
            PersonalSchedule personalSchedule = (PersonalSchedule) data.getSerializableExtra("personalSchedule");
            switch (resultCode) {
                case AddPersonalScheduleActivity.TYPE_EDIT:
                    updatePersonalSchedule(personalSchedule);
                    break;
            }

            // The cache and version are saved for any result code that carries the extra, not only
            // for edits; the version is whatever string the result holds, including null.
            LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));
            String version = data.getStringExtra("personalScheduleVersion");
            CacheUtils.putPersonalStr("todoServer", version);
        }
    }

    /**
     * Replaces the first schedule with a matching id at the same index. Taking the index before
     * removing keeps its place, and breaking right after the insert means the iterator is not used
     * after the list changes. If no id matches, the list stays unchanged.
     */
    public void updatePersonalSchedule(final PersonalSchedule personalSchedule) {
        List<PersonalSchedule> personalScheduleList = mPersonalScheduleBean.data;
        Iterator<PersonalSchedule> iterator = personalScheduleList.iterator();
        while (iterator.hasNext()) {
            PersonalSchedule schedule = iterator.next();
            if (TextUtils.equals(schedule.id, personalSchedule.id)) {
                int index = personalScheduleList.indexOf(schedule);
                iterator.remove();
                personalScheduleList.add(index, personalSchedule);
                break;
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    private void delete(final PersonalSchedule personalSchedule) {
        new BrokerJsonRequest(this)
                .setUrl("todo/delTodo")
                .addParams("id", personalSchedule.id)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        t("删除成功");
                        // Removal goes by List.remove(Object), so it depends on PersonalSchedule
                        // equality with the cached item.
                        mPersonalScheduleBean.data.remove(personalSchedule);
                        mAdapter.setData(mPersonalScheduleBean.data);
                        LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));

                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            String version = JsonUtil.getValue(jsonObject, "version");
                            CacheUtils.putPersonalStr("todoServer", version);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // An error code other than the four listed leaves errorMsg null when it is
                        // passed to t.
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
}
