/*
 * Holds the newest version number of each asset kind and compares it with the number stored
 * through CacheUtils. Both methods choose the kind by checking whether the file path contains one
 * of the key strings, so the folder or file name decides which number is read or written.
 * needUpdate reads the stored number that saveVersion writes, so a kind keeps reporting an update
 * until saveVersion stores the new number.
 */
package cn.zalsazo.maibaoxian.bean;

import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.Utils;

public class AssetsVersionBean {
    // 公司LOGO
    public static final String COMPANY_ICON = "companyIcons";
    // 保险公司配置文件
    public static final String COMPANY_INFO = "companies";
    // 利益演示模板
    public static final String POLICY_DETAIL = "policyDetail";
    // 险种分析
    public static final String POLICY_ANALYZE = "policyAnalyze";
    // 新闻动态，财富多，保险直连
    public static final String ACQUISITION = "acquisition";
    // 标签图标
    public static final String POLICY_CARD_ICON = "label";
    // 城市配置信息
    public static final String CITIES = "cities";
    public static final String CONFIG = "config";
    // 定制计划
    public static final String PLAN_BOOK = "planbook";
    
    public int companyIcons = 0;
    public int companies = 0;
    public int policyDetail = 0;
    public int supportCompanies = 0;
    public int policyAnalysis = 0;
    public int acquisition = 0;
    public int policyCardIcons = 0;

    public void saveVersion(String filePath) {
        // The checks are separate ifs, so a path that contains several keys stores the version for
        // each of them; policyAnalysis is stored under the key "policyAnalyze".
        if (filePath.contains(ACQUISITION)) {
            CacheUtils.putString(ACQUISITION, "" + acquisition);
        }
        if (filePath.contains(COMPANY_ICON)) {
            CacheUtils.putString(COMPANY_ICON, "" + companyIcons);
        }
        if (filePath.contains(COMPANY_INFO)) {
            CacheUtils.putString(COMPANY_INFO, "" + companies);
        }
        if (filePath.contains(POLICY_DETAIL)) {
            CacheUtils.putString(POLICY_DETAIL, "" + policyDetail);
        }
        if (filePath.contains(POLICY_ANALYZE)) {
            CacheUtils.putString(POLICY_ANALYZE, "" + policyAnalysis);
        }
        if (filePath.contains(POLICY_CARD_ICON)) {
            CacheUtils.putString(POLICY_CARD_ICON, "" + policyCardIcons);
        }
    }

    public boolean needUpdate(String filePath) {
        int version = 0;
        int oldVersion = 0;
        // Unlike saveVersion, only the first matching key counts, tried in the order acquisition,
        // companyIcons, companies, policyDetail, policyAnalyze, label; a path that matches none
        // leaves both at 0 and returns false.
        if (filePath.contains(ACQUISITION)) {
            version = acquisition;
            oldVersion = Utils.parseInteger(CacheUtils.getString(ACQUISITION));
        } else if (filePath.contains(COMPANY_ICON)) {
            version = companyIcons;
            oldVersion = Utils.parseInteger(CacheUtils.getString(COMPANY_ICON));
        } else if (filePath.contains(COMPANY_INFO)) {
            version = companies;
            oldVersion = Utils.parseInteger(CacheUtils.getString(COMPANY_INFO));
        } else if (filePath.contains(POLICY_DETAIL)) {
            version = policyDetail;
            oldVersion = Utils.parseInteger(CacheUtils.getString(POLICY_DETAIL));
        } else if (filePath.contains(POLICY_ANALYZE)) {
            version = policyAnalysis;
            oldVersion = Utils.parseInteger(CacheUtils.getString(POLICY_ANALYZE));
        } else if (filePath.contains(POLICY_CARD_ICON)) {
            version = policyCardIcons;
            oldVersion = Utils.parseInteger(CacheUtils.getString(POLICY_CARD_ICON));
        }
        // Strictly newer only: stored 3 and new 4 gives true, while an equal or lower number gives
        // false.
        return oldVersion < version;
    }
}
