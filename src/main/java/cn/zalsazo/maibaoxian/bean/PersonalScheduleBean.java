/*
 * Wraps a list of PersonalSchedule entries as the data of a BaseBean response.
 */
package cn.zalsazo.maibaoxian.bean;

import java.util.ArrayList;
import java.util.List;

public class PersonalScheduleBean extends BaseBean {
    public List<PersonalSchedule> data = new ArrayList<>(1);
}
