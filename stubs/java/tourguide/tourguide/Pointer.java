package tourguide.tourguide;

/**
 * Stand-in for the tour-guide library's pointer (tourguide.tourguide.Pointer), written from its
 * caller MainActivity.showGuide: the image shown at the target view, and on which side of it
 * (android.view.Gravity TOP, BOTTOM, LEFT, RIGHT; anything else: on the target's centre).
 */
public class Pointer {

    final int mGravity;
    final int mDrawableRes;

    public Pointer(int gravity, int drawableRes) {
        mGravity = gravity;
        mDrawableRes = drawableRes;
    }
}
