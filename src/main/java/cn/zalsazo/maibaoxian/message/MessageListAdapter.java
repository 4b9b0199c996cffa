/*
 * Binds MessageBean.Message entries to swipeable SlideListView rows, each with a front message
 * view and a delete view revealed on the right. setData supplies the list and a boolean selection
 * array together and sorts the list in place; the array is indexed by the same positions, so it
 * must be at least as long as the list. In edit mode, rows show a checkbox instead of the delete
 * text, and checkbox changes write into the array and call the listener's checkItem. Outside edit
 * mode, row taps go to onItemClick and confirmed deletes go to onItemDelete.
 */
package cn.zalsazo.maibaoxian.message;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.MessageBean;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.view.CommonDialogView;

import com.roamer.slidelistview.SlideBaseAdapter;
import com.roamer.slidelistview.SlideListView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends SlideBaseAdapter {

    private static final String DATE_FORMATE = "MM-dd HH:mm";

    private List<MessageBean.Message> mMessageList;
    private boolean mEditMode = false;

    private OnItemClickListener mListener;

    private SimpleDateFormat mSimpleDateFormate;
    private boolean[] mCheckedArr;
    private Activity mActivity;

    public MessageListAdapter(Activity context) {
        super(context);
        mActivity = context;
        mSimpleDateFormate = new SimpleDateFormat(DATE_FORMATE);
    }

    @Override
    public SlideListView.SlideMode getSlideModeInPosition(int position) {
        // Every row swipes only one way, revealing the right back view.
        return SlideListView.SlideMode.RIGHT;
    }

    @Override
    public int getFrontViewId(int position) {
        return R.layout.message_item;
    }

    @Override
    public int getLeftBackViewId(int position) {
        return 0;
    }

    @Override
    public int getRightBackViewId(int position) {
        return R.layout.message_item_delete;
    }

    @Override
    public int getCount() {
        return mMessageList == null ? 0 : mMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so they change whenever the list is re-sorted or shrinks.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // New rows look up their child views once and keep them in a ViewHolder tag; recycled rows
        // reuse that holder.
        if (view == null) {
            view = createConvertView(position);
            holder = new ViewHolder();
            holder.msgLayout = (LinearLayout) view.findViewById(R.id.message_item_layout);
            holder.titleTv = (TextView) view.findViewById(R.id.message_item_title_tv);
            holder.contentTv = (TextView) view.findViewById(R.id.message_item_content_tv);
            holder.dateTv = (TextView) view.findViewById(R.id.message_item_date_tv);
            holder.imgUnRead = (ImageView) view.findViewById(R.id.img_message_unread);
            holder.checkBox = (CheckBox) view.findViewById(R.id.message_item_cb);
            holder.rightDeleteTv = (TextView) view.findViewById(R.id.message_item_delete_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final MessageBean.Message message = (MessageBean.Message) getItem(position);
        holder.titleTv.setText(message.title);
        holder.contentTv.setText(message.content);
        if (message.isRead()) {
            holder.imgUnRead.setVisibility(View.INVISIBLE);
        } else {
            holder.imgUnRead.setVisibility(View.VISIBLE);
        }
        if (mEditMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.rightDeleteTv.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.rightDeleteTv.setVisibility(View.VISIBLE);
        }
        // The listener is replaced before setChecked, so restoring the saved state on a recycled
        // row writes into this row's position rather than the position the row last showed.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCheckedArr[position] = isChecked;
                mListener.checkItem(position, mCheckedArr[position]);
            }
        });
        holder.checkBox.setChecked(mCheckedArr[position]);
        final CheckBox checkBox = holder.checkBox;
        holder.msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditMode) {
                    // In edit mode a tap toggles the checkbox, which fires the change listener
                    // above, so taps and direct checks update the selection the same way.
                    checkBox.toggle();
                    if (checkBox.isChecked()) {
                    } else {
                        if (mListener != null) {
                        }
                    }
                } else {
                    if (mListener != null)
                        mListener.onItemClick(position);
                }
            }
        });
        // add_time is in seconds and is multiplied by 1000 for Date. For example, 60 becomes 60000
        // ms, formatted as "MM-dd HH:mm" in the device's default time zone.
        long time = Utils.parseLong(message.add_time);
        holder.dateTv.setText(mSimpleDateFormate.format(new Date(time * 1000)));
        if (holder.rightDeleteTv != null)
            holder.rightDeleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete goes ahead only on onDone. It passes the message object rather
                    // than the position, so it still names the right entry even if positions have
                    // shifted.
                    final CommonDialogView tipsDialog = new CommonDialogView(mActivity);
                    tipsDialog.setCallback(new CommonDialogView.OnCallback() {
                        @Override
                        public void onDone() {
                            if (mListener != null)
                                mListener.onItemDelete(message);
                            tipsDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    tipsDialog.show();
                    tipsDialog.setContentText("是否确认删除该消息");

                }
            });
        return view;
    }

    /**
     * Redraws every row so the checkbox and delete text swap visibility.
     */
    public void setEditable(boolean editable) {
        mEditMode = editable;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored, keeping the previous list and array. Sorting uses the messages'
     * natural order, and because the list object is shared, the caller's list is reordered too.
     */
    public void setData(List<MessageBean.Message> messageBeanList, boolean[] checkedArr) {
        if (messageBeanList == null)
            return;
        mCheckedArr = checkedArr;
        mMessageList = messageBeanList;
        Collections.sort(mMessageList);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        LinearLayout msgLayout;
        TextView titleTv;
        TextView contentTv;
        TextView dateTv;

        ImageView imgUnRead;

        CheckBox checkBox;

        TextView rightDeleteTv;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemDelete(MessageBean.Message message);

        void checkItem(int position, boolean isChecked);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
