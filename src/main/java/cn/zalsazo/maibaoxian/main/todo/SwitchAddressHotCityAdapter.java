package cn.zalsazo.maibaoxian.main.todo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;

/**
 * Grid of hot city names in the city switcher; the grid's item click picks the city.
 */
public class SwitchAddressHotCityAdapter extends BaseAdapter {

    private final Context mContext;
    private final String[] mCities;

    public SwitchAddressHotCityAdapter(Context context, String[] cities) {
        mContext = context;
        mCities = cities == null ? new String[0] : cities;
    }

    @Override
    public int getCount() {
        return mCities.length;
    }

    @Override
    public Object getItem(int position) {
        return mCities[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.switch_address_hot_city_item, parent, false);
        }
        TextView cityTv = (TextView) convertView.findViewById(R.id.switch_address_hot_city_item_tv);
        cityTv.setText(mCities[position]);
        return convertView;
    }
}
