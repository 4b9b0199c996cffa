/*
 * Holds a version and download url for each asset kind, such as logos, company config and
 * templates.
 */
package cn.zalsazo.maibaoxian.bean;

public class AssetsBean {
    public class Assets{
        public String version;
        public String url;
    }
    // 公司LOGO
    public Assets companyIcons;
    // 保险公司配置文件
    public Assets companies;
    // 利益演示模板
    public Assets policyDetail;
    // 险种分析
    public Assets policyAnalysis;
    // 标签图标
    public Assets policyCardIcons;

}
