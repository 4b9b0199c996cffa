/*
 * Holds the company list from the cached companies.json asset and offers static lookups over it.
 * Each lookup that takes only a name reads the cached JSON through LruCacheHelper, parses it with
 * Gson on every call, then searches the list. findCompany matches a short or full name and falls
 * back to an empty record, while findCompanyMatching matches part of the full name and returns
 * null when nothing matches. A separate cache key holds a JSON array of product company names,
 * which getProductCompany reads.
 */
package cn.zalsazo.maibaoxian.bean;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.version.module.CheckAssets;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CompanyBean {
    public static final String DEFAULT_COMPANY = "太平洋保险";
    /**
     * Exact match on shortname only; a null bean gives false, but its companies list must not be
     * null.
     */
    public static boolean isCompanyExist(CompanyBean companyBean, String companyShortname) {
        if (companyBean != null) {
            for (Company company : companyBean.companies) {
                if (TextUtils.equals(companyShortname,company.shortname)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getAllCompaniesInfo(){
        // The same cache path that findCompany and findCompanyMatching read before parsing.
        String mAssetsVersionFile = CheckAssets.getFilePath("companies", "companies.json");
        String companiesInfo = LruCacheHelper.getInstance().get(mAssetsVersionFile, false);
        return companiesInfo;
    }

    public static Company findCompany(String companyName) {
        String mAssetsVersionFile = CheckAssets.getFilePath("companies", "companies.json");
        String companiesInfo = LruCacheHelper.getInstance().get(mAssetsVersionFile, false);
        CompanyBean companies = new Gson().fromJson(companiesInfo, CompanyBean.class);
       return findCompany(companyName, companies.companies);
    }

    /**
     * 查找名称中包含 match 的第一个保险公司
     * @param match
     * @return 找不到时返回 null
     */
    public static Company findCompanyMatching(String match) {
        String mAssetsVersionFile = CheckAssets.getFilePath("companies", "companies.json");
        String companiesInfo = LruCacheHelper.getInstance().get(mAssetsVersionFile, false);
        CompanyBean companies = new Gson().fromJson(companiesInfo, CompanyBean.class);
        List<Company> companyList = companies.companies;
        Company company = null;
        for (Company company1 : companyList) {
            // An empty match string selects the first company, since every string contains it.
            if (company1.name.contains(match)) {
                company = company1;
                break;
            }
        }
       return company;
    }



    /**
     * Stops at the first company whose short or full name equals companyName; with no match it
     * returns a new Company whose text fields are empty except shortname and claim, which stay
     * null, so callers never get null.
     */
    public static Company findCompany(String companyName, List<Company> companies) {
        Company result = null;
        for (Company company : companies) {
            if (TextUtils.equals(companyName, company.shortname)
                    || TextUtils.equals(companyName, company.name)) {
                result = company;
                break;
            }
        }
        if (result == null) {
            result = new Company();
            result.name = "";
            result.phone = "";
            result.website = "";
            result.icon = "";
            result.intro = "";
            result.order = "";
            result.flag = "";
        }
        return result;
    }

    public static String[] getProductCompany() {
        String key = "productCompanyList";
        String productCompanyInfo = LruCacheHelper.getInstance().get(key, false);
        // Stays empty when nothing is cached or the text is not a JSON array; an error partway
        // through the entries leaves the later slots null.
        String[] productCompanys = new String[0];
        if (!TextUtils.isEmpty(productCompanyInfo)) {
            try {
                JSONArray companyArray = new JSONArray(productCompanyInfo);
                int size = companyArray.length();
                productCompanys = new String[size];
                for (int i = 0; i < size; i++) {
                    productCompanys[i] = companyArray.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return productCompanys;
    }

    public List<Company> companies;
    public List<String> hotlist;
    /**
     * Company equality and hashing use only a non-empty shortname, and toString shows the
     * shortname.
     */
    public static class Company implements Serializable {
        /**
         * 保险公司简称
         */
        public String shortname;

        /**
         * 保险公司名称
         */
        public String name;

        /**
         * 客服电话
         */
        public String phone;

        /**
         * 公司网址
         */
        public String website;

        public String intro;

        public String order;

        public String flag;

        /**
         * 保险公司logo
         */
        public String icon;

        /**
         * 保险公司理赔说明
         */
        public String claim;

        @Override
        public String toString() {
            return shortname;
        }

        @Override
        public boolean equals(Object obj) {
            if (this != null && obj != null && obj instanceof Company  ) {
                Company other = (Company) obj;
                return !TextUtils.isEmpty(other.shortname) && !TextUtils.isEmpty(shortname) && other.shortname.equals(shortname);
            }
            return false;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((shortname == null) ? 0 : shortname.hashCode());
            return result;
        }
    }
}
