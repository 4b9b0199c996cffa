/*
 * Holds a list of plan book entries, each pairing a client with a product and carrying new, hot
 * and plan-type flags. parsePlanBookMap groups these entries by client name so that each client's
 * plans can be listed together.
 */
package cn.zalsazo.maibaoxian.bean;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanBookBean extends BaseBean {
    
    public List<Plan> data = new ArrayList<>(1);
    
    public class Plan implements Serializable {
        public String id;
        public String c_id;
        public String c_name;
        public String cli_name;
        public String cli_sex;
        public String cli_age;
        public String p_id;
        public String p_name;
        public String p_img;
        public String type;
        public String isnew;
        public String ishot;
        public String p_desc;
        
        public boolean isMan() {
            return TextUtils.equals(cli_sex, "1");
        }
        
        public boolean isNew() {
            return TextUtils.equals(isnew, "1");
        }
        
        public boolean isHot() {
            return TextUtils.equals(ishot, "1");
        }
        
        public int getType() {
            // A null or empty type counts as 1; otherwise the string is parsed, so type 2 gives 2,
            // matching isMultiPlan.
            return Utils.parseInteger(TextUtils.isEmpty(type) ? "1" : type);
        }
        
        public boolean isMultiPlan() {
            return TextUtils.equals(type, "2");
        }
        
        @Override
        public boolean equals(Object o) {
            // Plans are equal when id and type both match. hashCode uses only id, so equal plans
            // still share a hash.
            Plan other = (Plan) o;
            boolean id = TextUtils.equals(this.id, other.id);
            boolean type = TextUtils.equals(this.type, other.type);
            return id && type;
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }
    }
    
    /**
     * Maps each cli_name to that client's plans, keeping input order within each list, and a null
     * input yields an empty map. keySet is a live view, so keys added during the loop are seen by
     * later contains checks. For plans A and B of one client and C of another, the result has two
     * keys, holding [A, B] and [C].
     */
    public static Map<String, List<Plan>> parsePlanBookMap(List<Plan> planBookInfoList) {
        Map<String, List<Plan>> planMap;
        if (planBookInfoList == null) {
            planMap = new HashMap<>(1);
        } else {
            planMap = new HashMap<>();
            List<Plan> planBookInfos = planBookInfoList;
            Set<String> keySet = planMap.keySet();
            for (Plan planBookInfo : planBookInfos) {
                String name = planBookInfo.cli_name;
                List<Plan> list;
                if (keySet.contains(name)) {
                    list = planMap.get(name);
                } else {
                    list = new ArrayList<>(1);
                    planMap.put(name, list);
                }
                list.add(planBookInfo);
            }
        }
        return planMap;
    }
}
