/*
 * Wraps a list of product explanation items that sort by weight ascending, then by time ascending.
 */
package cn.zalsazo.maibaoxian.bean;

import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.List;

public class ProductExplainBean extends BaseBean {

    public List<ProductExplain> data;

    public class ProductExplain implements Comparable<ProductExplain>{
        public String title;
        public String img;
        public String weight;
        public String time;
        public String url;

        @Override
        public int compareTo(ProductExplain o) {
            int result = 0;
            if (o == null) {
                result = 1;
            } else {
                // A null argument sorts this item after it. Equal weights fall back to time, so
                // with times 50 and 30 the result is 20 and this item goes second.
                result = Utils.String2Int(weight) - Utils.String2Int(o.weight);
                if (result == 0){
                    long timeLeft = Utils.String2Long(time) - Utils.String2Long(o.time);
                    result = (int)timeLeft;
                }
            }
            return result;
        }
    }
}
