package cn.zalsazo.maibaoxian.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Wrapper of universal-image-loader: network, file and asset pictures, cached in memory and on
 * disk.
 */
public class ImageLoaderHelper {
    private static ImageLoaderHelper mInstance;
    private DisplayImageOptions mOptions;

    public static ImageLoaderHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoaderHelper();
        }
        return mInstance;
    }

    public void init(Context context) {
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(mOptions).build();
        ImageLoader.getInstance().init(config);
    }

    /** Drops the memory and disk caches, so the next load asks the server again. */
    public void clear() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    public void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, mOptions);
    }

    public void displayImage(String url, ImageView imageView, int loadingRes, int failRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(mOptions)
                .showImageOnLoading(loadingRes).showImageForEmptyUri(failRes).showImageOnFail(failRes).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, mOptions, listener);
    }

    public void displayFromSDCard(String path, ImageView imageView) {
        displayImage(ImageDownloader.Scheme.FILE.wrap(path), imageView);
    }

    public void dispalyFromAssets(String assetPath, ImageView imageView) {
        displayImage(ImageDownloader.Scheme.ASSETS.wrap(assetPath), imageView);
    }
}
