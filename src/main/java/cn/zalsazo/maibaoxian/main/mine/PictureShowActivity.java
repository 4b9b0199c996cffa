/*
 * Full-screen viewer for one local image: onInitData reads the "filePath" extra and
 * AndroidUtils.loadBitmap draws it into the image view, and tapping the image closes the screen.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;

public class PictureShowActivity extends BaseActivity{
    private Bitmap mBitmap;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_img);
    }

    @Override
    public void onInitViews() {
        imageView = (ImageView) findViewById(R.id.single_image);
    }

    @Override
    public void onInitListeners(){
        imageView.setOnClickListener(this);
    }

    @Override
    public void onInitData() {

        setStatusBarTintColor(0);
        // The key is "filePath", written differently from the "FilePath" extra that the crop
        // screen is given.
        String filePath = getIntent().getStringExtra("filePath");
        AndroidUtils.loadBitmap(imageView, filePath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.single_image:
                finish();
                break;
            default:
                break;
        }
    }
}
