/*
 * Binds the nearby-outlet list, where each row shows a place's name, address and distance along
 * with a phone action and a route action. setLocation must hold the device fix before a route is
 * opened, because the route intent copies the current coordinates and address from it. setData
 * swaps in the list and refreshes. Rows are recycled through a ViewHolder kept on each view's tag.
 */
package cn.zalsazo.maibaoxian.main.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.LBSBean;

import com.baidu.location.BDLocation;

import java.util.List;

public class LBSAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<LBSBean> mLBSList;
    private LayoutInflater mInflater;
    /**
     * The device fix passed in by the activity; it is read only when a route action is tapped.
     */
    private BDLocation mLocation;
    public LBSAdapter(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
    }

    class ViewHolder {
        TextView placename;
        TextView address;
        TextView distance;
        TextView go;
        TextView phone;
        LinearLayout phoneLayout;
        LinearLayout goLayout;
        ImageView imgDianHua;
    }
    public void setLocation(BDLocation location) {
        mLocation = location;
    }

    @Override
    public int getCount() {
        // Zero until setData is called, so getItem and getView are not reached before then.
        return mLBSList == null ? 0 : mLBSList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mLBSList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Holder for the row being bound; each call reassigns it from the new or recycled view before
     * use.
     */
    private ViewHolder mHolder;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lbs_item, null);
            mHolder = new ViewHolder();
            mHolder.placename = (TextView)convertView.findViewById(R.id.lbs_name);
            mHolder.address = (TextView)convertView.findViewById(R.id.lbs_address);
            mHolder.distance = (TextView)convertView.findViewById(R.id.lbs_distance);
            mHolder.go = (TextView)convertView.findViewById(R.id.lbs_go_there);
            mHolder.phone = (TextView)convertView.findViewById(R.id.lbs_phone);
            mHolder.phoneLayout = (LinearLayout) convertView.findViewById(R.id.lbs_phone_layout);
            mHolder.goLayout = (LinearLayout)convertView.findViewById(R.id.lbs_go_there_layout);
            mHolder.imgDianHua = (ImageView) convertView.findViewById(R.id.img_dianhua);
            convertView.setTag(mHolder);
        }
        else {
            mHolder = (ViewHolder)convertView.getTag();
        }
        final LBSBean bean = mLBSList.get(position);
        // A missing phone number gets a different icon and text color, and the tap handler below
        // then does nothing. Both branches set the look because recycled views keep the previous
        // row's settings.
        if(TextUtils.isEmpty(bean.tel)){
            mHolder.imgDianHua.setImageResource(R.mipmap.icon_dianhua_default);
            mHolder.phone.setTextColor(mActivity.getResources().getColor(R.color.color_999));
        }else{
            mHolder.imgDianHua.setImageResource(R.mipmap.icon_dianhua);
            mHolder.phone.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
        }
        mHolder.placename.setText(bean.placeName);
        mHolder.address.setText(bean.address);
        mHolder.distance.setText(bean.getDistanceString());
        // The label is fixed; the number itself appears only in the dialer.
        mHolder.phone.setText("电话");
        mHolder.phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!TextUtils.isEmpty(bean.tel)) {
                    call(bean.tel);
                }
            }
        });
        // Opens route planning with the current position and address from the stored fix, plus the
        // target's coordinates and name. setLocation must have been given a non-null fix whose
        // address is set.
        mHolder.goLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebRoutePlanActivity.class);
                intent.putExtra("currentLatitude", mLocation.getLatitude());
                intent.putExtra("currentLongitude", mLocation.getLongitude());
                intent.putExtra("currentAddress", mLocation.getAddress().address);
                intent.putExtra("targetLatitude", bean.latitude);
                intent.putExtra("targetLongitude", bean.longitude);
                intent.putExtra("targetAddress", bean.placeName);
                mActivity.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    private void call(String number){
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        mActivity.startActivity(intent);
    }

    /**
     * Stores the given list reference as it is, with no sorting, and redraws.
     */
    public void setData(List<LBSBean> lists) {
        mLBSList = lists;
        notifyDataSetChanged();
    }
}
