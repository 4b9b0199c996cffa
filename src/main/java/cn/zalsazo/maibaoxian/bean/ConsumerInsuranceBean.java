/*
 * Models a customer's insurance policies and provides static helpers that parse, cache, group,
 * filter and sort them. parseConsumerInsurance reads a response whose "data" object maps user ids
 * to policy bundles. It stores each bundle in LruCacheHelper and its version in CacheUtils, both
 * under the key that findInsuranceInfo later reads back. Policy lists are grouped by insured name
 * with parseInsuranceMap, then filtered by the Status codes that InsuranceInfo's predicates test,
 * and ordered by start date or by status weight. Liability entries carry tags, which the
 * getTagInfo variants copy into sorted LiabilityBean lists.
 */
package cn.zalsazo.maibaoxian.bean;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerInsuranceBean implements Serializable {

    /**
     * Key of this bundle inside the response's "data" object; it is also part of the cache key.
     */
    public String uid;

    /**
     * Starts as an empty bundle, so a bean returned by findInsuranceInfo on a cache miss still has
     * a non-null info list.
     */
    public InsuranceBean insuranceBean = new InsuranceBean();

    /**
     * Puts later start dates first, despite the name: it returns rTime minus lTime, so a larger
     * right-hand value gives a positive result and the left item moves after it. An empty
     * StartDate counts as 0 and sorts last. Both values are divided by 1000 before subtracting, so
     * two dates closer than 1000 units may compare equal.
     */
    public static Comparator mCompareTimeAsc = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            InsuranceInfo lStatus = (InsuranceInfo) lhs;
            InsuranceInfo rStatus = (InsuranceInfo) rhs;
            long lTime = TextUtils.isEmpty(lStatus.StartDate) ? 0 : Utils.String2Long(lStatus.StartDate);
            long rTime = TextUtils.isEmpty(rStatus.StartDate) ? 0 : Utils.String2Long(rStatus.StartDate);
            return (int) (rTime / 1000 - lTime / 1000);
        }
    };

    /**
     * Splits the list into two groups and concatenates them. The first group holds policies with a
     * real start date (not empty and not "0") whose status is neither failed (-2, 6) nor pending
     * (3). The second group holds everything else. Each group is sorted with mCompareTimeAsc. For
     * example, a pending policy with a valid date still lands in the second group. An empty input
     * gives an empty list.
     */
    public static List<InsuranceInfo> getStartDataInsuranceList(List<InsuranceInfo> insuranceInfos) {
        List<InsuranceInfo> list = new ArrayList<>(1);

        List<InsuranceInfo> hasStartDateList = new ArrayList<>(1);
        List<InsuranceInfo> emptyDataList = new ArrayList<>(1);
        for (int i = 0; i < insuranceInfos.size(); i++) {
            InsuranceInfo insuranceInfo = insuranceInfos.get(i);
            if (!TextUtils.isEmpty(insuranceInfo.StartDate) && !TextUtils.equals("0",insuranceInfo.StartDate) && !insuranceInfo.isTouBaoShiBai() && !insuranceInfo.isDaiShengXiao())
                hasStartDateList.add(insuranceInfo);
            else
                emptyDataList.add(insuranceInfo);
        }

        Collections.sort(hasStartDateList, mCompareTimeAsc);
        Collections.sort(emptyDataList, mCompareTimeAsc);
        list.addAll(hasStartDateList);
        list.addAll(emptyDataList);
        return list;
    }

    /**
     * Puts policies in force (status 4) ahead of all others, and orders each half by start date
     * through getStartDataInsuranceList. Input order survives only within ties.
     */
    public static List<InsuranceInfo> getSecurityInsuranceList(List<InsuranceInfo> insuranceInfos){
        List<InsuranceInfo> list = new ArrayList<>(1);

        List<InsuranceInfo> securityList = new ArrayList<>(1);
        List<InsuranceInfo> otherStateList = new ArrayList<>(1);
        for (int i = 0; i < insuranceInfos.size(); i++) {
            InsuranceInfo insuranceInfo = insuranceInfos.get(i);
            if(insuranceInfo.isBaoZhangZhong()){
                securityList.add(insuranceInfo);
            }else{
                otherStateList.add(insuranceInfo);
            }
        }

        // have start date
        securityList = getStartDataInsuranceList(securityList);
        otherStateList = getStartDataInsuranceList(otherStateList);

        list.addAll(securityList);
        list.addAll(otherStateList);

        return list;
    }

    /**
     * Each key of "data" becomes one bean. Aid is prefixed to the cache key so that bundles cached
     * for different Aid values stay separate. A JSONException on a missing "data" or a bad entry
     * ends the loop and returns the beans parsed so far. Only the JSON checks of org.json are
     * caught, so exceptions thrown by Gson propagate.
     */
    public static List<ConsumerInsuranceBean> parseConsumerInsurance(String json, String Aid) {
        List<ConsumerInsuranceBean> consumerInsuranceList = new ArrayList<>();
        try {
            Gson gson = new Gson();

            JSONObject rootObj = new JSONObject(json);
            JSONObject dataObj = rootObj.getJSONObject("data");


            Iterator<String> iterator = dataObj.keys();
            while (iterator.hasNext()) {
                ConsumerInsuranceBean consumerInsurance = new ConsumerInsuranceBean();

                String uid = iterator.next();
                // The value is read as a string and handed to Gson, which builds the
                // InsuranceBean.
                String insuranceStr = dataObj.getString(uid);

                consumerInsurance.uid = uid;
                // The whole bean and its P_version are cached under the same key "customer_policy"
                // + Aid + uid, in two stores.
                consumerInsurance.insuranceBean = gson.fromJson(insuranceStr, InsuranceBean.class);

                // 缓存单个用户保险信息
                LruCacheHelper.getInstance().save("customer_policy" + Aid + uid, gson.toJson(consumerInsurance));
                // 缓存单个用户保险版本号
                CacheUtils.putString("customer_policy" + Aid + uid, consumerInsurance.insuranceBean.P_version);

                consumerInsuranceList.add(consumerInsurance);
            }


        } catch (JSONException e) {
            e.printStackTrace();

        }
        return consumerInsuranceList;
    }

    /**
     * Reads back the JSON cached by parseConsumerInsurance for the same Aid and id. A miss or an
     * empty entry yields a fresh bean with a null uid and an empty policy list instead of null.
     */
    public static ConsumerInsuranceBean findInsuranceInfo(String Aid, String id) {
        String result = LruCacheHelper.getInstance().get("customer_policy" + Aid + id);

        if (TextUtils.isEmpty(result)) {
            return new ConsumerInsuranceBean();
        } else {
            Gson gson = new Gson();
            return gson.fromJson(result, ConsumerInsuranceBean.class);

        }
    }

    /**
     * Groups policies by insured name (BInsured). A null list gives an empty map. A null name
     * becomes its own null key, since HashMap allows it.
     */
    public static Map<String, List<InsuranceInfo>> parseInsuranceMap(List<InsuranceInfo> infoList) {
        Map<String, List<InsuranceInfo>> map;
        if (infoList == null) {
            map = new HashMap<>(1);
        } else {
            map = new HashMap<>();
            // keySet is a live view of the map, so the contains check below sees keys put on
            // earlier iterations.
            Set<String> mapKeySet = map.keySet();
            for (InsuranceInfo info : infoList) {
                String key = info.BInsured;
                List<InsuranceInfo> tempList;
                if (mapKeySet.contains(key)) {
                    tempList = map.get(key);
                } else {
                    tempList = new ArrayList<>(1);
                    map.put(key, tempList);
                }
                tempList.add(info);
            }
        }
        return map;
    }


    /**
     * Flattens the grouped map, keeping policies that are in force (4) or expired (5). Order
     * follows HashMap key iteration, so it is not stable across groups. A null map gives an empty
     * list, but a null list under a key would throw.
     */
    public static List<InsuranceInfo> parseAvailableCard(Map<String, List<InsuranceInfo>> infoMap) {
        List<InsuranceInfo> availableCardMap;
        if (infoMap == null) {
            availableCardMap = new ArrayList<>(1);
        } else {
            availableCardMap = new ArrayList<>();
            Set<String> availableKeySet = infoMap.keySet();
            for (String key : availableKeySet) {
                List<InsuranceInfo> tempList = infoMap.get(key);
                for (InsuranceInfo info : tempList) {
                    if (info.isBaoZhangZhong() || info.isYiShiXiao())
                        availableCardMap.add(info);
                }
            }
        }
        return availableCardMap;
    }

    /**
     * Keeps policies in force (4) plus any whose id starts with "xx_", whatever their status. For
     * example, an expired policy with id "xx_12" is kept, while one with id "12" is dropped.
     */
    public static List<InsuranceInfo> parseAvailableCardSize(Map<String, List<InsuranceInfo>> infoMap) {
        List<InsuranceInfo> availableCardMap;
        if (infoMap == null) {
            availableCardMap = new ArrayList<>(1);
        } else {
            availableCardMap = new ArrayList<>();
            Set<String> availableKeySet = infoMap.keySet();
            for (String key : availableKeySet) {
                List<InsuranceInfo> tempList = infoMap.get(key);
                for (InsuranceInfo info : tempList) {
                    if (info.isBaoZhangZhong() || (!TextUtils.isEmpty(info.id) && info.id.startsWith("xx_")))
                        availableCardMap.add(info);
                }
            }
        }
        return availableCardMap;
    }

    /**
     * Collects only expired policies (status 5), in HashMap key order.
     */
    public static List<InsuranceInfo> parseLostCard(Map<String, List<InsuranceInfo>> infoMap) {
        List<InsuranceInfo> mLostCardList;
        if (infoMap == null) {
            mLostCardList = new ArrayList<>(1);
        } else {
            mLostCardList = new ArrayList<>();
            Set<String> availableKeySet = infoMap.keySet();
            for (String key : availableKeySet) {
                List<InsuranceInfo> tempList = infoMap.get(key);
                for (InsuranceInfo info : tempList) {
                    if (info.isYiShiXiao())
                        mLostCardList.add(info);
                }
            }
        }
        return mLostCardList;
    }

    /**
     * Builds a new map holding, for each insured name, only the policies with status 4 or 5. Names
     * with no such policy get no entry. As a side effect, it removes from the input map any key
     * whose list is empty. A null input map throws.
     */
    public static Map<String, List<InsuranceInfo>> parseAvailableCardMap(Map<String, List<InsuranceInfo>> allInsuranceMap) {
        Map<String, List<InsuranceInfo>> availableCardMap = new HashMap<>(1);
        Set<String> allInsuranceMapKey = allInsuranceMap.keySet();
        Iterator<String> iterator = allInsuranceMapKey.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            List<InsuranceInfo> insuranceBeanList = allInsuranceMap.get(key);

            Iterator<InsuranceInfo> iterator2 = insuranceBeanList.iterator();
            while (iterator2.hasNext()) {
                InsuranceInfo insuranceInfo = iterator2.next();
                if (insuranceInfo.isBaoZhangZhong() || insuranceInfo.isYiShiXiao()) {
                    if (!availableCardMap.keySet().contains(key))
                        availableCardMap.put(key, new ArrayList<InsuranceInfo>(1));

                    availableCardMap.get(key).add(insuranceInfo);
                }
            }
            // Removal uses the key-set iterator, which removes the entry from allInsuranceMap
            // itself without a ConcurrentModificationException.
            if (insuranceBeanList.size() <= 0) {
                iterator.remove();
            }
        }
        return availableCardMap;
    }


    /**
     * Returns a one-entry list whose record has Uid "-1" and copies the consumer's IDCard, CName
     * and Mobile. Every other field stays null, so status checks on it are all false.
     */
    public static List<InsuranceInfo> createEmptyList(ConsumerBean consumerBean) {
        List<InsuranceInfo> list = new ArrayList<>(1);
        InsuranceInfo insuranceInfo = new InsuranceInfo();
        insuranceInfo.Uid = "-1";
        insuranceInfo.BIDCard = consumerBean.IDCard;
        insuranceInfo.BInsured = consumerBean.CName;
        insuranceInfo.BPhone = consumerBean.Mobile;
        list.add(insuranceInfo);
        return list;
    }

    /**
     * Returns null when the policy has no liabilities. Otherwise it returns the distinct tag names
     * in first-seen order. For example, liabilities tagged [a, b] and [b, c] give {a, b, c}. If
     * none of the liabilities has tags, the result is an empty array.
     */
    public static final String[] parseLiabilityTagInfo(InsuranceInfo info) {
        String[] tags = null;
        if (info.Liabilitys != null && info.Liabilitys.size() > 0) {
            List<String> tagList = new ArrayList<>();
            for (LiabilitysBean liabilitysBean : info.Liabilitys) {
                List<LiabilityTagInfoBean> LiabilityTagInfo = liabilitysBean.LiabilityTagInfo;
                // Liabilities whose tag list came through Gson as null are skipped instead of
                // failing.
                if (LiabilityTagInfo == null) continue;
                for (LiabilityTagInfoBean tagInfoBean : LiabilityTagInfo) {
                    String tag = tagInfoBean.name;
                    if (!tagList.contains(tag)) {
                        tagList.add(tag);
                    }
                }
            }
            tags = new String[tagList.size()];
            tags = tagList.toArray(tags);
        }
        return tags;
    }

    /**
     * Copies each liability into a LiabilityBean, keeping only those with at least one tag id
     * found in ids. The tags field is left unset. The result is sorted by LiabilityBean's natural
     * order. A null Liabilitys gives an empty list.
     */
    public static final List<LiabilityBean> getTagInfo(List<String> ids, InsuranceInfo info) {
        List<LiabilityBean> tagInfoList = new ArrayList<>();
        if (info.Liabilitys != null) {
            for (ConsumerInsuranceBean.LiabilitysBean liabilitysBean : info.Liabilitys) {
                LiabilityBean liabilityBean = new LiabilityBean();
                liabilityBean.id = liabilitysBean.id;
                liabilityBean.companyName = liabilitysBean.companyName;
                liabilityBean.Pid = liabilitysBean.Pid;
                liabilityBean.productFrom = liabilitysBean.productFrom;
                liabilityBean.liability = liabilitysBean.liability;
                liabilityBean.productName = liabilitysBean.productName;
                liabilityBean.shortName = liabilitysBean.shortName;
                liabilityBean.SecurityMoney = liabilitysBean.SecurityMoney;
                try {
                    if (isContainer(liabilitysBean.LiabilityTagInfo, ids)) {
                        tagInfoList.add(liabilityBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Collections.sort(tagInfoList);
        }
        return tagInfoList;
    }

    public static List<LiabilityBean> getTagInfo(InsuranceInfo info) {
        return getTagInfo(info, false);
    }


    /**
     * Copies every liability into a LiabilityBean along with its tag names. When isOnly is true,
     * entries whose SecurityMoney fails Utils.isDouble are skipped. The list is then sorted by
     * LiabilityBean's natural order.
     */
    public static List<LiabilityBean> getTagInfo(InsuranceInfo info, boolean isOnly) {
        List<LiabilityBean> tagInfoList = new ArrayList<>();
        if (info.Liabilitys != null) {
            for (ConsumerInsuranceBean.LiabilitysBean liabilitysBean : info.Liabilitys) {
                if (isOnly && !Utils.isDouble(liabilitysBean.SecurityMoney)) continue;
                LiabilityBean liabilityBean = new LiabilityBean();
                liabilityBean.id = liabilitysBean.id;
                liabilityBean.companyName = liabilitysBean.companyName;
                liabilityBean.Pid = liabilitysBean.Pid;
                liabilityBean.productFrom = liabilitysBean.productFrom;
                liabilityBean.liability = liabilitysBean.liability;
                liabilityBean.productName = liabilitysBean.productName;
                liabilityBean.shortName = liabilitysBean.shortName;
                liabilityBean.SecurityMoney = liabilitysBean.SecurityMoney;

                List<LiabilityTagInfoBean> tagInfoBeanList = liabilitysBean.LiabilityTagInfo;
                // A null tag list counts as zero tags, so the bean gets an empty list instead of
                // null.
                int count = tagInfoBeanList != null ? tagInfoBeanList.size() : 0;

                List<String> tags = new ArrayList<>(count);
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        LiabilityTagInfoBean tagInfoBean = tagInfoBeanList.get(i);
                        tags.add(tagInfoBean.name);
                    }
                }
                liabilityBean.tags = tags;
                tagInfoList.add(liabilityBean);
            }
            Collections.sort(tagInfoList);
        }
        return tagInfoList;
    }


    /**
     * Returns true as soon as one tag id appears in ids, and false for a null or empty tag list.
     * Comparison uses String equals through List.contains.
     */
    private static boolean isContainer(List<LiabilityTagInfoBean> tagList, List<String> ids) throws JSONException {
        if (tagList != null && tagList.size() > 0) {
            for (int i = 0; i < tagList.size(); i++) {
                LiabilityTagInfoBean tagInfoBean = tagList.get(i);
                String id = tagInfoBean.id;
                if (ids.contains(id))
                    return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Deserialized from each user's entry under "data"; P_version is the value cached separately
     * through CacheUtils.
     */
    public static class InsuranceBean implements Serializable {
        public List<InsuranceInfo> info = new ArrayList<>(1);
        public String P_version = "";

    }

    /**
     * Status holds string codes that the predicates below compare exactly: "4", "3", "7"/"8", "5",
     * and "-2"/"6". Any other value, or null, matches none of them.
     */
    public static class InsuranceInfo implements Serializable, Comparable {
        public String Pid;
        public String Uid;
        public String Name;
        public String Applicant;
        public String BPid;
        public String Company;
        public String BXGSid;
        public String AIDCard;
        public String AType;
        public String APhone;
        public String BType;
        public String BInsured;
        public String BIDCard;
        public String CurrencyType;
        public String CurrencyString;
        public String BPhone;
        public String StartDate;
        public String EndDate;
        public String SpecilType;
        public String Status;
        public String SecurityMoney;
        public String[] BankCards;
        public String[] FromInfo;
        public String PolicyUrl;
        public String id;
        public String remark;
        public List<LiabilitysBean> Liabilitys;
        public SpecilInfo SpecilInfo;
        public String[] imagesUrl;
        public String[] imagesUrlThumb;
        public String AddTime;


        /**
         * Writes "0" back into SecurityMoney when it is empty, so this getter changes the object.
         * It appends CurrencyString unless CurrencyType is exactly "0". A null CurrencyType
         * therefore also takes the CurrencyString branch.
         */
        public String getSecurityMoney() {
            if (TextUtils.isEmpty(SecurityMoney)) {
                SecurityMoney = "0";
            }
            String result = Utils.moneyFormatFloat(SecurityMoney);

            if (!TextUtils.equals(CurrencyType, "0")) {
                result += CurrencyString;
            } else {
                result += "元";
            }

            return result;
        }

        /**
         * 保障中
         */
        public boolean isBaoZhangZhong() {
            return TextUtils.equals("4", Status);
        }

        /**
         * 代续保
         */
        public boolean isDaiXuBao() {
            return TextUtils.equals("7", Status) || TextUtils.equals("8", Status);
        }

        /**
         * 待生效
         */
        public boolean isDaiShengXiao() {
            return TextUtils.equals("3", Status);
        }

        /**
         * 已失效
         */
        public boolean isYiShiXiao() {
            return TextUtils.equals("5", Status);
        }

        /**
         * 投保失败
         */
        public boolean isTouBaoShiBai() {
            return TextUtils.equals("-2", Status) || TextUtils.equals("6", Status);
        }

        /**
         * 是否是法定的
         */
        public boolean isLegalBeneficiary() {
            // Defaults to true. It becomes false only when a non-empty beneficiary does not start
            // with "法定". Any exception, such as a null SpecilInfo or a null
            // beneficiaryInformation, is swallowed and leaves the result true.
            boolean result = true;
            try {
                String beneficiary = SpecilInfo.beneficiaryInformation.beneficiary;
                if (!Utils.isEmpty(beneficiary)) {
                    result = beneficiary.startsWith("法定");
                }
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * Treats AddTime as seconds and checks whether it falls in the current calendar year and
         * month, in the default time zone. For example, 1000 * AddTime is the millisecond instant.
         */
        public boolean isNew() {
            long longAddTime = Utils.parseLong(AddTime);
            Date date = new Date(1000 * longAddTime);
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            calendar.setTime(date);
            int addTimeYear = calendar.get(Calendar.YEAR);
            int addTimeMonth = calendar.get(Calendar.MONTH);
            return (currentYear == addTimeYear && currentMonth == addTimeMonth);
        }


        /**
         * True only for a policy in force with a non-empty EndDate whose span is over 360 days,
         * with both dates read as seconds. For example, a span of 31536000 seconds is 365 days, so
         * the method returns true.
         */
        public boolean shouldAnalyze() {
            boolean result = false;
            if ((this.isBaoZhangZhong()) && !Utils.isEmpty(this.EndDate)) {
                long start = Utils.parseLong(this.StartDate);
                long end = Utils.parseLong(this.EndDate);
                // 86400 is the number of seconds in a day; integer division drops partial days.
                long days = (end - start) / 86400;
                if (days > 360)
                    result = true;
            }
            return result;
        }


        /**
         * Gives each status a weight: in force 5, pending 4, renewal 7/8 3, expired 2, failed 1,
         * anything else 0. It returns the other item's weight minus this one's, so heavier
         * statuses sort first. For example, this in force against another expired gives -5 + 2 =
         * -3, so this comes first.
         */
        @Override
        public int compareTo(Object another) {
            int result = 0;
            if (isBaoZhangZhong()) {
                result = result - 5;
            } else if (isDaiShengXiao()) {
                result = result - 4;
            } else if (isDaiXuBao()) {
                result = result - 3;
            } else if (isYiShiXiao()) {
                result = result - 2;
            } else if (isTouBaoShiBai()) {
                result = result - 1;
            }

            InsuranceInfo anotherInfo = (InsuranceInfo) another;
            if (anotherInfo.isBaoZhangZhong()) {
                result = result + 5;
            } else if (anotherInfo.isDaiShengXiao()) {
                result = result + 4;
            } else if (anotherInfo.isDaiXuBao()) {
                result = result + 3;
            } else if (anotherInfo.isYiShiXiao()) {
                result = result + 2;
            } else if (anotherInfo.isTouBaoShiBai()) {
                result = result + 1;
            }

            return result;
        }

        /**
         * Compares only the day of the month of the two start dates, read as seconds, and ignores
         * month and year. For example, the 3rd of one month against the 20th of any other gives 3
         * - 20 = -17, so the 3rd sorts first.
         */
        public static Comparator mCompareTimeAscByDay = new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                InsuranceInfo lStatus = (InsuranceInfo) lhs;
                InsuranceInfo rStatus = (InsuranceInfo) rhs;
                long lTime = Utils.String2Long(lStatus.StartDate) * 1000;
                long rTime = Utils.String2Long(rStatus.StartDate) * 1000;

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(lTime);
                int lDay = calendar.get(Calendar.DAY_OF_MONTH);

                calendar.setTimeInMillis(rTime);
                int rDay = calendar.get(Calendar.DAY_OF_MONTH);
                return lDay - rDay;
            }
        };


        /**
         * Two policies are equal when id, Pid and BXGSid all match; null equals null through
         * TextUtils.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (getClass() != o.getClass()) {
                return false;
            }

            InsuranceInfo ii = (InsuranceInfo) o;

            return TextUtils.equals(id, ii.id) && TextUtils.equals(Pid, ii.Pid) && TextUtils.equals(BXGSid, ii.BXGSid);

        }

        /**
         * Hashes the same three fields that equals compares, so equal policies land in the same
         * hash bucket.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            result = prime * result + ((Pid == null) ? 0 : Pid.hashCode());
            result = prime * result + ((BXGSid == null) ? 0 : BXGSid.hashCode());
            return result;
        }

    }

    /**
     * Declared as a non-static inner class, so instances are tied to an enclosing
     * ConsumerInsuranceBean.
     */
    public class LiabilitysBean implements Serializable {
        public String id = "";
        public String Pid = "";
        public String companyName;
        public String shortName = "";
        public String flag = "";
        public String productName;
        public String productFrom;
        public String liability;
        public String SecurityMoney = "";
        public int priority = 0;
        public List<LiabilityTagInfoBean> LiabilityTagInfo = new ArrayList<>(1);

        /**
         * Serializes id, Pid, shortName, flag, SecurityMoney and the tag array. companyName,
         * productName, productFrom, liability, priority and tags are not written.
         */
        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("id", id);
            map.put("Pid", Pid);
            map.put("shortName", shortName);
            map.put("flag", flag);
            map.put("SecurityMoney", SecurityMoney);
            JSONArray LiabilityTagInfo = new JSONArray();
            for (LiabilityTagInfoBean liabilityTagInfo : this.LiabilityTagInfo) {
                JSONObject jsonObject = liabilityTagInfo.toJsonObject();
                LiabilityTagInfo.put(jsonObject);
            }
            map.put("LiabilityTagInfo", LiabilityTagInfo);
            return new JSONObject(map);
        }

        /**
         * Filled only by getTagInfo(info, isOnly) on the LiabilityBean copies, not here, and left
         * out of toJsonObject.
         */
        public List<String> tags;

    }

    /**
     * One tag on a liability. Its id is matched by isContainer, and its name is collected by
     * parseLiabilityTagInfo and getTagInfo.
     */
    public class LiabilityTagInfoBean implements Serializable {
        public String id = "";
        public String name = "";

        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("id", id);
            map.put("name", name);
            return new JSONObject(map);
        }
    }


    public static class SpecilInfo implements Serializable {
        public PaymentInformation paymentInformation = new PaymentInformation();
        public VehicleInformation vehicleInformation = new VehicleInformation();
        public BeneficiaryInformation beneficiaryInformation = new BeneficiaryInformation();

        /**
         * Nests each section's own JSON. A null section is left out of the object instead of being
         * written as null.
         */
        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            if (paymentInformation != null) {
                map.put("paymentInformation", paymentInformation.toJsonObject());
            }
            if (vehicleInformation != null) {
                map.put("vehicleInformation", vehicleInformation.toJsonObject());
            }
            if (beneficiaryInformation != null) {
                map.put("beneficiaryInformation", beneficiaryInformation.toJsonObject());
            }
            return new JSONObject(map);
        }
    }

    /**
     * Vehicle details for a policy; toJsonObject writes all eleven string fields under their field
     * names.
     */
    public static class VehicleInformation implements Serializable {
        public String carNumber = "";
        public String carOwner = "";
        public String carRegTime = "";
        public String carIssuingDate = "";
        public String carBrand = "";
        public String carEngineId = "";
        public String carFrameNumber = "";
        public String carUseType = "";
        public String carDriveArea = "";
        public String driver1 = "";
        public String driver2 = "";
        private static final String DEFAULT_VALUE = "";

        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("carNumber", carNumber);
            map.put("carOwner", carOwner);
            map.put("carRegTime", carRegTime);
            map.put("carIssuingDate", carIssuingDate);
            map.put("carBrand", carBrand);
            map.put("carEngineId", carEngineId);
            map.put("carFrameNumber", carFrameNumber);
            map.put("carUseType", carUseType);
            map.put("carDriveArea", carDriveArea);
            map.put("driver1", driver1);
            map.put("driver2", driver2);
            return new JSONObject(map);
        }
    }

    /**
     * 缴费信息
     */
    public static class PaymentInformation implements Serializable {
        public String payPeriod = "";// 缴费期限
        public String CostPrice = "";// 保费
        public String travelTax = "";// 养老金分配比例
        public String payType = "";// 缴费方式

        private static final String DEFAULT_VALUE = "";

        /**
         * Writes the four payment fields under their field names, including empty strings.
         */
        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("payPeriod", payPeriod);
            map.put("CostPrice", CostPrice);
            map.put("travelTax", travelTax);
            map.put("payType", payType);
            return new JSONObject(map);
        }
    }

    /**
     * 受益人信息
     */
    public static class BeneficiaryInformation implements Serializable {
        public String beneficiary = "";// 受益人

        private static final String DEFAULT_VALUE = "";

        /**
         * Writes only the beneficiary text; isLegalBeneficiary reads that same field.
         */
        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("beneficiary", beneficiary);
            return new JSONObject(map);
        }
    }

}
