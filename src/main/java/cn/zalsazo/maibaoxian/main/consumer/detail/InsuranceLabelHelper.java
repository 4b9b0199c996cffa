/*
 * Maps the status labels shown to the user onto the code strings of policy statuses. A lazily
 * built singleton fills a status-name-to-code table first, then uses it to resolve each label into
 * the list of codes that label covers. getLabelValuesByName and isContainsValues resolve labels
 * against that same table on every call rather than reading a stored result. The type label names
 * are a separate fixed list that nothing here resolves to codes.
 */
package cn.zalsazo.maibaoxian.main.consumer.detail;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsuranceLabelHelper {

    public static final String LABEL_BAO_ZHANG_ZHONG = "保障中";
    public static final String LABEL_DAI_XU_BAO = "待续保";
    public static final String LABEL_DAI_SHENG_XIAO = "待生效";
    public static final String LABEL_ALL = "全部";
    public static final String LABEL_YI_SHI_XIAO = "已失效";
    public static final String LABEL_TOU_BAO_SHI_BAI = "投保失败";


    public static final String STATUS_BAO_ZHANG_ZHONG = "保障中";
    public static final String STATUS_DAI_XU_FEI = "待续费";
    public static final String STATUS_XU_XU_BAO = "需续保";

    public static final String STATUS_DAI_FU_KUAN = "待付款";
    public static final String STATUS_TOU_BAO_ZHONG = "待生效";
    public static final String STATUS_DAI_TI_SHEN = "待提审";
    public static final String STATUS_CHU_DAN_WEI_SHENG_XIAO = "出单未生效";

    public static final String STATUS_YI_ZHI_FU = "已支付";
    public static final String STATUS_SHEN_QING = "申请";

    public static final String STATUS_YI_GUO_QI = "已过期";
    public static final String STATUS_YI_ZUO_FEI = "已作废";
    public static final String STATUS_TOU_BAO_SHI_BAI = "投保失败";
    public static final String STATUS_WEI_WAN_CHENG_ZHU_CE = "未完成注册用户提交";
    public static final String STATUS_ALL = "全部";

    /**
     * Built once by getHelper and then shared by every caller.
     */
    private static InsuranceLabelHelper mLabelHelper;
    /**
     * The fixed label order that callers receive from getStatusLabelNames; initLabelValues
     * resolves each entry in this order.
     */
    private String[] mStatusLabelNames = new String[]{LABEL_BAO_ZHANG_ZHONG, LABEL_DAI_XU_BAO, LABEL_DAI_SHENG_XIAO, LABEL_ALL,
                                                    LABEL_YI_SHI_XIAO, LABEL_TOU_BAO_SHI_BAI};

    /**
     * Eleven type names; the first has the same text as LABEL_ALL.
     */
    private String[] mTypeLabelNames = new String[]{"全部", "养老", "教育", "寿险", "车险", "重疾", "意外", "理财", "医疗", "家财", "其他"};

    private Map<String, String> mStatusMap;
    private Map<String, List<String>> mStatusLabelValues;

    /**
     * initStatusMap must run first, because initLabelValues calls getLabelValuesByName, which
     * reads mStatusMap and would fail on a null map.
     */
    private InsuranceLabelHelper() {
        initStatusMap();
        initLabelValues();
    }

    /**
     * Double-checked lazy creation: the outer check skips locking once the instance exists, and
     * the inner check keeps two threads that both saw null from each building an instance.
     */
    public static InsuranceLabelHelper getHelper() {
        if (mLabelHelper == null) {
            synchronized (InsuranceLabelHelper.class) {
                if (mLabelHelper == null) {
                    mLabelHelper = new InsuranceLabelHelper();
                }
            }
        }
        return mLabelHelper;
    }

    /**
     * Returns the helper's own array, so a change made by one caller is seen by every later
     * caller.
     */
    public String[] getStatusLabelNames() {
        return mStatusLabelNames;
    }

    public String[] getTypeLabelNames() {
        return mTypeLabelNames;
    }

    private void initLabelValues() {
        mStatusLabelValues = new HashMap<>();
        for (int i = 0; i < mStatusLabelNames.length; i++) {
            String label = mStatusLabelNames[i];
            mStatusLabelValues.put(label, getLabelValuesByName(label));
        }

    }

    /**
     * Each label resolves to one or two codes taken from mStatusMap; for example LABEL_DAI_XU_BAO
     * gives ["7", "8"] and LABEL_YI_SHI_XIAO gives ["5", "6"]. A name that matches no label,
     * including null, gives an empty list. A new list is built on each call.
     */
    public List<String> getLabelValuesByName(String name) {
        List<String> codes = new ArrayList<>();
        if (TextUtils.equals(name, LABEL_BAO_ZHANG_ZHONG)) {
            codes.add(mStatusMap.get(STATUS_BAO_ZHANG_ZHONG));
        } else if (TextUtils.equals(name, LABEL_DAI_XU_BAO)) {
            codes.add(mStatusMap.get(STATUS_DAI_XU_FEI));
            codes.add(mStatusMap.get(STATUS_XU_XU_BAO));
        } else if (TextUtils.equals(name, LABEL_DAI_SHENG_XIAO)) {
            codes.add(mStatusMap.get(STATUS_TOU_BAO_ZHONG));
        } else if (TextUtils.equals(name, LABEL_YI_SHI_XIAO)) {
            codes.add(mStatusMap.get(STATUS_YI_GUO_QI));
            codes.add(mStatusMap.get(STATUS_YI_ZUO_FEI));
        } else if (TextUtils.equals(name, LABEL_TOU_BAO_SHI_BAI)) {
            codes.add(mStatusMap.get(STATUS_TOU_BAO_SHI_BAI));
        } else if (TextUtils.equals(name, LABEL_ALL)) {
            // LABEL_ALL resolves to the single code "x", not to the full set of status codes.
            codes.add(mStatusMap.get(STATUS_ALL));
        }
        return codes;
    }


    /**
     * Resolves labelName afresh and compares by text; ("待续保", "8") is true, while ("全部", "4") is
     * false because the all label holds only "x". An unknown labelName gives false.
     */
    public boolean isContainsValues(String labelName, String labelValue) {
        List<String> labelValues = getLabelValuesByName(labelName);
        for (String value : labelValues) {
            if (TextUtils.equals(value, labelValue)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Keys are the text of the STATUS_ constants and values are the code strings -2 through 10
     * plus "x". A status that getLabelValuesByName asks for but that is missing here would put
     * null into its returned list.
     */
    private void initStatusMap() {
        mStatusMap = new HashMap<>();
        mStatusMap.put(STATUS_TOU_BAO_SHI_BAI, "-2");
        mStatusMap.put(STATUS_WEI_WAN_CHENG_ZHU_CE, "-1");
        mStatusMap.put(STATUS_SHEN_QING, "0");
        mStatusMap.put(STATUS_DAI_FU_KUAN, "1");
        mStatusMap.put(STATUS_YI_ZHI_FU, "2");
        mStatusMap.put(STATUS_TOU_BAO_ZHONG, "3");
        mStatusMap.put(STATUS_BAO_ZHANG_ZHONG, "4");
        mStatusMap.put(STATUS_YI_GUO_QI, "5");
        mStatusMap.put(STATUS_YI_ZUO_FEI, "6");
        mStatusMap.put(STATUS_DAI_XU_FEI, "7");
        mStatusMap.put(STATUS_XU_XU_BAO, "8");
        mStatusMap.put(STATUS_DAI_TI_SHEN, "9");
        mStatusMap.put(STATUS_CHU_DAN_WEI_SHENG_XIAO, "10");
        mStatusMap.put(STATUS_ALL, "x");

    }
}
