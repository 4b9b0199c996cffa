package cn.zalsazo.maibaoxian.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * A button whose art is a plain placeholder: writes its android:contentDescription over the image,
 * in android:textColor (white) and android:textSize (12sp). It hides with the button and, being an
 * ImageButton, takes the casts to ImageView and ImageButton.
 */
public class WordImageButton extends ImageButton {

    // Sorted by attribute id, as obtainStyledAttributes needs.
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.focusable};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mPaint.setTextSize(a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics())));
        mPaint.setColor(a.getColor(1, Color.WHITE));
        // ImageButton always makes itself focusable, and a focusable child takes a list row's clicks.
        setFocusable(a.getBoolean(2, true));
        a.recycle();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setFakeBoldText(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word != null) {
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            canvas.drawText(word.toString(), getWidth() / 2f, (getHeight() - fm.ascent - fm.descent) / 2f, mPaint);
        }
    }
}
