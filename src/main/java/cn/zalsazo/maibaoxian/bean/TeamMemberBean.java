/*
 * Models a team response, with totals and growth figures in info and one TeamMember per member.
 * Each member holds profile fields and its own customer and policy counts. String fields start as
 * empty or "0" text rather than null.
 */
package cn.zalsazo.maibaoxian.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeamMemberBean extends BaseBean{

    public Info info = new Info();

    public class Info {
        public String customerTotal = "0";
        public String amountTotal = "0";
        public String customerUp = "0";
        public String amountUp = "0";

    }

    public List<TeamMember> data = new ArrayList<TeamMember>(1);

    public class TeamMember implements Serializable {
        public String Aid = "";                //拥有者ID
        public String Fid = "";                //上级ID
        public String Fids = "";            //上级序列， Fid层次路径
        public String Uid = "";                //成员ID
        public String HeadImg = "";
        public String CName = "";            //用户名
        public String Age = "";                //年龄
        public String Sexy = "1";            //性别
        public String Mobile = "";
        public String describe = "";        //描述
        public String position = "";        //职位

        public String customer = "0";        //客户
        public String amount = "0";            //保单
        public String customerUp = "0";        //客户增长率
        public String amountUp = "0";        //保单增长率

        /**
         * Sexy defaults to 1, so a member with no value set counts as male.
         */
        public boolean isMan() {
            return TextUtils.equals("1", Sexy);
        }

        @Override
        public String toString() {
            // Returns # when CName is null or empty, and the name otherwise.
            return TextUtils.isEmpty(CName) ? "#" : CName;
        }
    }

}
