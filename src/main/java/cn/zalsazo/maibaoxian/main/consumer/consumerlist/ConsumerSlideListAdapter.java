/*
 * Flattens a HashList of consumers, keyed by first letter, into one list of rows for a sliding
 * list view. Each key becomes a header row, followed by one row for each consumer under it.
 * setData rebuilds the rows in key order and notifies the view. getView then picks a header or
 * consumer binder by the row's type, and each binder reuses the holder kept in the recycled view's
 * tag. Consumer rows can slide and report detail clicks through an optional callback, and indexOf
 * maps a key back to the row position of its header.
 */
package cn.zalsazo.maibaoxian.main.consumer.consumerlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.utils.IDCardUtils;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.utils.sort.HashList;
import cn.zalsazo.maibaoxian.view.CircleImageView;

import com.roamer.slidelistview.SlideBaseAdapter;
import com.roamer.slidelistview.SlideListView;

import java.util.ArrayList;
import java.util.List;

public class ConsumerSlideListAdapter extends SlideBaseAdapter {

    /**
     * 客户首字母
     */
    private static final int TYPE_GROUP = 0;
    /**
     * 客户
     */
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_COUNT = 2;
    /**
     * Flat rows built by setData. getCount, getItem and getItemViewType all read this list, so it
     * must only change together with notifyDataSetChanged.
     */
    private List<Bean> mBeanList;
    /**
     * The source grouping is kept so that indexOf can count the consumers under each key, which
     * means indexOf needs setData to have run first.
     */
    private HashList<String, ConsumerBean> mHashList;
    /**
     * 点击详情的回调
     */
    private OnConsumerOperateCallback mCallback;

    public ConsumerSlideListAdapter(Context context) {
        super(context);
        mContext = context;
        mBeanList = new ArrayList<>(1);
    }

    @Override
    public SlideListView.SlideMode getSlideModeInPosition(int position) {
        // Consumer rows get SlideMode.RIGHT and letter headers get NONE, so headers never slide.
        Bean bean = (Bean) getItem(position);
        return bean.getType() == TYPE_CHILD ? SlideListView.SlideMode.RIGHT : SlideListView.SlideMode.NONE;
    }

    @Override
    public int getFrontViewId(int position) {
        // The layout is chosen by row type: header rows use the letter layout, consumer rows the
        // slide item, and any other type leaves 0.
        Bean bean = (Bean) getItem(position);
        int resId = 0;
        switch (bean.getType()) {
            case TYPE_GROUP:
                resId = R.layout.consumer_list_item_letter;
                break;

            case TYPE_CHILD:
                resId = R.layout.consumer_list_slide_item;
                break;

            default:
                break;
        }
        return resId;
    }

