/*
 * Screen that loads the image file named by the "FilePath" intent extra and shows it in a
 * ClipImageLayout for cropping. Confirming compresses the cropped bitmap to JPEG and returns the
 * bytes under the "bitmap" extra with RESULT_OK. Cancelling finishes without setting a result
 * here.
 */
package cn.zalsazo.maibaoxian.view.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CropActivtiy extends BaseActivity implements View.OnClickListener {

    private ClipImageLayout clipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        String filePath = getIntent().getStringExtra("FilePath");
        clipLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        findViewById(R.id.a11).setOnClickListener(this);// 取消
        // The confirm button b22 only gets its listener when the path is non-empty and the file
        // exists, so in the other case only a11 responds.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            v("文件不存在");
        } else {
            findViewById(R.id.b22).setOnClickListener(this);// 确定
            Bitmap bitmap = getNiceBitmap(filePath);
            // A null decode result leaves the crop view without an image.
            if (bitmap != null) {
                clipLayout.setBitmap(bitmap);
            }
        }


    }

    private Bitmap getNiceBitmap(String filePath) {
        // Reads the stored rotation degree, decodes the file with the window width and height as
        // bounds, then rotates the decoded bitmap by that degree.
        int degree = ImageUtils.readPictureDegree(filePath);
        return ImageUtils.rotaingImageView(degree, ImageUtils.decodeFromFile(this, filePath, AndroidUtils.getWindowWidth(this), AndroidUtils.getWindowHeight(this), false));
    }

    @Override
    public void onInitViews() {

    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a11:
                finish();
                break;
            case R.id.b22:
                Bitmap bitmap = clipLayout.clip();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 80 on the 0 to 100 scale; the whole JPEG byte array is carried in the
                // result intent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);    //参数：图片格式 , 图片质量, 输出流
                byte[] datas = baos.toByteArray();
                Intent intent = new Intent();
                intent.putExtra("bitmap", datas);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
