/*
 * Works out, per insured person, how much cover their in-force policies give in each category
 * (critical illness, medical, accident, death, pension, other). The constructor filters the
 * policies with status "4", groups them by insured, and gives each person six fresh CommonPremium
 * calculators. Each policy is fed to every calculator; a calculator that recognises liabilities
 * adds Info entries to its nested result map. A calculator's total is then either the sum or the
 * largest of its sub-item sums. The toKeyValue methods and the getters read these calculators
 * after construction and never recompute them.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper;

import android.util.Log;

import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.bean.LiabilityBean;
import cn.zalsazo.maibaoxian.main.consumer.payment.POLICY;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumCalculateHelper {

    /**
     * Base calculator for one category. calculate may be called once per policy and adds to result
     * each time. getTotal then reduces result to one number, using totalRule. compareTo orders
     * calculators by where their tag appears in POLICY.Premium.
     */
    static public abstract class CommonPremium implements Comparable<CommonPremium>{
        public String tag = "";
        protected TOTAL_RULE totalRule = TOTAL_RULE.ADD;

        //key1:主险种名
        //key2:副险
        //{child1:child2:[]}
        protected Map<String, Map<String, List<Info>>> result = new HashMap<>(1);

        /**
         * initTag and setTotalRule are overridable hooks that run here, before any subclass field
         * initialisers. Overrides may only assign the base fields tag and totalRule, because
         * fields such as rule or idList are not set yet.
         */
        public CommonPremium(){
            initTag();
            setTotalRule();
        }

        public TOTAL_RULE getTotalRule() {
            return totalRule;
        }

        public Map<String, Map<String, List<Info>>> getResult() {
            return result;
        }

        /**
         * Parses the JSON from getRule as group -> sub-item -> options and matches each sub-item's
         * tags against this policy's liabilities. Any match appends an Info, and the per-policy
         * map is merged into result group by group. Returns whether anything matched in this call
         * or in an earlier group of it. The caller uses that to decide whether the policy falls
         * through to OtherPremium.
         */
        public boolean calculate(ConsumerInsuranceBean.InsuranceInfo insuranceBean) {
            boolean isMatcher = false;
            String rule = getRule();
            if(rule == null) return isMatcher;

            //取出该险种解析出来的所有责任
            final String TAG = "PremiumCalculateHelper/debug";
            // Sorting fixes which liability is checked first, so when several could match a
            // sub-item, the first one in LiabilityBean order is recorded.
            List<LiabilityBean> liabilityBeanList = ConsumerInsuranceBean.getTagInfo(insuranceBean, true);
            Collections.sort(liabilityBeanList);
            if (liabilityBeanList == null || liabilityBeanList.isEmpty()) return isMatcher;
            try{
                // The rule string is parsed again on every call, so each policy is checked against
                // the same fresh rule tree.
                JSONObject root = new JSONObject(rule);
                //遍历主险种
                Iterator<String> rootKeys = root.keys();
                while(rootKeys.hasNext()){
                    String key1 = rootKeys.next();
                    //重疾险
                    boolean flag = key1.equals("重疾（非癌症）");
                    Log.d(TAG, "keyVar1-------->" + key1);
                    JSONObject child1 = root.getJSONObject(key1);
                    Iterator<String> childKeys = child1.keys();

                    //取出key值
                    //如：轻度重疾确诊赔付
                    Map<String, List<Info>> map = new HashMap<>(1);
                    // Label for the sub-item loop. A successful match jumps here with continue L1,
                    // so each sub-item records at most one real match per policy.
                    L1:
                    while(childKeys.hasNext()) {
                        String key2 = childKeys.next();
                        Log.d(TAG, "    keyVar2-------->" + key2);
                        JSONObject tagRule = child1.getJSONObject(key2);

                        //是否累加给总值
                        boolean isAddTotal;
                        // Option defaults when a key is missing: addToTotal true, equal true,
                        // isTag true, isShow false, addToParent true.
                        if(tagRule.has("addToTotal")) {
                            isAddTotal = tagRule.getBoolean("addToTotal");
                        }else{
                            isAddTotal = true;
                        }

                        //是否完全匹配，否则按包含匹配
                        boolean equal = true;
                        if(tagRule.has("equal")) {
                            equal = tagRule.getBoolean("equal");
                        }

                        //是否匹配tag
                        boolean isTag = true;
                        //匹配字段
                        if(tagRule.has("isTag")){
                            isTag = tagRule.getBoolean("isTag");
                        }

                        //如果一个都没有匹配成功，UI也显示“0”
                        boolean isShow = false;
                        //是否显示
                        if(tagRule.has("isShow")){
                            isShow = tagRule.getBoolean("isShow");
                        }

                        //是否累加给parent
                        boolean isAddParent = true;
                        if(tagRule.has("addToParent")){
                            isAddParent = tagRule.getBoolean("addToParent");
                        }

                        // tags is required. If it is missing, getJSONArray throws, and the catch
                        // below ends the whole call, keeping only groups already merged.
                        JSONArray tags = tagRule.getJSONArray("tags");
                        int L = tags.length();
                        for (int i = 0; i < L; i++){
                            boolean isLast = false;
                            // isLast is true only for the final tag of the sub-item. The zero
                            // placeholders below are produced only while the last tag is being
                            // tried.
                            if(L == i + 1) isLast = true;

                            String tagName = tags.getString(i);
                            Log.d(TAG, "        tagName-------->" + tagName);
                            for(LiabilityBean liabilityBean : liabilityBeanList){
                                boolean isEquals;
                                // Three matching modes. equal with isTag checks the liability's
                                // tags. equal without isTag needs shortName to be identical. When
                                // equal is false, any shortName containing the tag text matches,
                                // whatever isTag says.
                                if(equal){
                                    if(isTag) {
                                        isEquals = liabilityBean.tags.contains(tagName);
                                    }else{
                                        isEquals = liabilityBean.shortName.equals(tagName);
                                    }
                                }else{
                                    isEquals = liabilityBean.shortName.contains(tagName);
                                }

                                // Tags are tried in array order, and liabilities in sorted order
                                // inside each tag. An earlier tag therefore wins over a later one
                                // even if the later tag would match an earlier liability.
                                if (isEquals) {
                                    isMatcher = true;
                                    Info info = new Info();
                                    info.isAddTotal = isAddTotal;
                                    info.securityMoney = liabilityBean.SecurityMoney;
                                    info.bName = insuranceBean.BInsured;
                                    info.isShow = isShow;
                                    info.isAddParent = isAddParent;

                                    List<Info> infoList = map.get(key2);
                                    if(infoList == null){
                                        infoList = new ArrayList<>();
                                    }

                                    infoList.add(info);
                                    map.put(key2, infoList);

                                    Log.d(TAG, "            mathcer success");
                                    Log.d(TAG, "            isMatcher = " + isEquals
                                            + "," + "securityMoney = " + liabilityBean.SecurityMoney
                                            + "," + "shortName = " + liabilityBean.shortName
                                            + "," + "bName = " + insuranceBean.BInsured);
                                    // Skips the remaining tags and liabilities for this sub-item,
                                    // so the same policy never adds two real amounts to one
                                    // sub-item.
                                    continue L1;
                                } else {
                                    // For a displayed sub-item, each liability that fails the last
                                    // tag adds a "0" entry. Example: three liabilities where only
                                    // the third matches the single tag gives [0, 0, money]; the
                                    // zeros add nothing to getTotal.
                                    if(isLast && isShow) {
                                        Info info = new Info();
                                        info.isAddTotal = isAddTotal;
                                        //显示就不累加了
                                        info.securityMoney = "0";
                                        info.bName = insuranceBean.BInsured;
                                        info.isShow = isShow;
                                        info.isAddParent = isAddParent;

                                        List<Info> infoList = map.get(key2);
                                        if(infoList == null){
                                            infoList = new ArrayList<>();
                                        }

                                        infoList.add(info);
                                        map.put(key2, infoList);

                                        Log.d(TAG, "            isMatcher = " + isEquals
                                                + "," + "securityMoney = " + liabilityBean.SecurityMoney
                                                + "," + "shortName = " + liabilityBean.shortName
                                                + "," + "bName = " + insuranceBean.BInsured);
                                    }
                                }
                            }
                        }
                    }
                    // Merged even when map is empty, so every visited group gets a key in result,
                    // possibly with no sub-items.
                    putMap(result, key1, map);
                    //重疾的中，只有命中重疾险，才需要break
                    if(flag && isMatcher){
                        break;
                    }
                }

            } catch (JSONException e) {
                // Groups merged before the failure stay in result, and the method still returns
                // the isMatcher value reached so far.
                e.printStackTrace();
            }
            return isMatcher;
        }

        /**
         * Appends list to the entry for name, creating it if needed. A null list leaves the map
         * untouched, so Infos from several policies pile up under one sub-item.
         */
        private void put(Map<String, List<Info>> map,
                          String name,
                          List<Info> list){
            if(list != null) {
                List<Info> infoList = map.get(name);
                if(infoList == null) infoList = new ArrayList<>();

                infoList.addAll(list);
                map.put(name, infoList);
            }
        }

        /**
         * Merges one policy's sub-item map into the group called name in parent. Existing lists
         * grow rather than being replaced.
         */
        private void putMap(Map<String, Map<String, List<Info>>> parent,
                            String name,
                            Map<String, List<Info>> child){
            Map<String, List<Info>> map = parent.get(name);
            if(map == null) map = new HashMap<>();

            for(Map.Entry<String, List<Info>> entry : child.entrySet()){
                String key = entry.getKey();
                List<Info> value = entry.getValue();
                put(map, key, value);
            }

            parent.put(name, map);
        }

        public abstract String getRule();

        /**
         * Does nothing by default, so totalRule stays ADD unless a subclass overrides this.
         */
        public void setTotalRule(){

        };

        /**
         * Subclasses set tag here. The tag is the category key used by get(tag), toKeyValue and
         * compareTo.
         */
        protected abstract void initTag();

        /**
         * Adds value numerically to the number already stored under key. The sum is written back
         * in Java's double-to-string form, e.g. "100.0".
         */
        protected void put(Map<String, String> map, String key, String value){
            double oldValue = Utils.string2Double(map.get(key));
            double addValue = Utils.string2Double(value);
            double newValue = oldValue + addValue;

            map.put(key, newValue + "");
        }

        /**
         * Sums the isAddTotal amounts of each sub-item, across all policies. Under MAX the result
         * is the largest such sum; under ADD it is the sum of all of them. Example: sub-items
         * 100000 and 300000 give "300000.0" under MAX and "400000.0" under ADD. An empty result
         * gives "0".
         */
        public String getTotal(){
            if(result.isEmpty()) return "0";

            double v = 0;
            for(Map.Entry<String, Map<String, List<Info>>> entry1 : result.entrySet()){
                Map<String, List<Info>> map = entry1.getValue();
                // A null group map makes the whole total "0", even if other groups held amounts.
                if(map == null) return "0";
                for(Map.Entry<String, List<Info>> entry2 : map.entrySet()){
                    List<Info> infoList = entry2.getValue();
                    if(infoList == null){ continue; }

                    //累加该项下计入总值的保额
                    double sum = 0;
                    // Only isAddTotal is read here. isShow and isAddParent stay on each Info for
                    // code that reads getResult.
                    for(Info pInfo: infoList){
                        if(pInfo.isAddTotal){
                            sum += Utils.string2Double(pInfo.securityMoney);
                        }
                    }

                    // MAX compares whole sub-item sums, not single entries. Sub-items from
                    // different groups compete with each other.
                    if(totalRule == TOTAL_RULE.MAX){
                        if(v < sum){
                            v = sum;
                        }
                    }else {
                        v += sum;
                    }
                }
            }

            return v + "";
        }

        @Override
        public int compareTo(CommonPremium o) {
            String me = this.tag;
            String other = o.tag;
            String[] array = POLICY.Premium.getArray();

            int key1 = 0;
            int key2 = 0;
            String name;
            for(int i = 0; i < array.length; i++){
                name = array[i];
                if(name.equals(me)){
                    key1 = i;
                }
                if(name.equals(other)){
                    key2 = i;
                }
            }

            // Subtracting array indices cannot overflow because both are small positions. A
            // negative result sorts this calculator first.
            return key1 - key2;
        }
    }

    /**
     * Critical illness category under tag 重疾, totalled with MAX. The largest sub-item sum, not
     * their sum, becomes the category total.
     */
    static public class StrickenPremium extends CommonPremium{

        /**
         * Two groups. Non-cancer mild and full critical illness are matched by tag and always
         * shown. Cancer items are matched by tag, plus lung and liver cancer, which are matched as
         * substrings of shortName. Those two have addToTotal false, so they are listed but never
         * counted in getTotal.
         */
        private String rule =
                "{" +
                        "\"重疾（非癌症）\":{" +
                            "\"轻度重疾确诊赔付\":{" +
                                "\"isShow\":true," +
                                "\"equal\":true," +
                                "\"addToTotal\":true," +
                                "\"tags\":[\"轻症重疾\"]" +
                            "}," +
                            "\"重疾确诊赔付\":{" +
                                "\"isShow\":true," +
                                "\"equal\":true," +
                                "\"addToTotal\":true," +
                                "\"tags\":[\"重疾\"]" +
                            "}" +
                        "},"+
                        "\"癌症\":{" +
                            "\"癌症确诊赔付\":{" +
                                "\"equal\":true," +
                                "\"addToTotal\":true," +
                                "\"tags\":[\"癌症\"]" +
                            "}," +
                            "\"轻度癌症确诊赔付\":{" +
                                "\"equal\":true," +
                                "\"addToTotal\":true," +
                                "\"tags\":[\"轻症癌症\"]" +
                            "},"+
                            "\"肺癌\":{" +
                                "\"isTag\":false," +
                                "\"equal\":false," +
                                "\"addToParent\":false," +
                                "\"addToTotal\":false," +
                                "\"tags\":[\"肺癌\"]" +
                            "},"+
                            "\"肝癌\":{" +
                                "\"isTag\":false," +
                                "\"equal\":false," +
                                "\"addToParent\":false," +
                                "\"addToTotal\":false," +
                                "\"tags\":[\"肝癌\"]" +
                            "}"+
                        "}" +
                "}";

        @Override
        public String getRule() {
            return rule;
        }

        /**
         * MAX stops the mild and full critical illness sums from being added together.
         */
        @Override
        public void setTotalRule(){
            totalRule = TOTAL_RULE.MAX;
        }

        @Override
        protected void initTag(){
            tag = "重疾";
        }
    }

    /**
     * Medical category under tag 医疗, totalled with MAX.
     */
    static public class MedicalPremium extends CommonPremium{

        /**
         * Every group matches exact shortName values (isTag false). Some names appear in more than
         * one group, e.g. 医疗费最高报销 appears in three, so one liability can be recorded under several
         * groups. Only the two hospital groups have addToTotal true, so the accident medical and
         * daily allowance groups never feed the total.
         */
        private String rule =
                "{" +
                        "\"一般疾病住院最高报销\":{" +
                            "\"一般疾病住院最高报销\":{" +
                                "\"isShow\":true," +
                                "\"isTag\":false," +
                                "\"equal\":true," +
                                "\"addToTotal\":true," +
                                "\"tags\":[\"一般意外、疾病住院医疗最高报销\", " +
                                "\"非癌症住院医疗最高报销\", " +
                                "\"疾病住院医疗最高报销\", " +
                                "\"疾病住院最高报销\", " +
                                "\"每次住院前后门诊最高报销\", " +
                                "\"每次住院社保范围内医疗费最高报销\", " +
                                "\"每次住院社保范围外药品费最高报销\", " +
                                "\"每次住院医疗最高报销\", " +
                                "\"门诊及住院医疗费用\", " +
                                "\"门诊及住院医疗费用最高报销\", " +
                                "\"社保范围外药品费最高报销\", " +
                                "\"社保内意外医药费最高报销\", " +
                                "\"社保外医疗费用最高报销\", " +
                                "\"社保外意外医药费最高报销\", " +
                                "\"一般住院医疗最高报销\", " +
                                "\"一般住院治疗费每次最高\", " +
                                "\"医疗费最高报销\", " +
                                "\"意外和疾病住院和门急诊\", " +
                                "\"住院及前后门诊医疗费最高报销\", " +
                                "\"住院医疗、特殊门诊医疗最高报销\", " +
                                "\"住院医疗费用保险金\", " +
                                "\"住院医疗费用最高报销（含自费药）\", " +
                                "\"住院医疗费最高报销\", " +
                                "\"住院医疗每次最高报销\", " +
                                "\"住院医疗每年最高报销\", " +
                                "\"住院医疗每人最高报销\", " +
                                "\"住院医疗最高报销\", " +
                                "\"一般疾病住院医疗最高报销\"" +
                                "]" +
                            "}" +
                        "}," +
                        "\"重大疾病住院报销\":{" +
                            "\"重大疾病住院报销\":{" +
                                "\"isShow\":true," +
                                "\"isTag\":false," +
                                "\"equal\":true," +
                                "\"addToTotal\":true," +
                                "\"tags\":[\"重大疾病住院医疗最高报销\"," +
                                "\"疾病住院医疗最高报销\", " +
                                "\"疾病住院最高报销\", " +
                                "\"每次住院前后门诊最高报销\", " +
                                "\"每次住院社保范围内医疗费最高报销\", " +
                                "\"每次住院社保范围外药品费最高报销\", " +
                                "\"每次住院医疗最高报销\", " +
                                "\"门诊及住院医疗费用\", " +
                                "\"门诊及住院医疗费用最高报销\", " +
                                "\"社保范围外药品费最高报销\", " +
                                "\"社保内意外医药费最高报销\", " +
                                "\"社保外医疗费用最高报销\", " +
                                "\"社保外意外医药费最高报销\", " +
                                "\"医疗费最高报销\", " +
                                "\"意外和疾病住院和门急诊\", " +
                                "\"住院及前后门诊医疗费最高报销\", " +
                                "\"住院医疗、特殊门诊医疗最高报销\", " +
                                "\"住院医疗费用保险金\", " +
                                "\"住院医疗费用最高报销（含自费药）\", " +
                                "\"住院医疗费最高报销\", " +
                                "\"住院医疗每次最高报销\", " +
                                "\"住院医疗每年最高报销\", " +
                                "\"住院医疗每人最高报销\", " +
                                "\"住院医疗最高报销\"" +
                                "]" +
                            "}" +
                        "}," +
                        "\"意外医疗最高报销\":{" +
                            "\"意外医疗最高报销\":{" +
                                "\"isTag\":false," +
                                "\"equal\":true," +
                                "\"addToTotal\":false," +
                                "\"tags\":[\"个人意外医疗最高报销\", " +
                                "\"每次意外医疗最高报销\", " +
                                "\"每人意外医疗费最高报销\", " +
                                "\"每人意外医疗最高报销\", " +
                                "\"一般意外医疗最高报销\", " +
                                "\"意外门急诊医疗最高报销\", " +
                                "\"意外门急诊最高报销\", " +
                                "\"意外门诊费最高报销\", " +
                                "\"意外门诊医疗最高报销\", " +
                                "\"意外门诊最高报销\", " +
                                "\"意外伤害医疗\", " +
                                "\"意外伤害医疗保险金额\", " +
                                "\"意外伤害医疗费用\", " +
                                "\"意外医疗累计最高报销\", " +
                                "\"意外医疗最高报销\", " +
                                "\"意外医疗最高报销（家庭共用保额）\", " +
                                "\"意外医药费最高报销\", " +
                                "\"意外住院和门急诊\", " +
                                "\"意外住院医疗费最高报销\", " +
                                "\"意外住院医疗最高报销\", " +
                                "\"意外住院最高报销\", " +
                                "\"医疗费最高报销\", " +
                                "\"意外和疾病住院和门急诊\"" +
                                "]" +
                            "}" +
                        "}," +
                        "\"意外住院每日津贴\":{" +
                            "\"意外住院每日津贴\":{" +
                                "\"isTag\":false," +
                                "\"equal\":true," +
                                "\"addToTotal\":false," +
                                "\"tags\":[\"意外住院每日津贴\", " +
                                "\"一般住院每日津贴\", " +
                                "\"住院每日津贴\", " +
                                "\"一般意外住院每日津贴\", " +
                                "\"65岁前一般住院每日津贴\", " +
                                "\"每人意外住院每日津贴\", " +
                                "\"每日意外住院补贴金额\", " +
                                "\"每日住院津贴\", " +
                                "\"意外和疾病住院津贴\", " +
                                "\"意外普通住院每日津贴\", " +
                                "\"意外一般住院每日津贴\", " +
                                "\"意外住院津贴\"" +
                                "]" +
                            "}" +
                        "}" +
                "}";

        @Override
        public String getRule() {
            return rule;
        }

        /**
         * With MAX, a liability recorded in both hospital groups counts once, as the larger
         * sub-item, instead of twice.
         */
        @Override
        public void setTotalRule(){
            totalRule = TOTAL_RULE.MAX;
        }

        @Override
        protected void initTag(){
            tag = "医疗";
        }
    }

    /**
     * Accident category under tag 意外, totalled with MAX. The default isTag and addToTotal options
     * apply to every group.
     */
    static public class AccidentPremium extends CommonPremium{
        /**
         * Each group lists its own tag first and 综合意外 second. A policy that has only a
         * comprehensive accident liability therefore matches all five groups with the same amount,
         * and MAX then counts it once.
         */
        private String rule =
                "{" +
                        "\"航空意外保障\":{" +
                        "\"航空意外保障\":{" +
                        "\"equal\":true," +
                        "\"tags\":[\"航空意外\", \"综合意外\"]" +
                        "}" +
                        "}, " +
                        "\"水陆公共交通意外保障\":{" +
                        "\"水陆公共交通意外保障\":{" +
                        "\"equal\":true," +
                        "\"tags\":[\"公共交通\", \"综合意外\"]" +
                        "}" +
                        "}, " +
                        "\"私家车意外保障\":{" +
                        "\"私家车意外保障\":{" +
                        "\"equal\":true," +
                        "\"tags\":[\"私家车\", \"综合意外\"]" +
                        "}" +
                        "}, " +
                        "\"自然灾害意外保障\":{" +
                        "\"自然灾害意外保障\":{" +
                        "\"equal\":true," +
                        "\"tags\":[\"自然灾害\", \"综合意外\"]" +
                        "}" +
                        "}, " +
                        "\"其他意外保障\":{" +
                        "\"其他意外保障\":{" +
                        "\"equal\":true," +
                        "\"tags\":[\"一般意外\", \"综合意外\"]" +
                        "}" +
                        "}" +
                        "}";
        @Override
        public String getRule() {
            return rule;
        }

        /**
         * Overrides the base no-op even without the annotation, so this category uses MAX.
         */
        public void setTotalRule(){
            totalRule = TOTAL_RULE.MAX;
        }

        @Override
        protected void initTag(){
            tag = "意外";
        }
    }

    /**
     * Death category under tag 身价. It keeps the default ADD rule, so amounts from every policy are
     * added together.
     */
    static public class DeadPremium extends CommonPremium{

        /**
         * One shown group that matches any of three tags, first match wins. If nothing matches,
         * isShow still produces "0" entries.
         */
        private String rule =
                "{" +
                        "\"非意外身故保障\":{" +
                        "\"非意外身故保障\":{" +
                        "\"isShow\":true," +
                        "\"equal\":true," +
                        "\"tags\":[\"身故\",\"身故全残\",\"疾病身故\"]" +
                        "}" +
                        "}" +
                        "}";

        @Override
        protected void initTag(){
            tag = "身价";
        }

        @Override
        public String getRule() {
            return rule;
        }
    }

    /**
     * Pension category under tag 养老. It does not use the JSON rule; it matches liabilities by tag
     * ids taken from the 养老 category.
     */
    static public class PasturePremium extends CommonPremium{
        /**
         * Category ids loaded once per instance in the constructor and used by calculate.
         */
        List<String> idList;

        public PasturePremium(){
            // Runs after the base constructor, so idList is still null while initTag and
            // setTotalRule run.
            idList = InsurancePaymentHelper.parseCategory(BrokerApplication.getApplication(), "养老");
        }

        @Override
        public String getRule() {
            return null;
        }

        @Override
        public boolean calculate(ConsumerInsuranceBean.InsuranceInfo insuranceBean) {
            boolean isMatcher = false;

            // Checks whether any tag id on any liability of the policy is in idList. break L1
            // stops at the first hit.
            List<ConsumerInsuranceBean.LiabilitysBean> Liabilitys = insuranceBean.Liabilitys;
            if (Liabilitys != null) {
                L1:
                for(int i = 0; i < Liabilitys.size(); i++){
                    List<ConsumerInsuranceBean.LiabilityTagInfoBean> infoList = Liabilitys.get(i).LiabilityTagInfo;
                    for (int j = 0; infoList != null && j < infoList.size(); j++) {
                        ConsumerInsuranceBean.LiabilityTagInfoBean info = infoList.get(j);
                        String id = info.id;
                        if (idList.contains(id)) {
                            isMatcher = true;
                            break L1;
                        }
                    }
                }
            }

            if(isMatcher){
                // Only the first liability returned for the matching ids supplies the amount
                // recorded for this policy.
                List<LiabilityBean> liabilities = ConsumerInsuranceBean.getTagInfo(idList, insuranceBean);
                LiabilityBean liabilityBean = liabilities.get(0);

                String key1 = insuranceBean.Name;
                Map<String, List<Info>> map = new HashMap<>();

                Info info = new Info();
                info.securityMoney = liabilityBean.SecurityMoney;
                info.bName = insuranceBean.BInsured;

                List<Info> infoList = new ArrayList<>(1);
                infoList.add(info);

                map.put(key1, infoList);
                // The current result size is appended, so each policy gets its own entry. Two
                // policies both named X are stored as "X_0" and "X_1", and getTotal with ADD adds
                // them.
                result.put(key1 + "_" + result.size(), map);
            }

            return isMatcher;
        }

        @Override
        protected void initTag(){
            tag = "养老";
        }
    }

    /**
     * Catch-all category under tag 其他. It receives policies that no other calculator matched and
     * records the policy-level SecurityMoney.
     */
    static public class OtherPremium extends CommonPremium{

        @Override
        public String getRule() {
            return null;
        }

        /**
         * Records the policy as one entry under "Name_index", the same way as PasturePremium, and
         * then adds it to the total with ADD.
         */
        @Override
        public boolean calculate(ConsumerInsuranceBean.InsuranceInfo insuranceBean) {

            Map<String, List<Info>> map = new HashMap<>();
            String key = insuranceBean.Name;

            Info info = new Info();
            info.securityMoney = insuranceBean.SecurityMoney;
            info.bName = insuranceBean.BInsured;
            List<Info> infoList = new ArrayList<>(1);
            infoList.add(info);
            map.put(key, infoList);
            result.put(key + "_" + result.size(), map);
            // Always returns false, so the caller's fall-through test does not depend on this
            // calculator.
            return false;
        }

        @Override
        protected void initTag(){
            tag = "其他";
        }
    }

    /**
     * One recorded amount. securityMoney is kept as text and turned into a number only when totals
     * are computed.
     */
    static public class Info{
        public String securityMoney;
        public String bName;
        /**
         * The defaults here apply to PasturePremium and OtherPremium entries, which set only the
         * amount and the name.
         */
        public boolean isAddTotal = true;
        public boolean isAddParent = true;
        public boolean isShow = false;
    }

    //求险种总值
    static public enum TOTAL_RULE{
        /**
         * Adds up every sub-item sum.
         */
        ADD,
        /**
         * Keeps only the largest sub-item sum.
         */
        MAX;
    }

    /**
     * Maps each insured name to six calculators in compareTo order. It is filled once by the
     * constructor.
     */
    public Map<String, List<CommonPremium>> mDataMap;

    /**
     * All work is done here. Afterwards the getters and toKeyValue only read mDataMap.
     */
    public PremiumCalculateHelper(List<ConsumerInsuranceBean.InsuranceInfo> infoList) {
        calculate(infoList);
    }

    /**
     * Returns the first calculator in the list whose tag equals tag, or null if there is none or
     * the list is null.
     */
    private CommonPremium get(List<CommonPremium> premiumList, String tag){
        if(premiumList != null){
            for(CommonPremium premium : premiumList){
                if(tag.equals(premium.tag)) return premium;
            }
        }

        return null;
    }

    /**
     * Returns the sorted calculators for one insured, or null if that name has no in-force
     * policies.
     */
    public List<CommonPremium> getByName(String name){
        return mDataMap.get(name);
    }

    /**
     * For each insured, returns the calculator with the given tag. A value is null when no
     * calculator carries that tag.
     */
    public Map<String, CommonPremium> get(String tag){
        Map<String, CommonPremium> map = new HashMap<>(mDataMap.size());
        for(Map.Entry<String, List<CommonPremium>> entry : mDataMap.entrySet()){
            String key = entry.getKey();
            List<CommonPremium> value = entry.getValue();
            CommonPremium premium = get(value, tag);
            map.put(key, premium);
        }

        return map;
    }

    private void calculate(List<ConsumerInsuranceBean.InsuranceInfo> infoList){
        // Only policies that InsurancePaymentHelper returns for status "4" are counted. The rest
        // never reach any calculator.
        List<ConsumerInsuranceBean.InsuranceInfo> protecting = InsurancePaymentHelper.getInsuraceListByStatus(infoList, "4");
        // The map keys become the insured names used as mDataMap keys.
        Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> aData = InsurancePaymentHelper.getAllContactByInsuranceListAndStatus(protecting);

        mDataMap = new HashMap<>(aData.size());
        //以被保人总账
        for (Map.Entry<String, List<ConsumerInsuranceBean.InsuranceInfo>> entry : aData.entrySet()) {
            String bName = entry.getKey();
            List<ConsumerInsuranceBean.InsuranceInfo> bList = entry.getValue();

            //各个分险种进行赋值
            List<CommonPremium> mLists = new ArrayList<>(6);

            // Fresh calculators are made for each insured, because each keeps its own result and
            // totals must not mix between people.
            CommonPremium StrickenPremium = new StrickenPremium();
            CommonPremium MedicalPremium = new MedicalPremium();
            CommonPremium AccidentPremium = new AccidentPremium();
            CommonPremium DeadPremium = new DeadPremium();
            CommonPremium PasturePremium = new PasturePremium();
            CommonPremium OtherPremium = new OtherPremium();

            boolean isM1, isM2, isM3, isM4, isM5;
            if (bList != null) {
                for (ConsumerInsuranceBean.InsuranceInfo insuranceBean : bList) {
                    // All five calls always run because each call adds to its calculator's result.
                    // One policy can count in several categories, so the calls must not be chained
                    // with || or reordered around the test below.
                    isM1 = StrickenPremium.calculate(insuranceBean);
                    isM2 = MedicalPremium.calculate(insuranceBean);
                    isM3 = AccidentPremium.calculate(insuranceBean);
                    isM4 = DeadPremium.calculate(insuranceBean);
                    isM5 = PasturePremium.calculate(insuranceBean);

                    // A policy goes to the catch-all only when none of the five category
                    // calculators matched it.
                    if(!isM1 && !isM2 && !isM3 && !isM4 && !isM5){
                        OtherPremium.calculate(insuranceBean);
                    }
                }
            }

            //排序
            mLists.add(StrickenPremium);
            mLists.add(MedicalPremium);
            mLists.add(AccidentPremium);
            mLists.add(DeadPremium);
            mLists.add(PasturePremium);
            mLists.add(OtherPremium);
            // Orders the six calculators by their tag's position in POLICY.Premium. The insertion
            // order above does not matter.
            Collections.sort(mLists);

            mDataMap.put(bName, mLists);
        }
    }

    /**
     * Adds each category total across all insured. Example: 重疾 totals "300000.0" and "200000.0"
     * give "500000.0". MAX is applied per person before this addition.
     */
    public Map<String, String> toKeyValue(){
        Map<String, String> keyValueMap = new HashMap<>(6);
        for(Map.Entry<String, List<CommonPremium>> entry : mDataMap.entrySet()){
            List<CommonPremium> mLists = entry.getValue();
            for(CommonPremium premium : mLists){
                String tag = premium.tag;
                String total = premium.getTotal();

                // Adds to the entry for this tag, so a tag that appears under several people ends
                // with their combined total.
                put(keyValueMap, tag, total);
            }
        }

        return keyValueMap;
    }

    //从被保险人角度统计各险种对应的总体
    public Map<String, String> toKeyValue(String name){
        Map<String, String> keyValueMap = new HashMap<>(6);

        // For an unknown name the returned map is empty rather than null.
        List<CommonPremium> mLists = mDataMap.get(name);
        if(mLists != null) {
            for (CommonPremium premium : mLists) {
                String tag = premium.tag;
                String total = premium.getTotal();
                keyValueMap.put(tag, total);
            }
        }

        return keyValueMap;
    }

    /**
     * Adds value numerically to the number already stored under tag and stores the result in
     * double-to-string form.
     */
    private void put(Map<String, String> map, String tag, String value){
        double total = Utils.string2Double(map.get(tag));
        total += Utils.string2Double(value);
        map.put(tag, total + "");
    }
}
