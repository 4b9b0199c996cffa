package cn.zalsazo.maibaoxian.view.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.main.review.ReviewTest;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cropping a picture for the avatar (CropActivtiy) after the gallery. */
public class CropTest extends AppTest {

    private static File picture(int width, int height, int color) throws Exception {
        File f = new File(app().getCacheDir(), "pick" + width + ".png");
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void pickedPictureIsCroppedToASquareAndUploaded() throws Exception {
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = ReviewTest.loginNew();
        main.findViewById(R.id.main_bottom_my_rb).performClick();
        idle();
        main.findViewById(R.id.ll_user_info).performClick();
        Activity info = next(main);
        idle();
        while (shadowOf(info).getNextStartedActivityForResult() != null) {
            // what earlier screens started
        }
        info.findViewById(R.id.ll_head_img).performClick();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.selected_picture_choose_photo_tv).performClick();
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(600, 400, Color.RED))));
        idle();

        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        CropActivtiy cropper = Robolectric.buildActivity(CropActivtiy.class, crop.intent).setup().get();
        cropper.findViewById(R.id.b22).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        byte[] jpeg = shadowOf(cropper).getResultIntent().getByteArrayExtra("bitmap");
        Bitmap square = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(square.getWidth(), square.getHeight());
        int centre = square.getPixel(square.getWidth() / 2, square.getHeight() / 2);
        assertTrue(Color.red(centre) > 240 && Color.blue(centre) < 16);

        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        waitFor(() -> !new com.google.gson.Gson().fromJson(LruCacheHelper.getInstance().get("login_info"), LoginBean.class).data.HeadImg.isEmpty());
    }

    @Test
    public void missingFileOrCancelReturnsNothingAndATallPictureCropsSquare() throws Exception {
        Intent missing = new Intent(app(), CropActivtiy.class).putExtra("FilePath", new File(app().getCacheDir(), "gone.jpg").getPath());
        CropActivtiy a = Robolectric.buildActivity(CropActivtiy.class, missing).setup().get();
        assertFalse(a.findViewById(R.id.b22).performClick());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.a11).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        Intent tall = new Intent(app(), CropActivtiy.class).putExtra("FilePath", picture(300, 900, Color.BLUE).getPath());
        a = Robolectric.buildActivity(CropActivtiy.class, tall).setup().get();
        a.findViewById(R.id.b22).performClick();
        byte[] jpeg = shadowOf(a).getResultIntent().getByteArrayExtra("bitmap");
        Bitmap square = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(square.getWidth(), square.getHeight());
        assertTrue(Color.blue(square.getPixel(square.getWidth() / 2, square.getHeight() / 2)) > 240);
    }
}