    @Override
    public int getRightBackViewId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Row types are 0 or 1, which fits TYPE_COUNT of 2. The list therefore only hands a
        // recycled view to a row of the same type, so the holder casts in the binders hold.
        Bean bean = mBeanList.get(position);
        return bean.getType();
    }

    @Override
    public int getCount() {
        return mBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getLeftBackViewId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Dispatches on row type; a type outside the two constants would return null.
        View convertView2 = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_GROUP:
                convertView2 = loadGroupView(position, convertView);
                break;

            case TYPE_CHILD:
                convertView2 = loadChildView(position, convertView);
                break;

            default:
                break;
        }
        return convertView2;
    }

    private View loadGroupView(int position, View convertView) {
        // A fresh view gets a new holder stored as its tag, while a recycled view of the same type
        // has its holder read back.
        LetterViewHolder holder = null;
        if (convertView == null) {
            convertView = createConvertView(position);
            holder = new LetterViewHolder();
            holder.letterTv = (TextView) convertView.findViewById(R.id.consumer_item_letter_tv);
            convertView.setTag(holder);
        } else {
            holder = (LetterViewHolder) convertView.getTag();
        }
        Bean bean = (Bean) getItem(position);
        holder.letterTv.setText(bean.firstChar);
        return convertView;
    }

    private View loadChildView(int position, View convertView) {
        ConsumerViewHolder holder = null;
        if (convertView == null) {
            convertView = createConvertView(position);
            holder = new ConsumerViewHolder(convertView);
        } else {
            holder = (ConsumerViewHolder) convertView.getTag();
        }
        Bean bean = (Bean) getItem(position);
        final ConsumerBean consumerBean = bean.consumerBean;
        holder.setBean(consumerBean);
        // Only the last row of the whole list hides its divider. With 5 rows, position 4 gives 4 +
        // 1 == 5.
        holder.setDividerHidden(((position + 1) == mBeanList.size()));
        // The listener is replaced on every bind, so a recycled view reports the consumer it now
        // shows. A click does nothing while no callback is set.
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onDetail(consumerBean);
                }
            }
        });
        return convertView;
    }

    public void setData(HashList<String, ConsumerBean> hashList) {
        // Rows are rebuilt from scratch. For key A with two consumers and key B with one, the list
        // becomes header A, two consumer rows, header B and one consumer row, five rows in all.
        mHashList = hashList;
        mBeanList.clear();
        List<String> firstCharList = mHashList.getAllKeys();
        for (String key : firstCharList) {
            Bean bean = new Bean(TYPE_GROUP);
            bean.firstChar = key;
            mBeanList.add(bean);
            List<ConsumerBean> consumerBeanList = mHashList.get(key);
            for (ConsumerBean consumerBean : consumerBeanList) {
                Bean bean1 = new Bean(TYPE_CHILD);
                bean1.consumerBean = consumerBean;
                mBeanList.add(bean1);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnConsumerOperateCallback(OnConsumerOperateCallback callback) {
        mCallback = callback;
    }

    public interface OnConsumerOperateCallback {
        public void onDetail(ConsumerBean consumerBean);
    }

    private class ConsumerViewHolder {

        View mSampleView;
        RelativeLayout detailLayout;
        TextView nameTv;
        TextView infoTv;
        View nameInfoLine;
        View diver;
        CircleImageView consumerHeadImg;
        TextView countTv;
        TextView familyMemberTV;

        /**
         * Looks up every child view once and stores the holder as the view's tag, which
         * loadChildView reads back when the view is reused.
         */
        public ConsumerViewHolder(View view) {
            mSampleView = view.findViewById(R.id.sample_view);
            detailLayout = (RelativeLayout) view.findViewById(R.id.detail_layout);
            nameTv = (TextView) view.findViewById(R.id.consumer_item_name_tv);
            infoTv = (TextView) view.findViewById(R.id.consumer_item_info_tv);
            nameInfoLine = view.findViewById(R.id.name_info_line);
            diver = view.findViewById(R.id.divier);
            consumerHeadImg = (CircleImageView) view.findViewById(R.id.consumer_head_img);
            countTv = (TextView) view.findViewById(R.id.consumer_item_policy);
            familyMemberTV = (TextView) view.findViewById(R.id.consumer_item_family_member);
            view.setTag(this);
        }

        public void setBean(final ConsumerBean consumerBean) {
            // An empty name shows a placeholder text instead.
            String name = TextUtils.isEmpty(consumerBean.CName) ? "未填写" : consumerBean.CName;
            nameTv.setText(name);
            // raw age without unit, used to choose the default head icon
            String age = "";
            String sexName = "";
            String ageInt = "";
            // Sex comes from the stored field first, otherwise it is derived from the ID card
            // number; if neither exists it stays empty.
            if (!TextUtils.isEmpty(consumerBean.getSex())) {
                sexName = consumerBean.getSex();
            } else if (!TextUtils.isEmpty(consumerBean.IDCard)) {
                sexName = IDCardUtils.getSexByIdCard(consumerBean.IDCard);
            }

            // An Age of "0" counts as missing. The sources are tried in order: stored Age, then ID
            // card, then birth date. Only the last two fill age, so when the stored Age is used
            // the icon choice below gets an empty age.
            if (!TextUtils.isEmpty(consumerBean.Age) && !TextUtils.equals("0", consumerBean.Age)) {
                ageInt = consumerBean.Age + "岁";
            } else if (!TextUtils.isEmpty(consumerBean.IDCard)) {
                age = IDCardUtils.getAgeByIdCard(consumerBean.IDCard);
                ageInt = age.length() > 0 ? age + "岁" : ageInt;
            } else if (!TextUtils.isEmpty(consumerBean.BirthDate)) {
                age = IDCardUtils.getAgeByBirthDate(consumerBean.BirthDate);
                if(age.length()>0){
                    ageInt = age + "岁";
                }
            }

            String staffInfo = "";
            // The info text joins whichever of sex and age exist. Both give "sex . age " with a
            // trailing space, one gives that value alone, and none gives an empty string that
            // hides the info text and its line.
            if (!TextUtils.isEmpty(sexName) && !TextUtils.isEmpty(ageInt)) {
                staffInfo = String.format("%s . %s ", sexName, ageInt);
            } else if (!TextUtils.isEmpty(sexName) && TextUtils.isEmpty(ageInt)) {
                staffInfo = String.format("%s", sexName);
            } else if (TextUtils.isEmpty(sexName) && !TextUtils.isEmpty(ageInt)) {
                staffInfo = String.format("%s", ageInt);
            }

            if (Utils.isEmpty(staffInfo)) {
                infoTv.setVisibility(View.GONE);
                nameInfoLine.setVisibility(View.GONE);
            } else {
                infoTv.setVisibility(View.VISIBLE);
                nameInfoLine.setVisibility(View.VISIBLE);
            }
            infoTv.setText(Utils.getStr(staffInfo));
            String count = consumerBean.getPolicyCount() + "";
            countTv.setText("保单：" + count + "张");
            // With a head image URL, the remote image is loaded with a sex/age icon as both
            // fallback resources; without a URL, the same kind of icon is set directly.
            if (!TextUtils.isEmpty(consumerBean.HeadImg)) {
                ImageLoaderHelper.getInstance().displayImage(consumerBean.HeadImg
                        , consumerHeadImg, Utils.getResId(sexName, age), Utils.getResId(sexName, age));
            } else {
                Utils.setIconImg(sexName, age, consumerHeadImg);
            }
            String familyMenber = "家庭成员：" + consumerBean.getFamilyCount() + "人";
            familyMemberTV.setText(familyMenber);
            // The sample marker shows only when IsExample equals 1. Both branches set visibility
            // because views are recycled.
            if(consumerBean.IsExample == 1){
                mSampleView.setVisibility(View.VISIBLE);
            }else{
                mSampleView.setVisibility(View.GONE);
            }
        }

        public void setDividerHidden(boolean hidden) {
            if (hidden) {
                diver.setVisibility(View.GONE);
            } else {
                diver.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 客户首字母ViewHolder
     */
    private class LetterViewHolder {
        TextView letterTv;
    }

    /**
     * HashList映射到ListView的适配器原始数据
     */
    public class Bean {
        private int type;
        public String firstChar;
        public ConsumerBean consumerBean;

        public int getType() {
            return type;
        }

        public Bean(int type) {
            this.type = type;
        }
    }

    /**
     * Returns the header row of a key by adding the group index to the consumer counts of all
     * earlier groups. Example: with groups A (2 consumers) and B (3), indexOf for B gets group 1,
     * adds 2 and returns 3, which is header B after header A and its two rows. When the group
     * index is 0, the loop is skipped and the result is 0.
     */
    public int indexOf(String indexStr) {
        int groupPosition = mHashList.indexOfKey(indexStr);
        int childPosition = 0;
        if (groupPosition > 0) {
            for (int i = 0; i < groupPosition; i++) {
                childPosition += mHashList.getValueListIndex(i).size();
            }
        }
        return childPosition + groupPosition;
    }

}
