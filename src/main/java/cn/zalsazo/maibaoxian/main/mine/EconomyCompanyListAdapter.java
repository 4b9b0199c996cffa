/*
 * Backs an expandable list of agency companies in which group 0 is a fixed first header whose
 * children are the companies flagged hot, and every later group is a key of mHashList with that
 * key's companies as children. setData refills both lists from an AgentBean, sorts mHashList and
 * notifies the list view. Each lookup for a group above 0 subtracts one before reading mHashList,
 * and getGroupIndex adds that one back when mapping a key to its position in the list.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.AgentBean;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.utils.sort.AssortPinyinList;
import cn.zalsazo.maibaoxian.utils.sort.HashList;

import java.util.ArrayList;
import java.util.List;

public class EconomyCompanyListAdapter extends BaseExpandableListAdapter {
    private static final String HOT_COMPANY_LABEL = "★热门";
    private TextView companyOrderTv;
    private TextView firstItemTv;
    private LayoutInflater mLayoutInflater;
    private AssortPinyinList<AgentBean.Object> mAssortPinyinList;
    private HashList<String, AgentBean.Object> mHashList;
    private List<AgentBean.Object> mHotList;
    private EconomyCompanyDialog dialog;
    private Context context;
    /**
     * Same value as the -1 that getGroupIndex passes through unchanged when the key is absent.
     */
    public static final int KEY_NO_NOT_HAVE_VALUE = -1;//不存在该key

    public EconomyCompanyListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mAssortPinyinList = new AssortPinyinList<>();
        // All group and child lookups below read this list, taken from mAssortPinyinList, and
        // setData fills it.
        mHashList = mAssortPinyinList.getHashList();
        mHotList = new ArrayList<>();
        this.context = context;

    }

    @Override
    public int getGroupCount() {
        int count = mHashList.size();
        Log.d("getGroupCount: ","getGroupCount: " + count);
        // The extra group is the header at position 0, so with 3 keys the view shows 4 groups, and
        // with no data it still shows the header.
        return count + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Positions are shifted by one, so group 1 reads key 0; getGroupView handles group 0
        // itself and never asks for its key.
        return mHashList.getKeyIndex(groupPosition - 1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (groupPosition == 0) {
            // The header view is inflated without a holder and gets no text here.
            convertView = mLayoutInflater.inflate(R.layout.economy_list_item_first_layout, null);
        } else {
            GroupHolder viewHolderGroup;
            // group views are always inflated anew, the recycled view is not used
            View groupView = null;
            if (groupView == null) {
                groupView = mLayoutInflater.inflate(R.layout.company_list_item_group_layout, null);
                viewHolderGroup = new GroupHolder();
                viewHolderGroup.companyOrderTv = (TextView) groupView.findViewById(R.id.company_list_item_group_order_tv);
                groupView.setTag(viewHolderGroup);
            } else {
                viewHolderGroup = (GroupHolder) groupView.getTag();
            }
            // The key itself is the heading text shown for the section.
            String order = (String) getGroup(groupPosition);
            viewHolderGroup.companyOrderTv.setText(order);
            int textsize;
            if (Utils.isChineseChar(order)) {
                textsize = 15;
            } else {
                textsize = 15;
            }
            viewHolderGroup.companyOrderTv.setTextSize(textsize);
            convertView = groupView;
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        int childrenCount;
        // Group 0 lists the hot companies; all other groups list the companies stored under their
        // key.
        if (groupPosition == 0) {
            childrenCount = mHotList.size();
        } else {
            // With the one-position shift, group 2 reads the value list at index 1.
            List<AgentBean.Object> companyList = mHashList.getValueListIndex(groupPosition - 1);
            Log.d("getChildrenCount: ","getChildrenCount: " + companyList.size());
            childrenCount = companyList.size();
        }

        return childrenCount;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object companyInfo = null;
        if (groupPosition == 0) {
            companyInfo = mHotList.get(childPosition);
        } else {
            // Hot entries and keyed entries are both AgentBean.Object, so getChildView can cast
            // either one.
            companyInfo = mHashList.getValueIndex(groupPosition - 1, childPosition);
        }

        return companyInfo;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only unique within a group, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder viewHolderItem;
        // A recycled child view keeps its ChildHolder in the tag, so findViewById runs only once
        // per inflated view.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.economycompany_list_item_child_layout, null);
            viewHolderItem = new ChildHolder();
            viewHolderItem.economyCompanyNameTv = (TextView) convertView.findViewById(R.id.company_list_name_tv);
            viewHolderItem.line = convertView.findViewById(R.id.view_line);
            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ChildHolder) convertView.getTag();
        }
            AgentBean.Object object = (AgentBean.Object) getChild(groupPosition, childPosition);
            viewHolderItem.economyCompanyNameTv.setText(object.companyName);
            // The divider is hidden under the last child of every group, including the hot group.
            if (isLastChild) {
                viewHolderItem.line.setVisibility(View.GONE);
            } else {
                viewHolderItem.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }


        @Override
        public boolean hasStableIds () {
            return false;
        }

        @Override
        public boolean isChildSelectable ( int groupPosition, int childPosition){
            return true;
        }

        /**
         * A null bean leaves the current data untouched. An empty or null list clears both lists
         * and returns after notifyDataSetChanged.
         */
        public void setData (AgentBean agentBean){
            if (agentBean != null) {
                // Both lists are cleared before the list check, so a bean with no data empties the
                // view instead of leaving stale entries.
                mHashList.clear();
                mHotList.clear();
                List<AgentBean.Object> objectList = agentBean.data;
                if (objectList == null || objectList.size() == 0) {
                    notifyDataSetChanged();
                    return;
                }
                // Every company goes into mHashList and hot ones also into mHotList, so a hot
                // company shows twice: under the header and under its key.
                for (AgentBean.Object agent : objectList) {
                    mHashList.add(agent);
                    if (agent.isHot()) {//清单数据有“热门”标识符
                        mHotList.add(agent);
                    }
                }
                // Sorting happens once after all adds, so the groups are already ordered when
                // notifyDataSetChanged redraws the list.
                mHashList.sort();
                Log.d("setData: ","setData: " + mHashList.size()+ "objectList" + objectList.size() + "mHotList" + mHotList.size());
                notifyDataSetChanged();
            }
        }

        public int getGroupIndex (String key){
            // The result is shifted to match group positions: a key at index 0 becomes group 1,
            // while a missing key stays -1.
            int index = mHashList.indexOfKey(key);
            if (-1 != index) {
                return (index + 1);
            }
            return index;
        }

        /**
         * Holders live in the view tag so a recycled view can be rebound without new lookups.
         */
        private class GroupHolder {
            TextView companyOrderTv;
            TextView firstItemTv;
        }

        private class ChildHolder {
            TextView economyCompanyNameTv;
            View line;
        }


    }
