/*
 * Feeds the company picker's expandable list. Group 0 is a fixed "hot" group and every later group
 * is one initial-letter group from AssortPinyinList's HashList, so HashList index i is shown at
 * group position i + 1. setData rebuilds both parts and refreshes the list. getGroupIndex maps an
 * index-bar letter to a group position using the same offset.
 */
package cn.zalsazo.maibaoxian.main.productcompare;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.CompanyBean;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.utils.sort.AssortPinyinList;
import cn.zalsazo.maibaoxian.utils.sort.HashList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompanyListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * Letter groups owned by mAssortPinyinList. setData clears it, adds every company and sorts
     * it, and all group lookups read it.
     */
    private HashList<String, CompanyBean.Company> mHashList;
    private AssortPinyinList mAssortPinyinList;
    private static final String HOT_COMPANY_LABEL = "★热门保险公司";
    /**
     * Companies shown in group 0, rebuilt by setData from the hot names and possibly led by the
     * work-company entry.
     */
    private List<CompanyBean.Company> mHotCityList;

    public static final int KEY_NO_NOT_HAVE_VALUE = -1;

    public CompanyListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mAssortPinyinList = new AssortPinyinList<CompanyBean.Company>();
        mHashList = mAssortPinyinList.getHashList();
        mHotCityList = new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        // One more than the letter groups, for the hot group at position 0.
        return mHashList.size() + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Group 0 shows the hot label. Other positions step back by one into the HashList keys, so
        // position 1 shows the first key.
        return 0 == groupPosition ? HOT_COMPANY_LABEL : mHashList.getKeyIndex(groupPosition - 1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder viewHolderGroup = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.company_list_item_group_layout, null);
            viewHolderGroup = new GroupHolder();
            viewHolderGroup.companyOrderTv = (TextView) convertView    .findViewById(R.id.company_list_item_group_order_tv);
            convertView.setTag(viewHolderGroup);
        }else{
            viewHolderGroup = (GroupHolder)convertView.getTag();
        }

        String groupName = (String)getGroup(groupPosition);
        viewHolderGroup.companyOrderTv.setText(groupName);
        // Both branches give 15, so every header uses the same text size.
        viewHolderGroup.companyOrderTv.setTextSize(Utils.isChineseChar(groupName) ? 15 : 15);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        // 热门保险公司的列表
        if (0 == groupPosition) {
            count = mHotCityList.size();
        } else {
            List<CompanyBean.Company> list = mHashList.getValueListIndex(groupPosition - 1);
            count = list.size();
        }
        return count;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Same offset as getGroup: group 0 indexes the hot list, and group g reads child c of
        // HashList group g - 1.
        return 0 == groupPosition ? mHotCityList.get(childPosition) : mHashList.getValueIndex(groupPosition - 1, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions only; hasStableIds returning false matches this.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder viewHolderItem = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.company_list_item_child_layout, null);
            viewHolderItem = new ChildHolder();
            viewHolderItem.companyLogoIv = (ImageView) convertView.findViewById(R.id.company_list_logo_iv);
            viewHolderItem.companyNameTv = (TextView) convertView.findViewById(R.id.company_list_name_tv);
            viewHolderItem.label = (ImageView)convertView.findViewById(R.id.img_new);
            viewHolderItem.line =convertView .findViewById(R.id.view_line);
            convertView.setTag(viewHolderItem);
        }else {
            viewHolderItem = (ChildHolder)convertView.getTag();
        }
        CompanyBean.Company city = (CompanyBean.Company) getChild(groupPosition, childPosition);
        viewHolderItem.companyNameTv.setText(city.toString());
        // The divider is hidden under the last row of each group.
        if(isLastChild){
            viewHolderItem.line.setVisibility(View.GONE);
        }else{
            viewHolderItem.line.setVisibility(View.VISIBLE);
        }
        // A company icon saved as a file under data//companyIcons is preferred; otherwise the same
        // icon name is loaded from the bundled companyIcons assets folder.
        String filePath = FileUtils.getFileName("data//companyIcons", city.icon);
        File file = new File(filePath);
        if (file.exists()) {
            ImageLoaderHelper.getInstance().displayFromSDCard(filePath, viewHolderItem.companyLogoIv);
        } else {
            String companyPath = "companyIcons/" + city.icon;
            ImageLoaderHelper.getInstance().dispalyFromAssets(companyPath, viewHolderItem.companyLogoIv);
        }
        // The label image is shown only for these two shortnames; convertView rows are reused, so
        // it is also hidden explicitly for every other company.
        if (city.shortname.equals("独立代理人")||city.shortname.equals("保险经纪公司")){
            viewHolderItem.label.setVisibility(View.VISIBLE);
        }else{
            viewHolderItem.label.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setData(CompanyBean companyBean) {
        setData(companyBean,false);
    }

    /**
     * A null companyBean leaves the current data untouched. Otherwise the letter groups are
     * rebuilt from scratch before the hot list is rebuilt, so repeated calls do not pile up
     * entries.
     */
    public void setData(CompanyBean companyBean,boolean isRequestWorkCompany) {
        if (null == companyBean) {
            return;
        }
        mHashList.clear();
        List<CompanyBean.Company> cityList = companyBean.companies;
        // An empty company list clears the letter groups and the hot list, refreshes, and returns.
        if (null == cityList || 0 == cityList.size()) {
            mHotCityList.clear();
            notifyDataSetChanged();
            return;
        }
        for (CompanyBean.Company company : cityList) {
            mHashList.add(company);
        }
        mHashList.sort();
        mHotCityList.clear();
        List<String> hotCity = companyBean.hotlist;
        // The work-company entry is a new Company built here and not part of any letter group, and
        // it is always first in the hot group.
        if(isRequestWorkCompany){
            CompanyBean.Company company=new CompanyBean.Company();
            company.shortname="独立代理人";
            company.icon="logogeren.png";
            mHotCityList.add(company);
        }
        // Each hot name is found by looking up its first-character group and taking the first
        // company there whose shortname matches exactly. A name with no group or no match is
        // skipped, so the hot group follows hotlist order.
        for (String city : hotCity) {
            String key = AssortPinyinList.getFirstChar(city);
            int index = mHashList.indexOfKey(key);
            if (-1 != index) {
                List<CompanyBean.Company> hotcom = mHashList.getValueListIndex(index);
                for (CompanyBean.Company city1 : hotcom) {
                    if (TextUtils.equals(city, city1.shortname)) {
                        mHotCityList.add(city1);
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Converts a HashList key to a list position. For example, the key at HashList index 0 becomes
     * group 1, and a key with no group gives KEY_NO_NOT_HAVE_VALUE (-1).
     */
    public int getGroupIndex(String key) {
        int index = mHashList.indexOfKey(key);
        if (-1 != index) {
            index += 1;
        } else {
            index = KEY_NO_NOT_HAVE_VALUE;
        }
        return index;
    }


    private class GroupHolder {
        TextView companyOrderTv;
    }

    private class ChildHolder {
        /**
         * 公司Logo图标
         */
        ImageView companyLogoIv;
        /**
         * 公司名称
         */
        TextView companyNameTv;
        /**新增标签*/
        ImageView label;

        View line;
    }
}
