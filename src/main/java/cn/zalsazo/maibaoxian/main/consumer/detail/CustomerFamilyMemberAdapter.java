/*
 * Shows one row for each insured person of a customer, built from a map of person name to that
 * person's insurance records. setData copies the map, orders the names with the customer's own
 * name first and notifies the list. getView hands each name and its records to a holder, which
 * derives the ID card, head icon, sex/age text and policy count from them. Tapping a row asks
 * CustomerManager for a "pview" URL for that person and opens it in WebActivity, and tapping the
 * phone area opens the dialer.
 */
package cn.zalsazo.maibaoxian.main.consumer.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.utils.IDCardUtils;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomerFamilyMemberAdapter extends BaseAdapter {

    /**
     * The customer whose family is listed. Its name decides which row comes first and which row
     * uses the stored head image and sex/age fields.
     */
    private ConsumerBean mCustomer;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Maps each name to that name's records; every list is the adapter's own copy made in setData.
     */
    private Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mData;
    /**
     * Row order of the names. getCount reads this, so the count stays 0 until setData has run.
     */
    private List<String> mNameList;

    public CustomerFamilyMemberAdapter(Activity activity, ConsumerBean customer) {
        mActivity = activity;


        mCustomer = customer;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return mNameList == null ? 0 : mNameList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view carries its holder as its tag, which the ViewHolder constructor set.
        View view = convertView;
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = mInflater.inflate(R.layout.customer_family_member_item, null);
            holder = new ViewHolder(view, mActivity);
        }
        String name = mNameList.get(position);
        // Every name in mNameList is a key of mData, so this lookup finds that name's list.
        List<ConsumerInsuranceBean.InsuranceInfo> infos = mData.get(name);
        holder.setData(mCustomer, name, infos);
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mNameList.get(position);
    }

    public void setData(Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> data) {
        // The map is created once and then cleared on each call rather than replaced.
        if (mData == null) {
            mData = new HashMap<>();
        }
        Set<Map.Entry<String, List<ConsumerInsuranceBean.InsuranceInfo>>> entrys = null;
        // A null map is treated like an empty one, which leaves the list empty.
        if (data == null) {
            entrys = (new HashMap<String, List<ConsumerInsuranceBean.InsuranceInfo>>()).entrySet();
        } else {
            entrys = data.entrySet();
        }

        mData.clear();

        for (Map.Entry<String, List<ConsumerInsuranceBean.InsuranceInfo>> entry : entrys) {
            List<ConsumerInsuranceBean.InsuranceInfo> list = entry.getValue();
            String key = entry.getKey();
            // Each list is copied into a new ArrayList, so later changes to the caller's lists
            // don't reach the adapter.
            List<ConsumerInsuranceBean.InsuranceInfo> temp = new ArrayList<>();
            temp.addAll(list);

            mData.put(key, temp);
        }

        Set<String> set = mData.keySet();
        // Names come in HashMap key order, which is not sorted.
        List<String> list = new ArrayList<>();
        list.addAll(set);
        // the customer himself is shown first
        for (String str : list) {
            // The remove inside the for-each is followed at once by break, so the iterator never
            // advances after the change and no ConcurrentModificationException is thrown.
            if (str.equals(mCustomer.CName)) {
                list.remove(str);
                list.add(0, str);
                break;
            }
        }


        if (mNameList == null) {
            mNameList = new ArrayList<>();
        }


        mNameList.clear();
        mNameList.addAll(list);


        notifyDataSetChanged();
    }

    private class ViewHolder {
        private ImageView mHeadImage;
        private TextView mNameText;
        private TextView mInfoText;
        private TextView mPhoneText;
        private TextView mCountText;
        private View mNameInfoLine;
        private View mPhoneLayout;

        private Activity mActivity;

        /**
         * Finds the child views, keeps the activity for starting intents and stores itself as the
         * view's tag. Both click handlers are attached once for each inflated view.
         */
        public ViewHolder(View view, Activity activity) {
            mHeadImage = (ImageView) view.findViewById(R.id.member_head_img);
            mNameText = (TextView) view.findViewById(R.id.member_name);
            mInfoText = (TextView) view.findViewById(R.id.member_info);
            mPhoneText = (TextView) view.findViewById(R.id.member_phone);
            mCountText = (TextView) view.findViewById(R.id.member_policy_count);
            mNameInfoLine = view.findViewById(R.id.name_info_line);
            mPhoneLayout = view.findViewById(R.id.phone_layout);

            this.mActivity = activity;

            view.setTag(this);

            mPhoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Dials whatever number the phone text shows at click time. ACTION_DIAL
                        // opens the dialer with the number filled in but does not place the call.
                        String number = mPhoneText.getText().toString();
                        Uri uri = Uri.parse("tel:" + number);
                        Intent it = new Intent(Intent.ACTION_DIAL, uri);
                        ViewHolder.this.mActivity.startActivity(it);
                    } catch (Exception e) {
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The insured name is read from the text view at click time, so a recycled row
                    // asks for the person it currently shows. The customer id comes from the
                    // adapter's customer.
                    Map<String,Object> param=new HashMap<>();
                    param.put("CUid",mCustomer.Uid);
                    param.put("Insured",mNameText.getText().toString());

                    CustomerManager.getInstance().getCustomerURL("pview", param, new CustomerManager.ICustomerGetURLCallback() {
                        @Override
                        public void onGetURL(int status, String data) {
                            // A status below 0 shows a network error toast, and any other status
                            // except 1 shows its code. Only status 1 opens the returned URL in
                            // WebActivity, with a title and the action bar shown.
                            if(status<0){
                                Toast.makeText(ViewHolder.this.mActivity.getApplicationContext(),"网络错误，请稍后再试",Toast.LENGTH_SHORT).show();
                            } else if(status!=1){
                                String msg = "错误码："+status;
                                Toast.makeText(ViewHolder.this.mActivity.getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                            }else{
                                Intent intent=new Intent(mActivity,WebActivity.class);
                                intent.putExtra("title","保单检视");
                                intent.putExtra("hideActionBar",false);
                                intent.putExtra("url",data);

                                intent.putExtra("checkHijack", true);
                                mActivity.startActivity(intent);
                            }
                        }
                    });
                }
            });
        }

        /**
         * infos must hold at least one record, since get(0) is read first.
         */
        public void setData(ConsumerBean customer, String name, List<ConsumerInsuranceBean.InsuranceInfo> infos) {
            mNameText.setText(name);
            // The ID card is the first record's number if it passes validateCard, otherwise the
            // first later record whose number passes. If none passes, the first record's value is
            // kept.
            String idCard = infos.get(0).BIDCard;
            if (!TextUtils.isEmpty(infos.get(0).BIDCard) && IDCardUtils.validateCard(infos.get(0).BIDCard)) {
                idCard = infos.get(0).BIDCard;
            } else {
                for (ConsumerInsuranceBean.InsuranceInfo insuranceBean : infos) {
                    if (!TextUtils.isEmpty(insuranceBean.BIDCard) && IDCardUtils.validateCard(insuranceBean.BIDCard)) {
                        idCard = insuranceBean.BIDCard;
                        break;
                    }
                }
            }

            String phone = "";
            mPhoneText.setText(phone);
            if (TextUtils.isEmpty(phone)) {
                mPhoneLayout.setVisibility(View.GONE);
            } else {
                mPhoneLayout.setVisibility(View.VISIBLE);
            }

            String sex, age;
            // Only the customer's own row that has a head image URL loads that image, with a
            // sex/age icon for both fallbacks. Every other row gets an icon derived from the ID
            // card alone.
            if (name.equals(customer.CName) && !TextUtils.isEmpty(customer.HeadImg)) {
                sex = "";
                age = "";
                if (!TextUtils.isEmpty(idCard)) {
                    sex = IDCardUtils.getSexByIdCard(idCard);
                    age = IDCardUtils.getAgeByIdCard(idCard);
                }
                ImageLoaderHelper.getInstance().displayImage(customer.HeadImg
                        , mHeadImage, Utils.getResId(sex, age), Utils.getResId(sex, age));
            } else {
                if (TextUtils.isEmpty(idCard)) {
                    mHeadImage.setImageResource(R.mipmap.number_touxiang_unknow);
                }
                sex = IDCardUtils.getSexByIdCard(idCard);
                age = IDCardUtils.getAgeByIdCard(idCard);

                Utils.setIconImg(sex, age, mHeadImage);
            }

            String info = "";
            // The customer's row prefers the stored sex and Age; otherwise it falls back to a
            // valid ID card, written in full-width parentheses. Other rows need a valid ID card.
            // Example: sex S and age 30 from the card give "S.30岁".
            if (name.equals(customer.CName)) {
                if (!TextUtils.isEmpty(customer.getSex()) && !TextUtils.isEmpty(customer.Age)) {
                    info = customer.getSex() + "." + customer.Age + "岁";
                } else if (!TextUtils.isEmpty(customer.IDCard) && IDCardUtils.validateCard(customer.IDCard)) {
                    info = "（" + IDCardUtils.getSexByIdCard(customer.IDCard) + "." + IDCardUtils.getAgeByIdCard(customer.IDCard) + "岁）";
                }
            } else {
                if (!TextUtils.isEmpty(idCard) && IDCardUtils.validateCard(idCard)) {
                    sex = IDCardUtils.getSexByIdCard(idCard);
                    age = IDCardUtils.getAgeByIdCard(idCard) + "岁";
                    info = String.format("%s.%s", sex, age);
                }
            }

            mInfoText.setText(info);

            // Empty info hides both the text and its line. The else branch shows them again on
            // recycled rows.
            if (Utils.isEmpty(info)) {
                mInfoText.setVisibility(View.GONE);
                mNameInfoLine.setVisibility(View.GONE);
            } else {
                mInfoText.setVisibility(View.VISIBLE);
                mNameInfoLine.setVisibility(View.VISIBLE);
            }

            // Counts the records for which isBaoZhangZhong() is true or whose id starts with
            // "xx_"; all other records are left out of the policy count.
            int count = 0;
            for (ConsumerInsuranceBean.InsuranceInfo insuranceBean : infos) {
                if (insuranceBean.isBaoZhangZhong()
                        || (!TextUtils.isEmpty(insuranceBean.id) && insuranceBean.id.startsWith("xx_"))) {
                    count++;
                }
            }

            String countString = "保单：" + count + "张";
            mCountText.setText(countString);

        }

    }
}
