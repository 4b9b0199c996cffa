package cn.zalsazo.maibaoxian.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The open state of the centre "+" menu: a dimmed layer over the whole window with three round
 * buttons fanned out above the "+" (LEFT, MID, RIGHT) and a close button on the "+" itself.
 * A tap on a button closes the menu and reports that button; a tap on the dimmed area, the close
 * button or Back just closes it. In guide mode a caption under each button says what it does.
 */
public class ExpandableButtonMenu extends FrameLayout implements View.OnClickListener {

    public interface OnMenuButtonClick {
        void onClick(MenuButton action);
    }

    public enum MenuButton {
        LEFT, MID, RIGHT
    }

    private static final String[] LABELS = {"拍保单", "传保单", "邀请检视"};
    private static final String[] CAPTIONS = {"帮客户拍保单", "帮客户传保单", "邀请客户保单检视"};
    private static final int[] COLORS = {0xFFF08A24, 0xFF2E86DE, 0xFF3FA34D};
    /** Direction of each button from the "+", in degrees counter-clockwise from the right. */
    private static final int[] ANGLES = {150, 90, 30};
    private static final int RADIUS_DP = 100;

    private final float mDp;
    private final TextView[] mButtons = new TextView[3];
    private final TextView[] mCaptions = new TextView[3];
    private final TextView mClose;
    private int mCentreX, mCentreY;
    private OnMenuButtonClick mListener;

    ExpandableButtonMenu(Context context) {
        super(context);
        mDp = getResources().getDisplayMetrics().density;
        setBackgroundColor(0xB3000000);
        setOnClickListener(this);
        setFocusableInTouchMode(true);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    close();
                }
                return true;
            }
        });
        for (int i = 0; i < 3; i++) {
            mButtons[i] = addButton(LABELS[i], COLORS[i], 64);
            mCaptions[i] = new TextView(context);
            mCaptions[i].setText(CAPTIONS[i]);
            mCaptions[i].setTextColor(Color.WHITE);
            mCaptions[i].setTextSize(12);
            addView(mCaptions[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        mClose = addButton("\u00D7", 0xFF888888, 48);
        mClose.setTextSize(24);
    }

    private TextView addButton(String text, int color, int sizeDp) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(13);
        button.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(color);
        button.setBackgroundDrawable(background);
        button.setOnClickListener(this);
        int size = (int) (sizeDp * mDp);
        addView(button, new LayoutParams(size, size));
        return button;
    }

    void setOnMenuButtonClickListener(OnMenuButtonClick listener) {
        mListener = listener;
    }

    boolean isOpen() {
        return getParent() != null;
    }

    /**
     * Shows the menu over host with its close button centred on (centreX, centreY), given in
     * host coordinates; the buttons fly out from there.
     */
    void open(ViewGroup host, int centreX, int centreY, boolean guideMode) {
        mCentreX = centreX;
        mCentreY = centreY;
        for (int i = 0; i < 3; i++) {
            mCaptions[i].setVisibility(guideMode ? VISIBLE : GONE);
            double angle = Math.toRadians(ANGLES[i]);
            TextView button = mButtons[i];
            button.setTranslationX((float) (-RADIUS_DP * mDp * Math.cos(angle)));
            button.setTranslationY((float) (RADIUS_DP * mDp * Math.sin(angle)));
            button.setScaleX(0);
            button.setScaleY(0);
            button.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(200).start();
        }
        host.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestFocus();
    }

    void close() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        float radius = RADIUS_DP * mDp;
        for (int i = 0; i < 3; i++) {
            double angle = Math.toRadians(ANGLES[i]);
            int x = mCentreX + (int) (radius * Math.cos(angle));
            int y = mCentreY - (int) (radius * Math.sin(angle));
            place(mButtons[i], x, y);
            place(mCaptions[i], x, y + (mButtons[i].getMeasuredHeight() + mCaptions[i].getMeasuredHeight()) / 2 + (int) (4 * mDp));
        }
        place(mClose, mCentreX, mCentreY);
    }

    private static void place(View view, int centreX, int centreY) {
        int w = view.getMeasuredWidth(), h = view.getMeasuredHeight();
        view.layout(centreX - w / 2, centreY - h / 2, centreX - w / 2 + w, centreY - h / 2 + h);
    }

    @Override
    public void onClick(View v) {
        close();
        for (int i = 0; i < 3; i++) {
            if (v == mButtons[i] && mListener != null) {
                mListener.onClick(MenuButton.values()[i]);
            }
        }
    }
}
