/*
 * Flat list adapter that shows one row per city from the list given to setData. It reports a
 * tapped city's name to a listener of the same type the full-city adapter uses. Rows reuse
 * convertView through a holder, and each bind attaches a click listener for that row's city.
 */
package cn.zalsazo.maibaoxian.main.todo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.CityBean;

import java.util.List;

public class SwitchAddressSearchAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CityBean.City> mCityLit;
    private SwitchAddressAllCityAdapter.OnCityClickedListener mListener;

    public SwitchAddressSearchAdapter(Activity activity) {
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setData is called.
        return mCityLit == null ? 0 : mCityLit.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly, so it is valid only for positions below getCount.
        return mCityLit.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.switch_address_item_city, null);
            holder = new CommonViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.switch_address_item_city_tv);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CommonViewHolder) view.getTag();
        }
        final CityBean.City city = (CityBean.City) getItem(position);
        holder.textView.setText(city.city);
        // A new listener is set on each bind, so a recycled row reports the city it now shows.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(city.city);
            }
        });
        return view;
    }

    public void setData(List<CityBean.City> cityList) {
        this.mCityLit = cityList;
        notifyDataSetChanged();
    }

    public void setOnCityClickedListener(SwitchAddressAllCityAdapter.OnCityClickedListener listener) {
        mListener = listener;
    }

    /**
     * Unlike the full-city adapter, a null name is passed on unchanged; with no listener, nothing
     * happens.
     */
    private void selectCity(String city) {

        if (mListener != null) {
            mListener.onCityClicked(city);
        }
    }

    private class CommonViewHolder {
        //城市名称
        TextView textView;
    }
}
