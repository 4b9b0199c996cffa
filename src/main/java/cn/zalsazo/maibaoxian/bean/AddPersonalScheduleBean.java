/*
 * Response wrapper that adds one PersonalSchedule to the BaseBean fields.
 */
package cn.zalsazo.maibaoxian.bean;

public class AddPersonalScheduleBean extends BaseBean {

    public PersonalSchedule data;
}
