package cn.zalsazo.maibaoxian.main.todo.personalschedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.AddPersonalScheduleBean;
import cn.zalsazo.maibaoxian.bean.PersonalSchedule;
import cn.zalsazo.maibaoxian.bean.PersonalScheduleBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.CommonDialogView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPersonalScheduleActivity extends BaseActivity {
    /**
     * These extra keys are shared with the launching screen: one carries the item itself and the
     * other the version returned by the server.
     */
    public final static String PERSONAL_SCHEDULE = "personalSchedule";
    public final static String PERSONAL_SCHEDULE_VERSION = "personalScheduleVersion";
    private final static String DATE_FORMATE = "yyyy年MM月dd日 E HH:mm";
    /**
     * TYPE_ADD and TYPE_EDIT are passed to setResult as result codes, so the caller can tell an
     * added item from an edited one.
     */
    public final static int TYPE_ADD = 100;
    public final static int TYPE_EDIT = 101;
    public final static int TYPE_REQUEST_OPERATE = 1000;

    /**
     * These are relative endpoint paths handed to BrokerJsonRequest.setUrl.
     */
    private static final String ADD_PERSONAL_SCHEDULE = "todo/addTodo";
    private static final String EDIT_PERSONAL_SCHEDULE = "todo/editTodo";

    private DatePickerDialog mDateDialog;
    private EditText mContentEt;
    private TextView mWarningTv;
    private TextView rightText;
    private LinearLayout mOperateLayout;
    private Gson mGson;
    private PersonalScheduleBean mPersonalScheduleBean;

    private SimpleDateFormat mSimpleDateFormate;

    /**
     * Reminder time in epoch seconds; 0 means none has been chosen, which commit rejects.
     */
    private long mWarningTime;

    private PersonalSchedule mPersonalSchedule;

    /**
     * Stays true until enterEditMode runs; while it is true and an item exists, the header button
     * enters edit mode instead of submitting.
     */
    private boolean mEditable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_personal_schedule);
    }

    @Override
    public void onInitViews() {
        mContentEt = (EditText) findViewById(R.id.add_personal_schedule_content_et);
        mWarningTv = (TextView) findViewById(R.id.add_personal_schedule_warning_time_tv);
        rightText = (TextView) findViewById(R.id.header_right_text);
        mOperateLayout = (LinearLayout) findViewById(R.id.add_personal_schedule_operate_layout);
    }

    @Override
    public void onInitListeners() {

        mWarningTv.setOnClickListener(this);

        findViewById(R.id.add_personal_schedule_delete_tv).setOnClickListener(this);
        findViewById(R.id.add_personal_schedule_sure_done_tv).setOnClickListener(this);
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The header button turns white when there is text and dark when the field is
                // empty, so its colour signals whether commit will accept the content.
                if (!TextUtils.isEmpty(mContentEt.getText().toString()))
                    rightText.setTextColor(getResources().getColor(R.color.white));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mContentEt.getText().toString()))
                    rightText.setTextColor(getResources().getColor(R.color.dark_text_color));
                else
                    rightText.setTextColor(getResources().getColor(R.color.white));
            }
        });
    }

    @Override
    public void onInitData() {
        // Title and header button default to add mode; the read-mode branch below replaces them.
        setTitle("添加事项");
        setRightText("添加", this);
        // Reads mContentEt and rightText, so onInitViews must already have run.
        if (TextUtils.isEmpty(mContentEt.getText().toString()))
            rightText.setTextColor(getResources().getColor(R.color.dark_text_color));
        else
            rightText.setTextColor(getResources().getColor(R.color.white));
        mSimpleDateFormate = new SimpleDateFormat(DATE_FORMATE);

        Intent intent = getIntent();
        // An item in the intent means viewing: the operation bar is shown, the reminder row is
        // greyed out, and enterReadMode fills and locks the fields.
        if (intent.hasExtra(PERSONAL_SCHEDULE)) {
            //查看已有事项，显示操作栏并进入只读模式
            setViewVisibility(mOperateLayout);
            mWarningTv.setTextColor(AndroidUtils.getColor(this, R.color.color_666));

            mWarningTv.setCompoundDrawablesWithIntrinsicBounds(AndroidUtils.getDrawable(this, R.mipmap.things_icon_calendar_gery), null, null, null);
            mPersonalSchedule = (PersonalSchedule) intent.getSerializableExtra(PERSONAL_SCHEDULE);
            setTitle("事项详情");
            enterReadMode();
        }

        //在这里创建日期选择器的执行
        mDateDialog = new DatePickerDialog(this);
        mDateDialog.setOnDatePickedListener(new DatePickerDialog.OnDatePickedListener() {
            @Override
            public void onDatePicked(Calendar calendar) {
                // Converts the picked time to seconds, the unit the server and enterReadMode use;
                // for example, 1700000000123 ms becomes 1700000000.
                mWarningTime = calendar.getTimeInMillis() / 1000;
                Date date = calendar.getTime();
                mWarningTv.setText(mSimpleDateFormate.format(date));
            }
        });

        mGson = new Gson();
        // When nothing is cached, an empty bean is used so that delete and done still have an
        // object to update and save.
        String str = LruCacheHelper.getInstance().get("todo");
        if (!TextUtils.isEmpty(str)) {
            mPersonalScheduleBean = mGson.fromJson(str, PersonalScheduleBean.class);
        } else {
            mPersonalScheduleBean = new PersonalScheduleBean();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In read mode this view's listener is detached, so the picker opens only when adding
            // or after entering edit mode.
            case R.id.add_personal_schedule_warning_time_tv:
                mDateDialog.show();
                break;
            case R.id.add_personal_schedule_delete_tv:
                // Deletion runs only after the user confirms; the onDone inside the callback
                // belongs to the dialog, not to this activity.
                final CommonDialogView tipsDialog = new CommonDialogView(AddPersonalScheduleActivity.this);
                tipsDialog.setCallback(new CommonDialogView.OnCallback() {
                    @Override
                    public void onDone() {
                        onDelete();
                        tipsDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                tipsDialog.show();
                tipsDialog.setContentText("是否确认删除该待办事项");
                break;
            case R.id.add_personal_schedule_sure_done_tv:
                onDone();
                break;
            case R.id.header_right_text:
                // Submits when adding (no item) or after edit mode has been entered (mEditable
                // false); otherwise the first tap on an existing item only switches to edit mode.
                if (mPersonalSchedule == null || !mEditable)
                    commit();
                else {
                    enterEditMode();
                }
                break;
            default:
                break;
        }
    }

    //进入只读模式
    private void enterReadMode() {
        //不可进行编辑的
        setRightText("编辑", this);
        mContentEt.setText(mPersonalSchedule.contents);
        mContentEt.setEnabled(false);

        // Detaching the listener keeps the date picker closed in read mode; enterEditMode attaches
        // it again.
        mWarningTv.setOnClickListener(null);
        // Loading the stored seconds into mWarningTime lets an edit that keeps the same time still
        // pass commit's non-zero check.
        mWarningTime = Utils.parseLong(mPersonalSchedule.warnTime);
        mWarningTv.setText(mSimpleDateFormate.format(new Date(mWarningTime * 1000)));
    }

    private void enterEditMode() {
        setRightText("提交", this);
        // Clearing the flag makes the next tap on the header button call commit.
        mEditable = false;

        mWarningTv.setOnClickListener(this);
        mContentEt.setEnabled(true);
        AndroidUtils.showInputMethodManager(this, mContentEt);
    }


    private void commit() {
        // The checks run in order: empty content first, then a missing reminder time. Only when
        // both pass is the keyboard hidden and a request sent.
        if (TextUtils.isEmpty(mContentEt.getText().toString())) {
            t("请输入提醒内容");
        } else if (0 == mWarningTime) {
            //未选择提醒时间
            t("请选择提醒时间");
        } else {
            AndroidUtils.hideInputMethodManager(this, mContentEt);
            if (mPersonalSchedule == null) {
                //添加日程表
                addPersonalSchedule();
            } else {
                //编辑日程表
                editPersonalSchedule();
            }
        }
    }

    /*编辑个人事项*/
    private void editPersonalSchedule() {
        new BrokerJsonRequest(this).setUrl(EDIT_PERSONAL_SCHEDULE)
                .addParams("id", mPersonalSchedule.id)
                .addParams("contents", mContentEt.getText().toString())
                .addParams("warnTime", mWarningTime)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        t("编辑成功");

                        Gson gson = new Gson();
                        AddPersonalScheduleBean addPersonalScheduleBean = gson.fromJson(string, AddPersonalScheduleBean.class);

                        //在这里需要把得到的数据覆盖到原始数据中
                        mPersonalSchedule.set(addPersonalScheduleBean.data);

                        Intent intent = getIntent();
                        intent.putExtra(PERSONAL_SCHEDULE, mPersonalSchedule);
                        intent.putExtra(PERSONAL_SCHEDULE_VERSION, addPersonalScheduleBean.version);

                        // The same intent that started this screen is reused for the result and
                        // set before finish, so the caller receives TYPE_EDIT with the item and
                        // version.
                        AddPersonalScheduleActivity.this.setResult(TYPE_EDIT, intent);
                        AddPersonalScheduleActivity.this.finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Only the listed error codes map to a message; any other code leaves msg
                        // null.
                        String msg = null;
                        switch (errorCode) {
                            case 10001:
                                msg = "客户端校验失败";
                                break;
                            case 10002:
                                msg = "登录校验失败";
                                break;
                            case 10003:
                                msg = "无效经纪人";
                                break;
                            case 50002:
                                msg = "事项不存在";
                                break;
                            case 51001:
                                msg = "提醒时间有误";
                                break;
                            case 51002:
                                msg = "添加失败";
                                break;
                        }
                        t(msg);
                    }
                })
                .request();
    }

    //添加个人的事项
    private void addPersonalSchedule() {

        new BrokerJsonRequest(this).setUrl(ADD_PERSONAL_SCHEDULE)
                .addParams("contents", mContentEt.getText().toString())
                .addParams("warnTime", mWarningTime)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        t("添加成功");

                        Gson gson = new Gson();

                        AddPersonalScheduleBean personalSchedule = gson.fromJson(string, AddPersonalScheduleBean.class);

                        Intent intent = getIntent();
                        // Returns the created item exactly as parsed from the response, together
                        // with its version.
                        intent.putExtra(PERSONAL_SCHEDULE, personalSchedule.data);
                        intent.putExtra(PERSONAL_SCHEDULE_VERSION, personalSchedule.version);
                        setResult(TYPE_ADD, intent);
                        AddPersonalScheduleActivity.this.finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String msg = null;
                        switch (errorCode) {
                            case 10001:
                                msg = "客户端校验失败";
                                break;
                            case 10002:
                                msg = "登录校验失败";
                                break;
                            case 10003:
                                msg = "无效经纪人";
                                break;
                            case 51001:
                                msg = "提醒时间有误";
                                break;
                            case 51002:
                                msg = "添加失败";
                                break;
                        }
                        t(msg);
                    }
                })
                .request();
    }

    @Override
    protected void onStop() {
        // Hides the soft keyboard before the screen stops, so it does not stay open after leaving
        // this screen.
        AndroidUtils.hideInputMethodManager(this, mContentEt);
        super.onStop();
    }

    public void onDelete() {
        // The item is captured in a final local so that the anonymous listener can use it.
        final PersonalSchedule personalSchedule = mPersonalSchedule;

        new BrokerJsonRequest(this).setUrl("todo/delTodo")
                .addParams("id", personalSchedule.id)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        t("删除成功");
                        boolean isSave = LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));
                        if (isSave) {
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                String version = JsonUtil.getValue(jsonObject, "version");
                                CacheUtils.putPersonalStr("todoServer", version);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The item is then removed from the cached list, matched by List.remove
                        // through PersonalSchedule equality, and the list is saved again before
                        // the screen closes.
                        mPersonalScheduleBean.data.remove(personalSchedule);
                        LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));
                        finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String msg = null;
                        switch (errorCode) {
                            case 10001:
                                msg = "客户端校验失败";
                                break;
                            case 10002:
                                msg = "登录校验失败";
                                break;
                            case 10003:
                                msg = "无效经纪人";
                                break;
                            case 50002:
                                msg = "事项不存在";
                                break;
                        }
                        t(msg);
                    }
                }).request();
    }


    public void onDone() {
        // The dialog asks for a remark; only its confirm callback sends the request, while cancel
        // does nothing.
        final PersonalSchedule personalSchedule = mPersonalSchedule;
        PerScheSureDoneDialog doneDialog = new PerScheSureDoneDialog(this);
        doneDialog.setCallback(new PerScheSureDoneDialog.OnSureDoneCallback() {
            @Override
            public void onSureDone(String remark) {
                sureDone(personalSchedule, remark);
            }

            @Override
            public void onCancel() {

            }
        });
        doneDialog.show();

    }

    private void sureDone(final PersonalSchedule personalSchedule, final String remark) {
        new BrokerJsonRequest(this).setUrl("todo/doneTodo")
                .addParams("id", personalSchedule.id)
                .addParams("remark", remark)
                .addParams("version", CacheUtils.getPeronalStr("todo"))
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        t("确认完成");
                        boolean isSave = LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));
                        if (isSave) {
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                String version = JsonUtil.getValue(jsonObject, "version");
                                CacheUtils.putPersonalStr("todoServer", version);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        personalSchedule.remark = remark;
                        personalSchedule.setFinish();
                        updatePersonalSchedule(personalSchedule);
                        LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));
                        finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String msg = null;
                        switch (errorCode) {
                            case 10001:
                                msg = "客户端校验失败";
                                break;
                            case 10002:
                                msg = "登录校验失败";
                                break;
                            case 10003:
                                msg = "无效经纪人";
                                break;
                            case 50002:
                                msg = "事项不存在";
                                break;
                        }
                        t(msg);
                    }
                })
                .request();
    }

    /**
     * Replaces the first cached entry whose id equals the given item's id, keeping its position.
     * With ids a, b and c and an updated b, the list becomes a, b', c. Nothing changes when no id
     * matches.
     */
    public void updatePersonalSchedule(PersonalSchedule personalSchedule) {
        List<PersonalSchedule> personalScheduleList = mPersonalScheduleBean.data;
        for (Iterator<PersonalSchedule> iterator = personalScheduleList.iterator(); iterator.hasNext(); ) {
            PersonalSchedule schedule = iterator.next();
            if (TextUtils.equals(schedule.id, personalSchedule.id)) {
                int pos = personalScheduleList.indexOf(schedule);
                // The loop breaks right after add because the list is changed outside the
                // iterator, and a further next() would throw ConcurrentModificationException.
                iterator.remove();
                personalScheduleList.add(pos, personalSchedule);
                break;
            }
        }
    }
}
