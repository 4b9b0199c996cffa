/*
 * Turns a product-detail JSON response into a tree of plain objects, and builds the rows of a
 * composition list from that tree. parseProductInfo reads the top-level msg and status, then fills
 * a ProductInfo from the "data" object by passing each sub-object or array to the matching nested
 * parser. Most of those parsers end in ConditionBean.parseConditionBean, so ConditionBean is the
 * shared unit inside ProductInfo, InsuranceCompositionBean, ExtendBean and ProductCombineBean.
 * getProductCombineList and getProductComposition then turn parsed data into ProductCombineBean
 * rows that hold references to the same ConditionBean objects, not copies. Parse errors are
 * printed and swallowed, so a result comes back with default fields in place, and its data can be
 * null.
 */
package cn.zalsazo.maibaoxian.bean;

import android.text.TextUtils;
import android.util.Log;

import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response wrapper. msg and status come from the top level of the JSON, and everything else is
 * held in data; the nested static classes are the holders and parsers for the pieces of data.
 */
public class ProductInfoBean extends BaseBean {

    /**
     * Null until parseProductInfo reaches a "data" object. If getJSONObject("data") throws, it
     * stays null, so callers must check it before use.
     */
    public ProductInfo data;

    /**
     * Builds a bean from raw JSON text. A JSONException is printed and swallowed, and the bean is
     * returned anyway. Where the parse stopped decides what is filled: a missing "data" leaves
     * data null, and a missing or non-numeric premium leaves every field from compareList onward
     * at its ProductInfo default.
     */
    public static ProductInfoBean parseProductInfo(String json) {

        ProductInfoBean productBean = new ProductInfoBean();

        try {
            // Text that does not parse as a JSON object throws here, before msg and status are
            // set, so the returned bean then carries only defaults.
            JSONObject jsonObject = new JSONObject(json);
            // msg and status are set before the data block is touched, so they survive a later
            // failure inside data.
            productBean.msg = JsonUtil.getValue(jsonObject, "msg");
            productBean.status = JsonUtil.getValue(jsonObject, "status");

            // getJSONObject throws rather than returning null when "data" is absent or not an
            // object, which jumps straight to the catch with data still null.
            JSONObject data = jsonObject.getJSONObject("data");
            productBean.data = new ProductInfo();

            productBean.data.id = JsonUtil.getValue(data, "id");
            productBean.data.productName = JsonUtil.getValue(data, "productName");
            productBean.data.ShortName = JsonUtil.getValue(data, "ShortName");
            productBean.data.image = JsonUtil.getValue(data, "image");
            productBean.data.intro = JsonUtil.getValue(data, "intro");
            productBean.data.companyName = JsonUtil.getValue(data, "companyName");
            productBean.data.companyId = JsonUtil.getValue(data, "companyId");
            productBean.data.avstract = JsonUtil.getValue(data, "avstract");
            // Unlike the fields around it, premium is read with getInt directly, so a missing key
            // aborts the rest of the parse instead of falling back to a default.
            productBean.data.premium = data.getInt("premium");
            // compareList may arrive as an object or an array. parseJSON2Map flattens either into
            // string pairs, and any other type gives an empty map.
            productBean.data.compareList = parseJSON2Map(JsonUtil.get(data, "compareList"));
            productBean.data.productTags = ProductTag.parseProductTags(JsonUtil.getArray(data, "productTags"));
            // Each condition key is parsed on its own into a new ConditionBean, which replaces the
            // empty default made by the ProductInfo constructor.
            productBean.data.ageList = ConditionBean.parseConditionBean(JsonUtil.getObject(data, "ageList"));
            productBean.data.sexList = ConditionBean.parseConditionBean(JsonUtil.getObject(data, "sexList"));
            productBean.data.payList = ConditionBean.parseConditionBean(JsonUtil.getObject(data, "payList"));
            productBean.data.keepList = ConditionBean.parseConditionBean(JsonUtil.getObject(data, "keepList"));
            productBean.data.numList = ConditionBean.parseConditionBean(JsonUtil.getObject(data, "numList"));
            productBean.data.getList = ConditionBean.parseConditionBean(JsonUtil.getObject(data, "getList"));
            productBean.data.coverageFlag = ConditionBean.parseConditionBean(JsonUtil.getObject(data, "coverageFlag"));
            productBean.data.premiumFlag = ConditionBean.parseConditionBean(JsonUtil.getObject(data, "premiumFlag"));
            productBean.data.optionalLia = ConditionBean.parseConditionBean(JsonUtil.getObject(data, "optionalLia"));
            productBean.data.hasAddRiskFlag = ConditionBean.parseConditionBean(JsonUtil.getObject(data, "hasAddRiskFlag"));
            // Main and additional risks use the same parser. getProductCombineList later reads
            // them in this order: main rows first, then additional rows.
            productBean.data.mainRisk = InsuranceCompositionBean.parseInsuranceCompositionBean(JsonUtil.getArray(data, "mainRisk"));
            productBean.data.additionalRisk = InsuranceCompositionBean.parseInsuranceCompositionBean(JsonUtil.getArray(data, "additionalRisk"));
            // The product-level extend has its own ConditionBeans, separate from the extend of
            // each risk.
            productBean.data.extend = ExtendBean.parseExtendBean(JsonUtil.getObject(data, "extend"));
            // cbmd is parsed row by row. A row that fails is dropped, and the other rows are kept.
            productBean.data.cbmd = BonusBean.parseBonusBean(JsonUtil.getArray(data, "cbmd"));
            // Parsed at product level, independently of extend.socialSecurityList, which is read
            // from inside the "extend" object.
            productBean.data.socialSecurityList = ConditionBean.parseConditionBean(JsonUtil.getObject(data, "socialSecurityList"));

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return productBean;
    }

    /**
     * Flattens a JSON object or array into a string map. Object members keep their own key and
     * store the toString of their value, so a nested object becomes its JSON text. Array elements
     * are keyed by index, so ["a","b"] gives {"0":"a","1":"b"}. A null argument or any other type
     * gives an empty map, and the two instanceof checks cannot both match.
     */
    public static Map<String, String> parseJSON2Map(Object jsonStr) {
        Map<String, String> map = new HashMap<>();
        if (jsonStr != null) {

            if (jsonStr instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) jsonStr;
                for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String s = (String) iterator.next();
                    // toString turns whatever JsonUtil.get returns into text, so non-string
                    // members are kept as strings rather than rejected.
                    String value = JsonUtil.get(jsonObject, s).toString();
                    map.put(s, value);
                }
            }

            if (jsonStr instanceof JSONArray) {
                JSONArray jsonArr = (JSONArray) jsonStr;
                //遍历json数组
                for (int i = 0, N = jsonArr.length(); i < N; i++) {
                    // An element that fails is printed and skipped, and its index is left out of
                    // the map, so the keys can have gaps.
                    try {
                        String s = jsonArr.get(i).toString();
                        map.put("" + i, s);
                        Log.i("JsonParse", i + " -------- " + s);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return map;
    }

    /**
     * Builds the rows for the composition list. When mainRisk has entries, there is one row per
     * shown main risk, then one per shown additional risk. Otherwise, for non-null data, there is a
     * single row built from product-level conditions. Additional risks are read only inside the mainRisk branch, so
     * they are dropped when mainRisk is empty.
     */
    public static List<ProductCombineBean> getProductCombineList(ProductInfo data) {

        List<ProductCombineBean> productCombineList = new ArrayList<>();

        // The null check matters only for a ProductInfo whose mainRisk a caller set to null.
        // Parsing always leaves a list, because both the constructor and
        // parseInsuranceCompositionBean supply one.
        if (data != null && (data.mainRisk != null && data.mainRisk.size() > 0)) {

            for (int i = 0; i < data.mainRisk.size(); i++) {

                InsuranceCompositionBean mainRiskBean = data.mainRisk.get(i);
                // A row object is created for every risk but added only when the risk is shown.
                // Hidden risks leave no row, so an index in the result need not match the same
                // index in mainRisk.
                ProductCombineBean combineMainRisk = new ProductCombineBean();

                if (mainRiskBean.isShowComposition()) {

                    if (!TextUtils.isEmpty(mainRiskBean.id)) {
                        combineMainRisk.riskId = mainRiskBean.id;
                    }
                    // The short name wins over the full name. If both are empty, the row keeps its
                    // default empty productName.
                    if (!TextUtils.isEmpty(mainRiskBean.productShortName)) {
                        combineMainRisk.productName = mainRiskBean.productShortName;
                    } else {
                        if (!TextUtils.isEmpty(mainRiskBean.productName)) {
                            combineMainRisk.productName = mainRiskBean.productName;
                        }
                    }

                    // These copy references, not values. The row's checkedStr is the risk's own
                    // checkedFlag, so changing val through the row also changes the parsed risk. A
                    // null source leaves the row's default empty ConditionBean in place.
                    if (mainRiskBean.checkedFlag != null) {
                        combineMainRisk.checkedStr = mainRiskBean.checkedFlag;
                    }
                    if (mainRiskBean.extend != null) {
                        combineMainRisk.extendStr = mainRiskBean.extend;
                    }
                    if (mainRiskBean.coverageFlag != null) {
                        combineMainRisk.coverageStr = mainRiskBean.coverageFlag;
                    }

                    if (mainRiskBean.numList != null) {
                        combineMainRisk.numStr = mainRiskBean.numList;
                    }

                    if (mainRiskBean.occupationCateFlag != null) {
                        combineMainRisk.occupationCateStr = mainRiskBean.occupationCateFlag;
                    }
                    if (mainRiskBean.premiumFlag != null) {
                        combineMainRisk.premiumStr = mainRiskBean.premiumFlag;
                    }
                    // isTrueData marks rows that have a display name. For example, a shown risk
                    // with productShortName "" and productName "" yields false.
                    if (!TextUtils.isEmpty(combineMainRisk.productName)) {
                        combineMainRisk.isTrueData = true;
                    } else {
                        combineMainRisk.isTrueData = false;
                    }
                    // Set for every main or additional risk row. Only the product-level fallback
                    // row has false, which lets callers tell the two kinds apart.
                    combineMainRisk.hasMainOrAdditionRisk = true;
                    productCombineList.add(combineMainRisk);
                }

            }
            // Additional rows are appended after all main rows and follow the same visibility,
            // name and flag rules. As with main rows, keepStr, payStr and getListStr stay as empty
            // defaults.
            if (data != null && (data.additionalRisk != null) && data.additionalRisk.size() > 0) {
                for (int i = 0; i < data.additionalRisk.size(); i++) {
                    InsuranceCompositionBean additionalRisk = data.additionalRisk.get(i);

                    ProductCombineBean combineAddition = new ProductCombineBean();

                    // Hidden additional risks are skipped just like hidden main risks, and their
                    // unused row object is discarded.
                    if (additionalRisk.isShowComposition()) {

                        if (!TextUtils.isEmpty(additionalRisk.id)) {
                            combineAddition.riskId = additionalRisk.id;
                        }

                        if (!TextUtils.isEmpty(additionalRisk.productShortName)) {
                            combineAddition.productName = additionalRisk.productShortName;
                        } else {
                            if (!TextUtils.isEmpty(additionalRisk.productName)) {
                                combineAddition.productName = additionalRisk.productName;

                            }
                        }
                        if (additionalRisk.checkedFlag != null) {
                            combineAddition.checkedStr = additionalRisk.checkedFlag;
                        }
                        if (additionalRisk.extend != null) {
                            combineAddition.extendStr = additionalRisk.extend;
                        }
                        if (additionalRisk.coverageFlag != null) {
                            combineAddition.coverageStr = additionalRisk.coverageFlag;
                        }

                        if (additionalRisk.numList != null) {

                            combineAddition.numStr = additionalRisk.numList;
                        }

                        if (additionalRisk.occupationCateFlag != null) {
                            combineAddition.occupationCateStr = additionalRisk.occupationCateFlag;
                        }

                        if (additionalRisk.premiumFlag != null) {
                            combineAddition.premiumStr = additionalRisk.premiumFlag;
                        }
                        if (!TextUtils.isEmpty(combineAddition.productName)) {
                            combineAddition.isTrueData = true;
                        } else {
                            combineAddition.isTrueData = false;
                        }
                        combineAddition.hasMainOrAdditionRisk = true;
                        productCombineList.add(combineAddition);
                    }
                }
            }
        } else if (data != null) {

            ProductCombineBean combineBean = new ProductCombineBean();
            if (!TextUtils.isEmpty(data.productName)) {
                combineBean.productName = data.productName;
            }

            if (data.extend != null) {
                combineBean.extendStr = data.extend;
            }
            if (data.coverageFlag != null) {
                combineBean.coverageStr = data.coverageFlag;
            }

            if (data.numList != null) {
                combineBean.numStr = data.numList;
            }

            if (data.premiumFlag != null) {
                combineBean.premiumStr = data.premiumFlag;
            }
            if (data.keepList != null) {
                combineBean.keepStr = data.keepList;
            }

            if (data.payList != null) {
                combineBean.payStr = data.payList;
            }

            if (data.getList != null) {
                combineBean.getListStr = data.getList;

            }
            // checkedStr here is the row's own fresh ConditionBean, so writing into it does not
            // touch data. val "1" with editable "0" gives a row whose unEditable() is true and
            // whose editable() is false.
            combineBean.checkedStr.val = "1";
            combineBean.checkedStr.editable = "0";

            // The same naming rule as risk rows: without a product name the single row is marked
            // as not real data.
            if (!TextUtils.isEmpty(combineBean.productName)) {
                combineBean.isTrueData = true;
            } else {
                combineBean.isTrueData = false;
            }
            combineBean.hasMainOrAdditionRisk = false;
            productCombineList.add(combineBean);

        }

        return productCombineList;

    }

    /**
     * Makes a blank row that reuses the condition objects of an existing row. payStr, keepStr,
     * coverageStr, extendStr, premiumStr, numStr and occupationCateStr are shared references.
     * productName is empty, isTrueData is false, and checkedStr, getListStr, riskId and
     * hasMainOrAdditionRisk keep their defaults. data must be non-null, because its fields are
     * read without a check.
     */
    public static ProductCombineBean getProductComposition(ProductCombineBean data) {
        ProductCombineBean productCombineBean = new ProductCombineBean();
        productCombineBean.productName = "";
        productCombineBean.payStr = data.payStr;
        productCombineBean.keepStr = data.keepStr;
        productCombineBean.coverageStr = data.coverageStr;
        productCombineBean.extendStr = data.extendStr;
        productCombineBean.premiumStr = data.premiumStr;
        productCombineBean.numStr = data.numStr;
        productCombineBean.occupationCateStr = data.occupationCateStr;
        productCombineBean.isTrueData = false;
        return productCombineBean;
    }


    /**
     * One configurable parameter. editable holds a numeric code that matches the TYPE_ constants,
     * val the current value and title a label. Options sit in list when the JSON gave an array, or
     * in mapList when it gave an object.
     */
    public static class ConditionBean implements Serializable {

        public static final int TYPE_UN_EDITABLE = 0;

        public static final int TYPE_INPUT = 1;

        public static final int TYPE_DROP_DOWN = 2;

        public static final int TYPE_UN_AVAILABLE = 3;

        /**
         * Default "3" equals TYPE_UN_AVAILABLE, so a bean that was never parsed reports
         * available() as false.
         */
        public String editable = "3";
        public String val = "";

        public String title = "";


        /**
         * Filled only from a JSON array under "list", sorted by the integer each string parses to;
         * otherwise it stays an empty list.
         */
        public List<String> list = new ArrayList<String>(1);

        /**
         * Filled only from a JSON object under "list". Each element is a single-entry map, which
         * mSortMapList, getKeys and getValues all depend on.
         */
        public List<Map<String, String>> mapList = new ArrayList<Map<String, String>>(1);

        /**
         * Orders single-entry maps by the integer parse of their only key. An empty map would make
         * iterator().next() throw, but parseConditionBean never adds one.
         */
        private static Comparator<Map<String, String>> mSortMapList = new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> lhs, Map<String, String> rhs) {
                Set<String> keySetLeft = lhs.keySet();
                String keyLeft = keySetLeft.iterator().next();
                int left = Utils.parseInteger(keyLeft);

                Set<String> keySetRight = rhs.keySet();
                String keyRight = keySetRight.iterator().next();
                int right = Utils.parseInteger(keyRight);
                return left - right;
            }
        };


        /**
         * The same ordering for plain strings in list. For example, strings that parse to 10 and 2
         * end up as 2 then 10, not the text order "10" then "2".
         */
        private static Comparator<String> mSortList = new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {

                int left = Utils.parseInteger(lhs);
                int right = Utils.parseInteger(rhs);

                return left - right;
            }
        };

        /**
         * Reads editable, val and title, then the options. An object under "list" takes priority
         * and becomes mapList; otherwise an array under "list" becomes list. The filled one is
         * replaced by a new sorted list, and the other keeps its empty default. Example: a "list"
         * object with keys "10" and "2" gives mapList entries ordered "2" then "10", and getKeys()
         * returns them in that order.
         */
        public static ConditionBean parseConditionBean(JSONObject obj) {
            ConditionBean conditionBean = new ConditionBean();

            conditionBean.editable = JsonUtil.getValue(obj, "editable");
            conditionBean.val = JsonUtil.getValue(obj, "val");
            JSONObject listObj = JsonUtil.getObject(obj, "list");
            conditionBean.title = JsonUtil.getValue(obj, "title");

            if (listObj != null) {

                conditionBean.mapList = new ArrayList<Map<String, String>>();

                // Each member becomes its own one-entry map rather than going into one shared map,
                // so the order survives sorting, which a single HashMap would not keep.
                Iterator<String> iterator = listObj.keys();
                while (iterator.hasNext()) {

                    String key = iterator.next();
                    String value = JsonUtil.getValue(listObj, key);

                    Map<String, String> map = new HashMap<>(1);
                    map.put(key, value);

                    conditionBean.mapList.add(map);

                }
                // Sorting happens once, at parse time. Callers that add to mapList later must keep
                // the order themselves.
                Collections.sort(conditionBean.mapList, mSortMapList);

            } else {
                // Reached only when "list" is not an object. If it is not an array either, both
                // option lists keep their empty defaults.
                JSONArray list = JsonUtil.getArray(obj, "list");

                if (list != null) {
                    conditionBean.list = new ArrayList<String>();

                    int size = list.length();
                    for (int i = 0; i < size; i++) {
                        // An element that fails getString is printed and skipped, and the
                        // remaining elements are still added.
                        try {
                            String str = list.getString(i);
                            conditionBean.list.add(str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Collections.sort(conditionBean.list, mSortList);
                }
            }

            if (conditionBean.list == null && conditionBean.mapList == null) {
                conditionBean.editable = "3";

            }
            return conditionBean;
        }

        /**
         * Returns option values from mapList in sorted order. Each map holds one entry, so the
         * indexes line up with getKeys. Options parsed into list are not read here, so array-style
         * conditions give an empty result.
         */
        public List<String> getValues() {
            List<String> keyList = new ArrayList<>();
            for (Map<String, String> map : mapList) {
                for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    keyList.add(map.get(key));
                }
            }
            return keyList;
        }

        /**
         * Keys come in the same sorted order as getValues, so getKeys().get(i) is the key of
         * getValues().get(i).
         */
        public List<String> getKeys() {
            List<String> keyList = new ArrayList<>();
            for (Map<String, String> map : mapList) {
                for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    keyList.add(key);
                }
            }
            return keyList;
        }

        /**
         * Turns the editable code into an int for comparison with the TYPE_ constants; for example
         * "2" is compared against TYPE_DROP_DOWN.
         */
        public int getType() {

            return Utils.parseInteger(editable);
        }

        /**
         * True for codes "0", "1" and "2". "3", null or any other text counts as unavailable,
         * because TextUtils.equals handles null without throwing.
         */
        public boolean available() {
            return TextUtils.equals("0", editable) || TextUtils.equals("1", editable) || TextUtils.equals("2", editable);
        }

        /**
         * Covers the input and drop-down codes only. "0" is available but not editable.
         */
        public boolean editable() {
            return TextUtils.equals("1", editable) || TextUtils.equals("2", editable);
        }

        /**
         * Only code "0" counts here. "3" is neither editable nor unEditable, because it is not
         * available at all.
         */
        public boolean unEditable() {
            return TextUtils.equals("0", editable);
        }


    }

    /**
     * Tag entry for a product. Its groups lead down to Group and Liability, which
     * ProductInfo.getLiabilityList walks.
     */
    public static class ProductTag {
        public String id = "";
        public String shortNames = "";
        public String productShortName = "";
        public String liability = "";
        public String companyId = "";
        public String companyName = "";
        public String clauses = "";
        public String productName = "";
        public String liabilityIds = "";
        public List<Group> groups = new ArrayList<Group>(1);

        public ProductTag() {

        }

        /**
         * A null array gives an empty list. An element that is not an object throws in
         * getJSONObject and is skipped, and the others are kept.
         */
        private static List<ProductTag> parseProductTags(JSONArray productArr) {

            List<ProductTag> productTagList = new ArrayList<>();
            if (productArr != null) {
                for (int i = 0, size = productArr.length(); i < size; i++) {
                    try {
                        ProductTag productTag = new ProductTag();
                        JSONObject obj = productArr.getJSONObject(i);
                        productTag.id = JsonUtil.getValue(obj, "id");
                        productTag.productName = JsonUtil.getValue(obj, "productName");
                        productTag.productShortName = JsonUtil.getValue(obj, "productShortName");
                        productTag.companyName = JsonUtil.getValue(obj, "companyName");
                        productTag.companyId = JsonUtil.getValue(obj, "companyId");
                        productTag.liability = JsonUtil.getValue(obj, "liability");
                        productTag.liabilityIds = JsonUtil.getValue(obj, "liabilityIds");
                        productTag.shortNames = JsonUtil.getValue(obj, "shortNames");
                        productTag.clauses = JsonUtil.getValue(obj, "clauses");
                        // Parsing the groups also parses each group's liabilities and their tags,
                        // so this one call builds the whole subtree.
                        productTag.groups = Group.parseGroupList(JsonUtil.getArray(obj, "groups"));
                        productTagList.add(productTag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return productTagList;
        }
    }


    public static class Tag implements Serializable {
        public String id = "";
        public String name = "";

        public Tag() {

        }

        /**
         * Same pattern as the other list parsers: null gives an empty list, and an element that
         * fails is skipped.
         */
        public static List<Tag> parseTagList(JSONArray tags) {
            List<Tag> tagList = new ArrayList<>();

            if (tags != null) {
                for (int i = 0, size = tags.length(); i < size; i++) {
                    // The tag is created before the try but added only after both fields are read,
                    // so a failing element adds nothing.
                    Tag tag = new Tag();
                    try {
                        JSONObject tagObj = tags.getJSONObject(i);
                        tag.id = JsonUtil.getValue(tagObj, "id");
                        tag.name = JsonUtil.getValue(tagObj, "name");
                        tagList.add(tag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return tagList;
        }
    }

    /**
     * A liability group. item and liability_ids are kept as strings, and liability holds the
     * parsed Liability list that getLiabilityList de-duplicates.
     */
    public static class Group implements Serializable {
        public String id = "";
        public String liability_ids = "";
        public String item = "";
        public List<Liability> liability = new ArrayList<Liability>(1);

        public Group() {

        }

        /**
         * Each group parses its own liability array, which in turn parses tags. A group that fails
         * to become an object is dropped together with its subtree.
         */
        public static List<Group> parseGroupList(JSONArray groups) {
            List<Group> groupList = new ArrayList<>();

            if (groups != null) {
                for (int i = 0, size = groups.length(); i < size; i++) {
                    Group group = new Group();
                    try {
                        JSONObject groupObj = groups.getJSONObject(i);
                        group.id = JsonUtil.getValue(groupObj, "id");
                        group.item = JsonUtil.getValue(groupObj, "item");
                        group.liability_ids = JsonUtil.getValue(groupObj, "liability_ids");
                        group.liability = Liability.parseLiabilityList(JsonUtil.getArray(groupObj, "liability"));
                        groupList.add(group);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return groupList;
        }
    }

    /**
     * One liability. Equality is by shortName, which decides which liabilities getLiabilityList
     * treats as repeats.
     */
    public static class Liability implements Serializable {
        public String id = "";
        public String payMoney = "";
        public String instruction = "";
        public String period_observation = "";
        public String shortName = "";
        public List<Tag> tags = new ArrayList<Tag>(1);

        public Liability() {

        }

        /**
         * A null array gives an empty list. A failing element is printed and skipped, and its tags
         * are parsed as part of the same step.
         */
        public static List<Liability> parseLiabilityList(JSONArray jsonArr) {
            List<Liability> liabilityList = new ArrayList<>();
            if (jsonArr != null) {
                for (int i = 0, size = jsonArr.length(); i < size; i++) {
                    Liability liability = new Liability();
                    try {
                        JSONObject liabilityObj = jsonArr.getJSONObject(i);
                        liability.id = JsonUtil.getValue(liabilityObj, "id");
                        liability.shortName = JsonUtil.getValue(liabilityObj, "shortName");
                        liability.instruction = JsonUtil.getValue(liabilityObj, "instruction");
                        liability.period_observation = JsonUtil.getValue(liabilityObj, "period_observation");
                        liability.payMoney = JsonUtil.getValue(liabilityObj, "payMoney");
                        liability.tags = Tag.parseTagList(JsonUtil.getArray(liabilityObj, "tags"));
                        liabilityList.add(liability);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return liabilityList;
        }

        /**
         * Only shortName is compared, so liabilities with different ids but the same shortName
         * count as equal; List.contains in getLiabilityList uses this. o must be a non-null
         * Liability, because the cast and the field read are not checked.
         */
        @Override
        public boolean equals(Object o) {
            Liability liability = (Liability) o;
            return TextUtils.equals(this.shortName, liability.shortName);
        }

        /**
         * Combines id and shortName with the multiplier 31, and null fields add 0. For example, an
         * empty id and an empty shortName give 31 * (31 * 1 + 0) + 0 = 961.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (this.id == null ? 0 : this.id.hashCode());
            result = 31 * result + (this.shortName != null ? this.shortName.hashCode() : 0);
            return result;
        }
    }


    /**
     * One row of the composition list, built by getProductCombineList or getProductComposition.
     * Every condition field starts as a fresh empty ConditionBean, so a row can be read without
     * null checks even when its source was null.
     */
    public static class ProductCombineBean {

        public String productName = "";
        public boolean isTrueData = false;
        public boolean isChecked = true;

        public boolean hasMainOrAdditionRisk = false;

        /**
         * Empty for the product-level fallback row and for risks with no id; otherwise it is the
         * risk's id.
         */
        public String riskId = "";

        public ConditionBean keepStr = new ConditionBean();
        public ConditionBean payStr = new ConditionBean();
        public ConditionBean coverageStr = new ConditionBean();
        public ConditionBean premiumStr = new ConditionBean();
        public ConditionBean checkedStr = new ConditionBean();
        public ConditionBean numStr = new ConditionBean();
        public ConditionBean occupationCateStr = new ConditionBean();
        public ConditionBean getListStr = new ConditionBean();

        public ExtendBean extendStr = new ExtendBean();


    }

    /**
     * One row of the bonus table parsed from cbmd. The premium figures are kept as strings,
     * alongside the low, medium and high string lists.
     */
    public static class BonusBean {
        public String year_premium = "";
        public String acc_premium = "";
        public String basic_insured_cash_val = "";
        public List<String> low = new ArrayList<>(1);
        public List<String> medium = new ArrayList<>(1);
        public List<String> high = new ArrayList<>(1);

        /**
         * A null array gives an empty list. The try wraps a whole row, so a getString failure in
         * any of its three arrays drops that entire row while the other rows are kept.
         */
        private static List<BonusBean> parseBonusBean(JSONArray array) {

            List<BonusBean> bonusBeanList = new ArrayList<>();

            if (array != null) {

                for (int i = 0, size = array.length(); i < size; i++) {
                    try {
                        BonusBean bonusBean = new BonusBean();
                        JSONObject bonusObj = array.getJSONObject(i);

                        bonusBean.year_premium = JsonUtil.getValue(bonusObj, "year_premium");
                        bonusBean.acc_premium = JsonUtil.getValue(bonusObj, "acc_premium");
                        bonusBean.basic_insured_cash_val = JsonUtil.getValue(bonusObj, "basic_insured_cash_val");

                        JSONArray lowArr = JsonUtil.getArray(bonusObj, "low");
                        List<String> lowList = new ArrayList<>(1);
                        // The null check sits in the loop condition, so a missing "low" array
                        // gives an empty list instead of throwing. The medium and high loops below
                        // do the same.
                        for (int j = 0; lowArr != null && j < lowArr.length(); j++) {
                            String lowStr = lowArr.getString(j);
                            lowList.add(lowStr);
                        }
                        bonusBean.low = lowList;

                        JSONArray mediumArr = JsonUtil.getArray(bonusObj, "medium");
                        List<String> mediumList = new ArrayList<>(1);
                        for (int k = 0; mediumArr != null && k < mediumArr.length(); k++) {
                            String mediumStr = mediumArr.getString(k);
                            mediumList.add(mediumStr);
                        }
                        bonusBean.medium = mediumList;

                        JSONArray highArr = JsonUtil.getArray(bonusObj, "high");
                        List<String> highList = new ArrayList<>(1);
                        for (int n = 0; highArr != null && n < highArr.length(); n++) {
                            String highStr = highArr.getString(n);
                            highList.add(highStr);
                        }
                        bonusBean.high = highList;
                        bonusBeanList.add(bonusBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            return bonusBeanList;

        }
    }

    /**
     * One main or additional risk: descriptive strings, liability groups, its own conditions and
     * extend, and the isShow flag that decides whether getProductCombineList gives it a row.
     */
    public static class InsuranceCompositionBean implements Serializable {

        public String id = "";
        public String shortNames = "";
        public String productShortName = "";
        public String liability = "";
        public String companyId = "";
        public String companyName = "";
        public String clauses = "";
        public String productName = "";
        public String liabilityIds = "";
        public List<Group> groups = new ArrayList<Group>(1);
        public ConditionBean coverageFlag = new ConditionBean();
        public ConditionBean premiumFlag = new ConditionBean();
        public ConditionBean checkedFlag = new ConditionBean();
        public ConditionBean numList = new ConditionBean();
        public ConditionBean occupationCateFlag = new ConditionBean();
        /**
         * 0：否 1：是
         */
        public String isShow;
        /**
         * Replaced per risk by parseExtendBean, so each risk has its own extend, separate from the
         * product's.
         */
        public ExtendBean extend = new ExtendBean();


        /**
         * A null array gives an empty list, and an element that is not an object is skipped.
         * Conditions and extend are parsed per risk, so risks never share ConditionBean instances
         * with each other or with the product.
         */
        private static List<InsuranceCompositionBean> parseInsuranceCompositionBean(JSONArray array) {
            List<InsuranceCompositionBean> insuranceCompositionBeanList = new ArrayList<>();

            if (array != null) {
                for (int i = 0, size = array.length(); i < size; i++) {
                    try {
                        InsuranceCompositionBean insuranceCompositionBean = new InsuranceCompositionBean();

                        JSONObject insuranceCompositionObj = array.getJSONObject(i);

                        insuranceCompositionBean.id = JsonUtil.getValue(insuranceCompositionObj, "id");
                        insuranceCompositionBean.productName = JsonUtil.getValue(insuranceCompositionObj, "productName");
                        insuranceCompositionBean.productShortName = JsonUtil.getValue(insuranceCompositionObj, "productShortName");
                        insuranceCompositionBean.companyName = JsonUtil.getValue(insuranceCompositionObj, "companyName");
                        insuranceCompositionBean.companyId = JsonUtil.getValue(insuranceCompositionObj, "companyId");
                        insuranceCompositionBean.liability = JsonUtil.getValue(insuranceCompositionObj, "liability");
                        insuranceCompositionBean.liabilityIds = JsonUtil.getValue(insuranceCompositionObj, "liabilityIds");
                        insuranceCompositionBean.shortNames = JsonUtil.getValue(insuranceCompositionObj, "shortNames");
                        insuranceCompositionBean.clauses = JsonUtil.getValue(insuranceCompositionObj, "clauses");

                        insuranceCompositionBean.groups = Group.parseGroupList(JsonUtil.getArray(insuranceCompositionObj, "groups"));

                        insuranceCompositionBean.coverageFlag = ConditionBean.parseConditionBean(JsonUtil.getObject(insuranceCompositionObj, "coverageFlag"));
                        insuranceCompositionBean.premiumFlag = ConditionBean.parseConditionBean(JsonUtil.getObject(insuranceCompositionObj, "premiumFlag"));
                        insuranceCompositionBean.checkedFlag = ConditionBean.parseConditionBean(JsonUtil.getObject(insuranceCompositionObj, "checkedFlag"));
                        insuranceCompositionBean.numList = ConditionBean.parseConditionBean(JsonUtil.getObject(insuranceCompositionObj, "numList"));
                        insuranceCompositionBean.occupationCateFlag = ConditionBean.parseConditionBean(JsonUtil.getObject(insuranceCompositionObj, "occupationCateFlag"));
                        // isShow keeps whatever JsonUtil.getValue returns. Later, only the exact
                        // string "1" counts as shown.
                        insuranceCompositionBean.isShow = JsonUtil.getValue(insuranceCompositionObj, "isShow");

                        insuranceCompositionBean.extend = ExtendBean.parseExtendBean(JsonUtil.getObject(insuranceCompositionObj, "extend"));
                        insuranceCompositionBeanList.add(insuranceCompositionBean);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return insuranceCompositionBeanList;
        }

        /**
         * Only "1" counts as shown; null, "0" or any other text hides the risk.
         */
        public boolean isShowComposition() {
            return TextUtils.equals("1", isShow);
        }

    }

    /**
     * Extra parameters for a product or a risk, each held as a ConditionBean. Every field starts
     * non-null, and parseExtendBean replaces all fourteen of them.
     */
    public static class ExtendBean implements Serializable {
        public ConditionBean smoke = new ConditionBean();
        public ConditionBean plan = new ConditionBean();
        public ConditionBean occupationCate = new ConditionBean();
        public ConditionBean getAge = new ConditionBean();
        public ConditionBean getWay = new ConditionBean();
        public ConditionBean getLife = new ConditionBean();
        public ConditionBean pension = new ConditionBean();
        public ConditionBean pensionGetWay = new ConditionBean();
        public ConditionBean option = new ConditionBean();
        public ConditionBean optionalLia = new ConditionBean();
        public ConditionBean grade = new ConditionBean();
        public ConditionBean addr = new ConditionBean();
        public ConditionBean liaInsurance = new ConditionBean();
        public ConditionBean socialSecurityList = new ConditionBean();

        /**
         * Reads the fourteen fixed keys from extendObj, each through parseConditionBean. Keys in
         * extendObj that are not on this list are ignored.
         */
        private static ExtendBean parseExtendBean(JSONObject extendObj) {
            ExtendBean extendBean = new ExtendBean();

            extendBean.smoke = ConditionBean.parseConditionBean(JsonUtil.getObject(extendObj, "smoke"));
            extendBean.plan = ConditionBean.parseConditionBean(JsonUtil.getObject(extendObj, "plan"));
            extendBean.occupationCate = ConditionBean.parseConditionBean(JsonUtil.getObject(extendObj, "occupationCate"));
            extendBean.getAge = ConditionBean.parseConditionBean(JsonUtil.getObject(extendObj, "getAge"));
            extendBean.getWay = ConditionBean.parseConditionBean(JsonUtil.getObject(extendObj, "getWay"));
            extendBean.getLife = ConditionBean.parseConditionBean(JsonUtil.getObject(extendObj, "getLife"));
            extendBean.pension = ConditionBean.parseConditionBean(JsonUtil.getObject(extendObj, "pension"));
            extendBean.pensionGetWay = ConditionBean.parseConditionBean(JsonUtil.getObject(extendObj, "pensionGetWay"));
            extendBean.option = ConditionBean.parseConditionBean(JsonUtil.getObject(extendObj, "option"));
            extendBean.optionalLia = ConditionBean.parseConditionBean(JsonUtil.getObject(extendObj, "optionalLia"));
            extendBean.grade = ConditionBean.parseConditionBean(JsonUtil.getObject(extendObj, "grade"));
            extendBean.addr = ConditionBean.parseConditionBean(JsonUtil.getObject(extendObj, "addr"));
            extendBean.liaInsurance = ConditionBean.parseConditionBean(JsonUtil.getObject(extendObj, "liaInsurance"));
            extendBean.socialSecurityList = ConditionBean.parseConditionBean(JsonUtil.getObject(extendObj, "socialSecurityList"));

            return extendBean;
        }
    }

    /**
     * The parsed data block. All lists, maps and condition fields start non-null, so even a parse
     * that stops early leaves an object callers can iterate.
     */
    public static class ProductInfo {

        public String id = "";
        public String intro = "";
        public String image = "";
        public String ShortName = "";
        public String companyId = "";
        public String productName = "";
        public String companyName = "";
        public String avstract = "";
        /**
         * Stays 0 when premium could not be read as an int, because parseProductInfo stops at that
         * point.
         */
        public int premium = 0;
        public ConditionBean sexList = new ConditionBean();
        public ConditionBean ageList = new ConditionBean();
        public ConditionBean payList = new ConditionBean();
        //社保信息
        public ConditionBean socialSecurityList = new ConditionBean();
        public ConditionBean coverageFlag = new ConditionBean();
        public ConditionBean premiumFlag = new ConditionBean();
        public ConditionBean numList = new ConditionBean();
        public ConditionBean keepList = new ConditionBean();
        public ConditionBean getList = new ConditionBean();

        /**
         * Given a value in the constructor, so getLiabilityList can loop over it without a null
         * check.
         */
        public List<ProductTag> productTags;
        public ConditionBean optionalLia = new ConditionBean();

        //红利
        public List<BonusBean> cbmd;
        //附加险是否可选
        public ConditionBean hasAddRiskFlag = new ConditionBean();
        //主险
        public List<InsuranceCompositionBean> mainRisk;
        //对比
        public Map<String, String> compareList;
        //附加险
        public List<InsuranceCompositionBean> additionalRisk;

        //产品特有参数
        public ExtendBean extend;

        /**
         * Gives the list, map and extend fields their starting values, since most of them are
         * declared without an initializer.
         */
        public ProductInfo() {

            socialSecurityList = new ConditionBean();
            productTags = new ArrayList<>(1);
            mainRisk = new ArrayList<>(1);
            compareList = new HashMap<>(1);
            additionalRisk = new ArrayList<>(1);
            extend = new ExtendBean();
            cbmd = new ArrayList<>(1);
        }

        /**
         * Flattens productTags, then groups, then liabilities into one list in the order found. A
         * liability is skipped if one with the same shortName is already present. Example: two
         * groups that each hold a liability with shortName "A" give one entry, the first one
         * found. contains scans the list each time, so the cost grows with the square of the
         * liability count.
         */
        public List<Liability> getLiabilityList() {
            List<Liability> liabilities = new ArrayList<>();

            for (ProductTag productTag : productTags) {
                List<Group> groupList = productTag.groups;
                for (Group group : groupList) {
                    for (Liability liability : group.liability) {
                        // contains relies on Liability.equals, so the kept entry is the first
                        // occurrence, and later ones with the same shortName are dropped even if
                        // their ids differ.
                        if (!liabilities.contains(liability)) {
                            liabilities.add(liability);
                        }
                    }
                }
            }
            return liabilities;
        }
    }
}
