/*
 * Customer search pop-up built on CommonSearchPopWindow. initSearchData supplies every customer
 * from CustomerManager, and isMatcher keeps those whose CName contains the typed text. Each hit is
 * drawn by getSearchAdapter with its name, a sex and age summary, policy and family counts, and an
 * avatar. The hot-search area is hidden in the constructor.
 */
package cn.zalsazo.maibaoxian.main.consumer.consumerlist;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.utils.IDCardUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.view.CircleImageView;
import cn.zalsazo.maibaoxian.view.searchview.CommonAdapter;
import cn.zalsazo.maibaoxian.view.searchview.CommonSearchPopWindow;
import cn.zalsazo.maibaoxian.view.searchview.CommonViewHolder;

import java.util.List;

public class ConsumerSearchView extends CommonSearchPopWindow<ConsumerBean> {


    //全部的搜索数据
    private List<ConsumerBean> mConsumerBeanList;
    //全部存储的历史数据
    private List<ConsumerBean> mHistoryConsumerBeanList;


    public ConsumerSearchView(Activity activity) {
        super(activity);
        // Runs after the base constructor and hides the hot-search section for this window.
        initHotSearchLayout();
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onInitData() {
        super.onInitData();
        Drawable topDrawable = mView.getResources().getDrawable(R.mipmap.img_nodata);
        searchNoneTv.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        searchNoneTv.setText("未搜索到您要找的客户");
    }

    @Override
    protected boolean isMatcher(ConsumerBean item, String text) {
        // Case-sensitive substring match. Customers without a name never match, and empty text
        // matches every named customer.
        return item.CName != null && item.CName.contains(text);
    }

    @Override
    public List<ConsumerBean> initSearchData() {
        // Asks CustomerManager for a fresh list on each call and keeps it in mConsumerBeanList.
        mConsumerBeanList = CustomerManager.getInstance().getAllCustomers();
        return mConsumerBeanList;
    }

    @Override
    public List<ConsumerBean> getHistoryData() {
        return mHistoryConsumerBeanList;
    }

    @Override
    protected CommonAdapter getSearchAdapter() {
        return new CommonAdapter(mActivty) {
            @Override
            public void convert(CommonViewHolder holder, Object object) {
                ConsumerBean consumerBean = (ConsumerBean) object;
                String name;
                if (TextUtils.isEmpty(consumerBean.CName)) {
                    name = "未填写";
                } else {
                    name = consumerBean.CName;
                }

                holder.setText(R.id.consumer_item_name_tv, name);

                // Sex comes from the bean first, else from IDCard without validating the number
                // first.
                String sex = "";
                if(!TextUtils.isEmpty(consumerBean.getSex())) {
                    sex = consumerBean.getSex();
                } else if (!TextUtils.isEmpty(consumerBean.IDCard)) {
                    sex = IDCardUtils.getSexByIdCard(consumerBean.IDCard);
                }


                String age = "";
                //判断年龄
                if(!TextUtils.isEmpty(consumerBean.Age)&&!TextUtils.equals("0",consumerBean.Age)) {
                    age = consumerBean.Age;
                }else{
                    if(!TextUtils.isEmpty(consumerBean.IDCard)){
                        age = IDCardUtils.getAgeByIdCard(consumerBean.IDCard);
                    }else{
                        if(!TextUtils.isEmpty(consumerBean.BirthDate)){
                            age = IDCardUtils.getAgeByBirthDate(consumerBean.BirthDate);
                        }
                    }
                }

                String ageText = "";
                if (age.length() > 0) {
                    ageText = age + "岁";
                }

                // Sex "男" with age "30" gives " | 男 . 30岁 ". Sex alone gives " | 男", age alone " |
                // 30岁", and neither gives "".
                String resultSex = "";
                if (!TextUtils.isEmpty(sex) && !TextUtils.isEmpty(ageText)) {
                    resultSex = String.format(" | %s . %s ", sex, ageText);
                } else if (!TextUtils.isEmpty(sex) && TextUtils.isEmpty(ageText)) {
                    resultSex = String.format(" | %s", sex);
                } else if (TextUtils.isEmpty(sex) && !TextUtils.isEmpty(ageText)) {
                    resultSex = String.format(" | %s", ageText);
                }

                holder.setText(R.id.consumer_item_info_tv, "" + Utils.getStr(resultSex));

                String policyNum = consumerBean.getPolicyCount()+"";
                holder.setText(R.id.consumer_item_policy, "保单：" + policyNum + "张");
                holder.setText(R.id.consumer_item_family_member, "家庭成员：" + consumerBean.getFamilyCount() + "人");

                CircleImageView iv = (CircleImageView)holder.getView(R.id.consumer_head_img);
                // With a HeadImg URL, the sex and age resource is both placeholder and error
                // image. Otherwise Utils.setIconImg picks the icon from sex and age.
                if(!TextUtils.isEmpty(consumerBean.HeadImg)){
                    holder.setImageByUrl(R.id.consumer_head_img,consumerBean.HeadImg,Utils.getResId(sex,age),Utils.getResId(sex,age));
                }else{
                   Utils.setIconImg(sex,age,iv);
                }

            }

            @Override
            public int getLayoutId() {
                return R.layout.consumer_list_slide_item;
            }
        };
    }

    @Override
    protected CommonAdapter getHistoryAdapter() {
        return null;
    }

    @Override
    protected String getHistoryKey() {
        // Key under which the base window stores this search's history.
        return "consumer_search_history_list";
    }

    @Override
    protected void initHotSearch() {
    }

    @Override
    protected void initHotSearchLayout() {
        mHotSearchLayout.setVisibility(View.GONE);
    }

}
