/*
 * Expandable-list adapter for the city picker. Group 0 holds the current city, group 1 holds the
 * hot cities, and from position 2 on there is one group per key of the city map. Group and child
 * types depend only on position. The first two groups have exactly one child each: a single name
 * row, or a grid of hot cities taken from the hotCity string array. Normal groups show their key
 * as a header and one row per city. Every tap on a city goes through selectCity to the listener
 * registered with setOnCityClickedListener.
 */
package cn.zalsazo.maibaoxian.main.todo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.CityBean;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SwitchAddressAllCityAdapter extends BaseExpandableListAdapter {
    //类型 当前城市
    public final static int TYPE_CHILD_CURRENT_CITY = 0;
    //类型 热门城市
    public final static int TYPE_CHILD_HOT_CITY = 1;
    //类型 普通城市
    public final static int TYPE_CHILD_NORMAL_CITY = 2;

    //类型 当前城市
    public final static int TYPE_GROUP_CURRENT_CITY = 0;
    //类型 热门城市
    public final static int TYPE_GROUP_HOT_CITY = 1;
    //类型 普通城市
    public final static int TYPE_GROUP_NORMAL_CITY = 2;

    private Context mContext;

    private Map<String, List<CityBean.City>> mCityMap;

    // 所有key，用于assortView的定位
    private String[] mNromalCityOrderArray;
    //点击回调接口
    private OnCityClickedListener mListener;

    //当前城市
    private String mCurrentCity;
    //热门城市
    private String[] mHotCityArray;


    /**
     * The hot cities are read from resources once, here at construction.
     */
    public SwitchAddressAllCityAdapter(Context context, String currentCity) {
        this.mContext = context;
        this.mCurrentCity = currentCity;
        mHotCityArray = mContext.getResources().getStringArray(R.array.hotCity);
    }

    /**
     * Must run before normal groups are drawn or indexOf is called, since both read
     * mNromalCityOrderArray. Headers follow the map's keySet iteration order, so letters appear
     * sorted only if the given map keeps its keys sorted.
     */
    public void setCityList(Map<String, List<CityBean.City>> cityMap) {
        this.mCityMap = cityMap;

        Set<String> keyset = mCityMap.keySet();
        mNromalCityOrderArray = new String[keyset.size()];
        // Example: keys {A, B} give an array of length 2, so getGroupCount returns 4.
        keyset.toArray(mNromalCityOrderArray);

        notifyDataSetChanged();
    }


    @Override
    public int getGroupTypeCount() {
        // Three types let the list hand back a recycled header only to a group of the same kind.
        return 3;
    }

    @Override
    public int getGroupType(int groupPosition) {

        int type = TYPE_GROUP_CURRENT_CITY;
        if (groupPosition == 0) {
            //当前城市
            type = TYPE_GROUP_CURRENT_CITY;
        } else if (1 == groupPosition) {
            //热门城市
            type = TYPE_GROUP_HOT_CITY;
        } else {
            //普通城市
            type = TYPE_GROUP_NORMAL_CITY;
        }
        return type;
    }

    @Override
    public int getGroupCount() {
        // Before setCityList runs, only the current and hot groups exist.
        return (mNromalCityOrderArray == null ? 0 : mNromalCityOrderArray.length) + 2;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // No group objects are supplied; every view is built from its position alone.
        return null;
    }

    @Override
    public int getChildTypeCount() {

        return 3;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        int type = TYPE_CHILD_CURRENT_CITY;
        if (groupPosition == 0) {
            //当前城市
            type = TYPE_CHILD_CURRENT_CITY;
        } else if (1 == groupPosition) {
            //热门城市
            type = TYPE_CHILD_HOT_CITY;
        } else {
            //普通城市
            type = TYPE_CHILD_NORMAL_CITY;
        }
        return type;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childCount = 0;
        // 因为需要划分出 当前地址 和 热门地址，排除这两项
        int type = getGroupType(groupPosition);
        switch (type) {
            case TYPE_GROUP_CURRENT_CITY:
                // The current city group shows exactly one row holding one name.
                childCount = 1;
                break;
            case TYPE_GROUP_HOT_CITY:
                // All hot cities share a single child, which holds a grid.
                childCount = 1;
                break;
            case TYPE_GROUP_NORMAL_CITY:
                if (mCityMap == null) {
                    childCount = 0;
                    break;
                }
                // The two fixed groups shift positions, so group 2 maps to key index 0.
                String key = mNromalCityOrderArray[groupPosition - 2];
                childCount = mCityMap.get(key).size();
                break;
        }
        return childCount;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        int type = getGroupType(groupPosition);
        View view = null;
        switch (type) {
            // 1当前城市
            case TYPE_GROUP_CURRENT_CITY:
                // The two fixed headers are inflated anew on each call and do not use convertView.
                view = loadCommonGroup("当前城市");
                break;
            // 2热门城市
            case TYPE_GROUP_HOT_CITY:
                view = loadCommonGroup("热门城市");
                break;
            // 3普通城市
            case TYPE_GROUP_NORMAL_CITY:
                view = loadNormalCityGroup(groupPosition, convertView);
                break;
        }
        return view;
    }

    private View loadCommonGroup(String groupName) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.switch_address_current_city_group, null);
        TextView titleTv = (TextView) view.findViewById(R.id.switch_address_current_city_tv);
        titleTv.setText(groupName);

        return view;
    }

    private View loadNormalCityGroup(int groupPosition, View convertView) {
        CommonViewHolder holder = null;
        View view = convertView;
        // Only normal headers reach this method, and group types keep the list from passing a
        // fixed header's view as convertView here.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.switch_address_item_order, null);
            holder = new CommonViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.switch_address_item_order_tv);
            view.setTag(holder);
        } else {
            holder = (CommonViewHolder) view.getTag();
        }
        String key = mNromalCityOrderArray[groupPosition - 2];
        holder.textView.setText(key);
        return view;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = null;
        int type = getChildType(groupPosition, childPosition);
        switch (type) {
            //当前城市
            case TYPE_CHILD_CURRENT_CITY:
                // Like the fixed headers, the current and hot child views are rebuilt on every
                // call.
                view = loadCurrentCityChild(mCurrentCity);
                break;
            //热门城市
            case TYPE_CHILD_HOT_CITY:
                view = loadHotCityChild(mHotCityArray);
                break;
            //普通城市
            case TYPE_CHILD_NORMAL_CITY:
                view = loadNormalCityChild(convertView, groupPosition, childPosition);
                break;
        }
        return view;
    }

    private View loadCurrentCityChild(final String currentCity) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.switch_address_current_city_child, null);
        TextView currentCityTv = (TextView) view.findViewById(R.id.switch_address_current_city_child_tv);
        currentCityTv.setText(currentCity);
        currentCityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(currentCity);
            }
        });
        return view;
    }

    private View loadHotCityChild(final String[] hotCity) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.switch_address_hot_city_child, null);
        GridView gridView = (GridView) view.findViewById(R.id.switch_address_hot_city_gv);
        SwitchAddressHotCityAdapter adapter = new SwitchAddressHotCityAdapter(mContext, hotCity);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked grid position is used directly as an index into the hot city array.
                String city = hotCity[position];
                selectCity(city);
            }
        });
        return view;
    }

    private View loadNormalCityChild(View convertView, int groupPosition, int childPosition) {
        CommonViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.switch_address_item_city, null);
            holder = new CommonViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.switch_address_item_city_tv);
            view.setTag(holder);
        } else {
            holder = (CommonViewHolder) view.getTag();
        }
        String key = mNromalCityOrderArray[groupPosition - 2];
        // A recycled row gets a new click listener on each bind, so the listener always names the
        // city now shown.
        final CityBean.City city = mCityMap.get(key).get(childPosition);
        holder.textView.setText(city.city);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(city.city);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returns false, so taps are handled only by the click listeners set on each view.
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Linear search over the key array. It returns the key's index among the normal groups, not
     * its group position, and -1 when the key is absent. It needs setCityList to have run.
     */
    public int indexOf(String str) {
        for (int i = 0; i < mNromalCityOrderArray.length; i++) {
            if (TextUtils.equals(str, mNromalCityOrderArray[i])) {
                return i;
            }
        }
        return -1;
    }

    private class CommonViewHolder {
        TextView textView;
    }

    private void selectCity(String city) {
        // A null name, such as a missing current city, is passed on as an empty string.
        if (city == null) {
            city = "";
        }

        // When no listener is registered, taps are ignored.
        if (mListener != null) {
            mListener.onCityClicked(city);
        }
    }

    public void setOnCityClickedListener(OnCityClickedListener listener) {
        mListener = listener;
    }

    public interface OnCityClickedListener {
        void onCityClicked(String city);
    }
}
