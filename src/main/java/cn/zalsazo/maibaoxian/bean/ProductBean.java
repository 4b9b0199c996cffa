/*
 * Wraps a product list and offers two filters over products. One filters by company name, reading
 * from a cached JSON list of all products. The other filters by category id over a list the caller
 * passes in. Each Product carries its categories and uses id alone for equality and hashing.
 */
package cn.zalsazo.maibaoxian.bean;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.version.module.CheckProductList;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductBean extends BaseBean {

    public List<Product> data = new ArrayList<Product>(1);

    public static List<Product> getProductByCompanyName(String companyName) {
        List<Product> productBeanList = new ArrayList<>();

        if (!TextUtils.isEmpty(companyName)) {
            // Reads the cached JSON stored under allProductList and parses it with Gson. An empty
            // company name or an empty cache gives an empty list.
            String allList = LruCacheHelper.getInstance().get("allProductList", false);
            if (!TextUtils.isEmpty(allList)) {
                ProductBean productBean = new Gson().fromJson(allList, ProductBean.class);
                if (productBean.data != null && !productBean.data.isEmpty()) {
                    Map<String, String> stringStringMap = CheckProductList.getCompanyMap();
                    for (Product product : productBean.data) {
                        String companyname = product.companyName;
                        // A product's companyName is first looked up in the company map. It
                        // matches when its mapped name equals the argument, or, when there is no
                        // mapping, when its own name does.
                        String mappedName = stringStringMap.get(companyname);
                        if (!TextUtils.isEmpty(mappedName)) {
                            companyname = mappedName;
                        }
                        if (companyName.equals(companyname)) {
                            productBeanList.add(product);
                        }
                    }
                    // The literal 全部保险公司 replaces the filtered result with every cached product.
                    if(companyName.equals("全部保险公司")){
                        productBeanList.clear();
                        productBeanList.addAll(productBean.data);
                    }
                }
            }
        }
        return productBeanList;
    }

    /**
     * Keeps, in input order, the products that have a category with the given id. The id 0 returns
     * the whole input list instead, and an empty id or empty input gives an empty list.
     */
    public static List<Product> getProductByCategoryName(List<Product> allList, String id) {
        List<Product> productBeanList = new ArrayList<>();
        if (!TextUtils.isEmpty(id)) {
            if (allList != null && !allList.isEmpty()) {
                for (Product product : allList) {
                    for (CategoryS categoryS : product.categorys) {
                        if (categoryS != null && categoryS.id.equals(id)) {
                            productBeanList.add(product);
                        }
                    }
                }
                if(TextUtils.equals("0", id)){
                    productBeanList.clear();
                    productBeanList.addAll(allList);
                }
            }
        }
        return productBeanList;
    }

    /**
     * A category entry of a product; its id is the value getProductByCategoryName compares.
     */
    public class CategoryS implements Serializable {
        public String id;
        public String cateName;
    }
    
    public class Product implements Serializable{
        public String id;
        public String companyId;
        public String shortName;
        public String companyName;
        public String productName;
        public String intro;
        public String isnew;
        public String ishot;
        public String image;
        public String weight;
        public List<CategoryS> categorys;

        public boolean isNew() {
            return TextUtils.equals(isnew, "1");
        }

        public boolean isHot() {
            return TextUtils.equals(ishot, "1");
        }

        @Override
        public boolean equals(Object o) {
            // Products are equal when their ids match, and hashCode likewise uses id only.
            if(o == null){
                return false;
            }
            Product other = (Product) o;
            return TextUtils.equals(this.id, other.id);
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }
    }
}
