/*
 * Defines a one-method listener interface whose callback takes no arguments and returns nothing.
 */
package tourguide.tourguide;

public interface ITourGuideClickListener{

    public void onClickGuidedView();
}
