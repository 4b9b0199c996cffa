package cn.zalsazo.maibaoxian.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The centre "+" button of the bottom bar. A click opens the ExpandableButtonMenu over the whole
 * window, centred on this button; a click while it is open closes it. Without text or background
 * in the layout it shows a white "+" on a blue disc.
 */
public class ExpandableMenuOverlay extends AppCompatTextView implements View.OnClickListener {

    private final ExpandableButtonMenu mMenu;
    private boolean mGuideMode;

    public ExpandableMenuOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMenu = new ExpandableButtonMenu(context);
        if (TextUtils.isEmpty(getText())) {
            setText("+");
            setTextSize(28);
            setTextColor(Color.WHITE);
        }
        if (getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(0xFF2E86DE);
            setBackgroundDrawable(background);
        }
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

    public void setOnMenuButtonClickListener(ExpandableButtonMenu.OnMenuButtonClick listener) {
        mMenu.setOnMenuButtonClickListener(listener);
    }

    /**
     * The next opening of the menu shows a caption under each button.
     */
    public void enterGuideMode() {
        mGuideMode = true;
    }

    @Override
    public void onClick(View v) {
        if (mMenu.isOpen()) {
            mMenu.close();
            return;
        }
        // The root view fills the window, so window coordinates are its own.
        int[] location = new int[2];
        getLocationInWindow(location);
        mMenu.open((ViewGroup) getRootView(), location[0] + getWidth() / 2, location[1] + getHeight() / 2, mGuideMode);
        mGuideMode = false;
    }
}
