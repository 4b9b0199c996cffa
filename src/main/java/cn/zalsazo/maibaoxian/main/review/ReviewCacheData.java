/*
 * Holds a text summary and its list of ReviewBean entries as one value, set through the
 * constructor and kept in public mutable fields.
 */
package cn.zalsazo.maibaoxian.main.review;

import cn.zalsazo.maibaoxian.bean.ReviewBean;

import java.util.List;

public class ReviewCacheData {


    public String abstractString;
    public List<ReviewBean> reviewBeans;

    public ReviewCacheData(String abstractString, List<ReviewBean> reviewBeans) {
        this.abstractString = abstractString;
        this.reviewBeans = reviewBeans;
    }
}
