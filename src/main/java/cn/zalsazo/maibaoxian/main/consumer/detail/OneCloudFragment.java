/*
 * Shows one image whose address comes from the fragment arguments, with a loading overlay over it.
 * The views are looked up in onInitViews and then driven by the image loader's callbacks set up in
 * onInitData, so the lookup must happen before data is loaded. While loading, the overlay shows a
 * spinner and text. On failure it switches to an error icon and failure text, and it is hidden
 * only once the bitmap arrives.
 */
package cn.zalsazo.maibaoxian.main.consumer.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class OneCloudFragment extends BaseFragment {

    private ImageView mImageView;
    private ProgressBar mLoading;
    private ImageView mLoadError;
    private LinearLayout mLoadingLayout;
    private TextView mLoadingText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent and kept in mView, the view that the findViewById calls in
        // onInitViews search.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.one_cloud_fragment, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        mImageView = (ImageView) findViewById(R.id.fragment_image);
        mLoading = (ProgressBar) findViewById(R.id.loading_img);
        mLoadError = (ImageView) findViewById(R.id.single_image);
        mLoadingLayout = (LinearLayout) findViewById(R.id.load_layout);
        mLoadingText = (TextView) findViewById(R.id.load_text);
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        Bundle bundle = getArguments();
        // With no arguments, or with an empty "imageUrl", no load starts and the views stay as the
        // layout inflated them.
        if(bundle != null && !TextUtils.isEmpty(bundle.getString("imageUrl"))) {
            String imageUrl = bundle.getString("imageUrl");
            ImageLoaderHelper.getInstance().displayImage(imageUrl, mImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.VISIBLE);
                    mLoadError.setVisibility(View.GONE);
                    mLoadingText.setText("加载中...");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mLoading.setVisibility(View.GONE);
                    mLoadError.setVisibility(View.VISIBLE);
                    mLoadingText.setText("加载失败");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mLoadingLayout.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }
}
