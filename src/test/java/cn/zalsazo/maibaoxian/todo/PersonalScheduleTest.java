package cn.zalsazo.maibaoxian.todo;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.message.MessageActivity;
import cn.zalsazo.maibaoxian.message.PushManager;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.main.todo.personalschedule.AddPersonalScheduleActivity;
import cn.zalsazo.maibaoxian.main.todo.personalschedule.PersonalScheduleActivity;
import cn.zalsazo.maibaoxian.main.todo.personalschedule.PersonalScheduleHistoryActivity;
import cn.zalsazo.maibaoxian.view.datepicker.LoopView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal schedules, reached through a push whose op opens them (op 8 of brokerpage.json). */
public class PersonalScheduleTest extends TodoBase {

    /** Logs in as a new agent and opens the schedules from a push carrying op 8 ("去看看" in its dialog). */
    private static ActivityController<PersonalScheduleActivity> schedules(String phone) {
        ActivityController<MainActivity> main = loginMain(phone);
        push("您有待办事项", "{\"op\":8}");
        dialog().findViewById(R.id.tv_ok).performClick();
        return open(main.get());
    }

    private static ActivityController<AddPersonalScheduleActivity> add(ActivityController<PersonalScheduleActivity> list, String contents) {
        click(list.get(), R.id.header_right_iv_2);
        ActivityController<AddPersonalScheduleActivity> add = open(list.get());
        type(add.get(), R.id.add_personal_schedule_content_et, contents);
        click(add.get(), R.id.add_personal_schedule_warning_time_tv);
        dialog().findViewById(R.id.date_picker_ok_tv).performClick();
        click(add.get(), R.id.header_right_text);
        waitFor(() -> add.get().isFinishing());
        back(add, list);
        return add;
    }

    private static void done(String remark) {
        Dialog d = dialog();
        d.findViewById(R.id.per_sche_sure_done_add_layout).performClick();
        ((TextView) d.findViewById(R.id.per_sche_sure_done_et)).setText(remark);
        d.findViewById(R.id.per_sche_sure_done_ok_tv).performClick();
    }

