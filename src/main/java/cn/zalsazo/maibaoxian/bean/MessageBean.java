/*
 * Wraps a list of user messages together with code, version and phrase fields. Each Message is
 * identified by its msg_type and msg_id pair, sorts with the newest add_time first, and keeps its
 * read or deleted state in act_type.
 */
package cn.zalsazo.maibaoxian.bean;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageBean {
    public String code;
    public String version;
    public String phrase;
    public List<Message> data = new ArrayList<Message>(1);
    
    public class Message implements Comparable {
        public String add_time;
        public String content;
        public String msg_id;
        public String msg_type;
        public String title;
        public String act_type;
        public String act_time;
        public String op;
        public String uid;
        public String url;
        
        @Override
        public boolean equals(Object o) {
            // Two messages are equal only when both type and id match, and hashCode mixes the same
            // two fields.
            Message other = (Message) o;
            boolean type = TextUtils.equals(msg_type, other.msg_type);
            boolean id = TextUtils.equals(msg_id, other.msg_id);
            return type && id;
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((msg_id == null) ? 0 : msg_id.hashCode());
            result = prime * result + ((msg_type == null) ? 0 : msg_type.hashCode());
            return result;
        }
        
        @Override
        public int compareTo(Object o) {
            Message bean = (Message) o;
            long another = Utils.parseLong(bean.add_time);
            long me = Utils.parseLong(add_time);
            // Subtracts this add_time from the other's, so a later time sorts first. For example,
            // comparing the message at 90 with the one at 100 gives 10, which places the 90
            // message after.
            return (int) (another - me);
        }
        
        public boolean isRead() {
            return TextUtils.equals("1", act_type);
        }
        
        public void setDelete() {
            // Writing 2 makes isRead return false, since only act_type 1 counts as read.
            act_type = "2";
        }
    }
}
