package cn.zalsazo.maibaoxian.main.todo;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.AcquisitionBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TodoAcquiAdapter extends BaseAdapter {
    private static final String PATTERN = "MM.dd HH:mm";

    private LayoutInflater mInflater;
    private SimpleDateFormat mSimpleDateFromat;

    private List<AcquisitionBean.Acquisition> mData;
    private PromotionCallback mCallback;

    public interface PromotionCallback {
        void onClickPromotion(AcquisitionBean.Acquisition item);
        void onDeletePromotion(AcquisitionBean.Acquisition item);
    }

    public TodoAcquiAdapter(Activity activity) {
        mInflater = LayoutInflater.from(activity);
        mSimpleDateFromat = new SimpleDateFormat(PATTERN);

        mData = new ArrayList<AcquisitionBean.Acquisition>();
    }

    public void setCallback(PromotionCallback callback) {
        mCallback = callback;
    }

    @Override
    public int getCount() {
        // Gives 0 when the list is empty. Rows are never requested in that case.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position. setData re-sorts the list, so an id does not stay tied to
        // the same item across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row gets a new holder, which attaches itself as the view's tag. A recycled row's
        // tag already holds its holder, so the findViewById lookups and listener setup happen once
        // per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.todo_item, null);
            holder = new ViewHolder(convertView, mCallback);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AcquisitionBean.Acquisition acquisition = (AcquisitionBean.Acquisition) getItem(position);
        holder.setAcquisition(acquisition);
        return convertView;
    }

    /**
     * Colours the range [start, end) and sets its size in dp, because the second AbsoluteSizeSpan
     * argument is true. EXCLUSIVE_EXCLUSIVE means text later inserted at either edge does not pick
     * up the styling.
     */
    public SpannableString convertString(String srcStr, int color, int textSize, int start, int end) {
        SpannableString spannableString = new SpannableString(srcStr);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(textSize, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void setData(List<AcquisitionBean.Acquisition> data) {
        // A null list is ignored and the current rows stay. Any other list, including an empty
        // one, replaces them.
        if (data != null) {
            mData.clear();
            for(AcquisitionBean.Acquisition acquisition:data) {
                mData.add(acquisition);
            }
            // Only the adapter's copy is sorted, so the caller's list keeps its own order.
            Collections.sort(mData, AcquisitionBean.Acquisition.mCompareAddTime);
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        View sampleView;
        TextView titleView;
        TextView contentView;
        View deleteView;

        /**
         * Updated on each bind. The listeners, which are attached only once, therefore report
         * whichever item the recycled row shows now rather than the one it was first built for.
         */
        AcquisitionBean.Acquisition acquisition;

        public ViewHolder(View view, final PromotionCallback callback) {
            titleView = (TextView) view.findViewById(R.id.todo_item_title_view);
            contentView = (TextView) view.findViewById(R.id.todo_item_content_view);
            deleteView = view.findViewById(R.id.todo_item_delete);
            sampleView = view.findViewById(R.id.sample_view);
            view.setTag(this);

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onDeletePromotion(acquisition);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onClickPromotion(acquisition);
                }
            });
        }

        public void setAcquisition(AcquisitionBean.Acquisition acquisition) {
            this.acquisition = acquisition;
            titleView.setText(acquisition.title);
            contentView.setText(acquisition.contents);
            // The sample marker shows only when isExample is exactly 1. INVISIBLE rather than GONE
            // keeps its space, so the row layout does not shift.
            if (acquisition.isExample == 1)
                sampleView.setVisibility(View.VISIBLE);
            else
                sampleView.setVisibility(View.INVISIBLE);
        }

    }

}
