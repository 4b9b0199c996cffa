package cn.zalsazo.maibaoxian.view.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The crop screen (CropActivtiy) on what the avatar tests do not reach: a missing file, cancel, a tall picture. */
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