    @Test
    public void theSeedAgentOpensSchedulesFromItsMessage() {
        ActivityController<MainActivity> main = loginMain("13800000000");
        waitFor(() -> String.valueOf(LruCacheHelper.getInstance().get("message" + PushManager.getManager().getCurrentAlias())).contains("日程提醒"));
        click(main.get(), R.id.header_right_iv);
        ActivityController<MessageActivity> messages = open(main.get());
        tap(messages.get(), "日程提醒");
        assertEquals(PersonalScheduleActivity.class.getName(), shadowOf(messages.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addEditFinishAndDeleteASchedule() {
        ActivityController<PersonalScheduleActivity> list = schedules("18688130061");
        ImageView history = list.get().findViewById(R.id.header_right_iv);
        ImageView plus = list.get().findViewById(R.id.header_right_iv_2);
        assertEquals(R.mipmap.acquisition_icon_history, shadowOf(history.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.customer_icon_add, shadowOf(plus.getDrawable()).getCreatedFromResId());
        add(list, "回访客户甲");
        assertEquals("添加成功", toast());
        assertTrue(shows(list.get(), "回访客户甲"));

        tap(list.get(), "回访客户甲");
        ActivityController<AddPersonalScheduleActivity> edit = open(list.get());
        assertTrue(shows(edit.get(), "事项详情"));
        click(edit.get(), R.id.header_right_text);
        assertEquals("提交", ((TextView) edit.get().findViewById(R.id.header_right_text)).getText().toString());
        type(edit.get(), R.id.add_personal_schedule_content_et, "回访客户乙");
        click(edit.get(), R.id.header_right_text);
        waitFor(() -> edit.get().isFinishing());
        back(edit, list);
        assertTrue(shows(list.get(), "回访客户乙"));
        assertFalse(shows(list.get(), "回访客户甲"));

        row(list.get(), "回访客户乙").findViewById(R.id.personal_schedule_item_cb_layout).performClick();
        done("已电话回访");
        waitFor(() -> "确认完成".equals(toast()));
        idle();
        assertFalse(shows(list.get(), "回访客户乙"));

        history.performClick();
        ActivityController<PersonalScheduleHistoryActivity> past = open(list.get());
        assertTrue(shows(past.get(), "回访客户乙"));
        assertTrue(shows(past.get(), "备注：已电话回访"));
        TextView edit2 = past.get().findViewById(R.id.header_right_text);
        assertEquals("编辑", edit2.getText().toString());
        edit2.performClick();
        assertEquals("取消", edit2.getText().toString());
        row(past.get(), "回访客户乙").findViewById(R.id.personal_schedule_history_delete_iv).performClick();
        dialog().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        idle();
        assertFalse(shows(past.get(), "回访客户乙"));
    }

    /** After the first schedule is done, the row that now shows the next one is not left ticked. */
    @Test
    public void theNextScheduleIsNotShownTickedAfterOneIsDone() {
        ActivityController<PersonalScheduleActivity> list = schedules("18688130064");
        add(list, "拜访客户戊");
        add(list, "拜访客户己");
        row(list.get(), "拜访客户戊").findViewById(R.id.personal_schedule_item_cb_layout).performClick();
        done("已拜访");
        waitFor(() -> "确认完成".equals(toast()));
        idle();
        assertFalse(shows(list.get(), "拜访客户戊"));
        assertFalse("拜访客户己 shows ticked", ((CheckBox) row(list.get(), "拜访客户己").findViewById(R.id.personal_schedule_item_cb)).isChecked());
    }

    /** Done and delete on the detail screen reach the cache, so the list and history screens follow. */
    @Test
    public void detailScreenDoneAndDeleteShowInListAndHistory() {
        ActivityController<PersonalScheduleActivity> list = schedules("18688130062");
        add(list, "送保单给客户丙");
        add(list, "整理客户丁资料");
        click(list.get(), R.id.header_right_iv);
        ActivityController<PersonalScheduleHistoryActivity> history = open(list.get());

        tap(history.get(), "送保单给客户丙");
        ActivityController<AddPersonalScheduleActivity> detail = open(history.get());
        click(detail.get(), R.id.add_personal_schedule_sure_done_tv);
        done("已送达");
        waitFor(() -> detail.get().isFinishing());
        back(detail, history);
        assertTrue(shows(history.get(), "备注：已送达"));

        tap(history.get(), "整理客户丁资料");
        ActivityController<AddPersonalScheduleActivity> detail2 = open(history.get());
        click(detail2.get(), R.id.add_personal_schedule_delete_tv);
        dialog().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> detail2.get().isFinishing());
        back(detail2, history);
        assertFalse(shows(history.get(), "整理客户丁资料"));

        history.pause().stop().destroy();
        list.resume();
        idle();
        assertFalse(shows(list.get(), "送保单给客户丙"));
        assertFalse(shows(list.get(), "整理客户丁资料"));
    }

    /** Empty contents, no time, a past time; 12 on the hour wheel flips 上午/下午 and means midnight or noon. */
    @Test
    public void addChecksItsInputAndPicksTwelveOClock() {
        ActivityController<PersonalScheduleActivity> list = schedules("18688130063");
        click(list.get(), R.id.personal_schedule_empty_add_btn);
        AddPersonalScheduleActivity add = TodoBase.<AddPersonalScheduleActivity>open(list.get()).get();
        click(add, R.id.header_right_text);
        assertEquals("请输入提醒内容", toast());
        type(add, R.id.add_personal_schedule_content_et, "开晨会");
        click(add, R.id.header_right_text);
        assertEquals("请选择提醒时间", toast());

        TextView time = add.findViewById(R.id.add_personal_schedule_warning_time_tv);
        time.performClick();
        pickTwelve(0, true);
        assertEquals("设置提醒时间不能是已过期时间", toast());
        dialog().findViewById(R.id.date_picker_cancel_tv).performClick();

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        String day = new SimpleDateFormat("yyyy年MM月dd日").format(tomorrow.getTime());
        time.performClick();
        pickTwelve(1, true);
        assertTrue(time.getText().toString(), time.getText().toString().matches(day + " .* 00:00"));
        time.performClick();
        pickTwelve(1, false);
        assertTrue(time.getText().toString(), time.getText().toString().matches(day + " .* 12:00"));
    }

    /**
     * In the open picker: the day so many days ahead, minute 0, then the hour wheel turned from 10 over 11 onto 12
     * in the other half of the day, as a clock passes 12; then OK.
     */
    private static void pickTwelve(int days, boolean toMidnight) {
        Dialog d = dialog();
        LoopView date = d.findViewById(R.id.date_picker_date);
        LoopView amPm = d.findViewById(R.id.date_picker_am_pm);
        LoopView hour = d.findViewById(R.id.date_picker_hour);
        LoopView minute = d.findViewById(R.id.date_picker_minute);
        turn(date, days - date.getSelectedItem());
        turn(minute, -minute.getSelectedItem());
        turn(hour, 9 - hour.getSelectedItem());
        turn(amPm, (toMidnight ? 1 : 0) - amPm.getSelectedItem());
        turn(hour, 2);
        assertEquals("12", hour.getSelectedString());
        assertEquals(toMidnight ? "上午" : "下午", amPm.getSelectedString());
        d.findViewById(R.id.date_picker_ok_tv).performClick();
        idle();
    }
}
