package tourguide.tourguide;

/**
 * Stand-in for the tour-guide library's overlay settings (tourguide.tourguide.Overlay), written
 * from its caller MainActivity.showGuide: the colour that dims the screen around the target.
 */
public class Overlay {

    int mBackgroundColor = 0x99000000;

    public Overlay setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }
}
