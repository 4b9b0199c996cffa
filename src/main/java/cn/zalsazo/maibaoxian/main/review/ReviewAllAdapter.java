/*
 * Shows review results as list rows, one per ReviewBean, or a single placeholder row when there is
 * nothing to show. The owning screen fills the list through setData, addReviewBean and clear, and
 * calls setReviewing around a review run. showEmpty combines that flag with the list to choose
 * between the two row layouts. Tapping a result row asks CustomerManager for a page URL for that
 * row's customer and opens it in WebActivity. A one-second lock shared by every row ignores
 * repeated taps.
 */
package cn.zalsazo.maibaoxian.main.review;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ReviewBean;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewAllAdapter extends BaseAdapter {

    /**
     * Used only to clear mDisable one second after a tap.
     */
    private Handler mHandler;
    private List<ReviewBean> mReviewList;
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * While true, an empty list yields zero rows rather than the placeholder, so the placeholder
     * does not appear mid-review before the first bean arrives.
     */
    private boolean mReviewing;
    /**
     * Only its emptiness matters here: it picks which placeholder message getView shows.
     */
    private String mAbstractString;

    /**
     * Shared by all rows, so a tap on one row also blocks taps on every other row until the delay
     * ends.
     */
    private boolean mDisable;

    public ReviewAllAdapter(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mReviewList = new ArrayList<>();
        mHandler = new Handler();
        mDisable = false;
    }

    public void setReviewing(boolean value) {
        mReviewing = value;
    }

    public void setAbstractString(String string) {
        mAbstractString = string;
    }

    @Override
    public int getCount() {
        // The placeholder counts as exactly one row; otherwise the count is the number of beans.
        return showEmpty() ? 1 : mReviewList == null ? 0 : mReviewList.size();
    }

    @Override
    public Object getItem(int position) {
        // The placeholder row has no bean and returns an empty string instead.
        return showEmpty() ? "" : mReviewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the placeholder layout and type 0 a result row. With two types declared below,
        // ListView only hands back a recycled view of the same layout, which the tag cast in
        // getView relies on.
        if (showEmpty()) return 1;
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (!showEmpty()) {
            ViewHolder holder;
            if (view != null) {
                // A recycled result row already carries its ViewHolder as tag, set in the
                // ViewHolder constructor.
                holder = (ViewHolder) view.getTag();
            } else {
                view = mInflater.inflate(R.layout.item_review, null);
                holder = new ViewHolder(view);
            }

            ReviewBean bean = mReviewList.get(position);
            holder.setBean(bean);
        } else {
            if (view == null) {
                view = mInflater.inflate(R.layout.item_review_empty, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.empty_view);
            // A stored abstract string means a review has run before, so the placeholder reports
            // no results; with none it prompts the user to pull down and start one.
            if (! Utils.isEmpty(mAbstractString)) {
                textView.setText("暂无检视结果");
            } else {
                textView.setText("下拉进行检视");
            }
        }

        return view;
    }

    public void clear() {
        mReviewList.clear();
        notifyDataSetChanged();
    }

    /**
     * Inserts at the front, so the newest bean appears at the top.
     */
    public void addReviewBean(ReviewBean bean) {
        mReviewList.add(0, bean);
        notifyDataSetChanged();
    }

    public void setData(List<ReviewBean> data) {
        // Replaces the whole contents; data must not be null, because addAll throws on null.
        mReviewList.clear();
        mReviewList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so the fragment caches exactly what is shown.
     */
    public List<ReviewBean> getData() {
        return mReviewList;
    }

    private class ViewHolder {
        private ImageView mHeadImage;
        private TextView mNameView;
        private LinearLayout mReviewContainer;

        private ReviewBean mBean;

        public ViewHolder(View view) {
            mHeadImage = (ImageView) view.findViewById(R.id.member_head_img);
            mNameView = (TextView) view.findViewById(R.id.member_name);
            mReviewContainer = (LinearLayout) view.findViewById(R.id.review_text_container);

            view.setTag(this);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBean == null) return;
                    if (mDisable) return;

                    // Ignore repeated taps for one second
                    mDisable = true;

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDisable = false;
                        }
                    }, 1000);

                    // The customer's uid and the row's insured name are the parameters for the
                    // "pview" URL request.
                    Map<String, Object> param = new HashMap<>();
                    param.put("CUid", mBean.uid);
                    param.put("Insured", mBean.name);

                    CustomerManager.getInstance().getCustomerURL("pview", param, new CustomerManager.ICustomerGetURLCallback() {
                        @Override
                        public void onGetURL(int status, String url) {
                            // A negative status is shown as a network failure and any other status
                            // than 1 as an error code. Only status 1 opens the page with the
                            // returned URL.
                            if (status < 0) {
                                Toast.makeText(mActivity.getApplicationContext(), "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                            } else if (status != 1) {
                                String message = "错误码：" + status;
                                Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(mActivity, WebActivity.class);
                                intent.putExtra("title", "保单检视");
                                intent.putExtra("hideActionBar", false);
                                intent.putExtra("url", url);
                                intent.putExtra("checkHijack", true);
                                mActivity.startActivity(intent);
                            }
                        }
                    });
                }
            });
        }

        public void setBean(ReviewBean bean) {
            mBean = bean;

            // The placeholder id is used both while loading and on failure, and directly when
            // there is no URL.
            if (! Utils.isEmpty(bean.imageURL)) {
                ImageLoaderHelper.getInstance().displayImage(bean.imageURL,
                        mHeadImage, bean.getPlaceHolderImageId(), bean.getPlaceHolderImageId());
            } else {
                mHeadImage.setImageResource(bean.getPlaceHolderImageId());
            }

            mNameView.setText(bean.name);
            // The holder is reused across rows, so the previous bean's lines must be removed
            // before the new ones are added.
            mReviewContainer.removeAllViewsInLayout();

            // Every line except the last gets a 5 dp bottom margin; with three lines, the first
            // two get it.
            int space = (int) AndroidUtils.dp2px(mActivity, 5.0F);
            List<SpannableString> texts = bean.getTexts();
            for (int i = 0; i < texts.size(); i++) {
                SpannableString spannableString = texts.get(i);
                TextView textView = new TextView(mActivity);
                textView.setMaxLines(1);
                textView.setText(spannableString);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i != bean.texts.size() - 1) {
                    params.bottomMargin = space;
                }
                mReviewContainer.addView(textView);
                textView.setLayoutParams(params);
            }
        }
    }

    /**
     * True only when no review is running and the list is empty.
     */
    private boolean showEmpty() {
        return (!mReviewing && Utils.isEmpty(mReviewList));
    }

}
