/*
 * A RadioButton that paints a solid bar along its bottom edge while it is checked. The bar's
 * colour, thickness and side inset default to the theme colour, 1 px and 0, and init() overrides
 * them from XML attributes when an attribute set is given. Every constructor ends in init().
 * onDraw() paints the bar on top after the normal button has been drawn.
 */
package cn.zalsazo.maibaoxian.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cn.zalsazo.maibaoxian.R;

/**
 * 下划线RadioButton
 * 有下划线的RadioButton，根据状态显示/隐藏下划线
 */
public class UnderlinedRadioButton extends RadioButton {

    // 下划线颜色，默认为主色
    private int mUnderlineColor;

    // 下划线宽度，默认1px
    private float mUnderlineWidth;

    // 下划线两端的缩进，默认0
    private float mUnderlineInset;

    public UnderlinedRadioButton(Context context) {
        this(context, null);
        init(null, 0);
    }

    public UnderlinedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public UnderlinedRadioButton(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public UnderlinedRadioButton(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        mUnderlineColor = getContext().getResources().getColor(R.color.theme_color);
        mUnderlineWidth = 1;
        mUnderlineInset = 0;
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs,
                    R.styleable.UnderlinedRadioButton, defStyleAttr, 0);
            // Indexes 0, 1 and 2 follow the attribute order of the UnderlinedRadioButton
            // styleable. Each read falls back to the default set above when its attribute is
            // missing, and getDimension() returns a value already converted to pixels.
            mUnderlineColor = arr.getColor(0, mUnderlineColor);
            mUnderlineWidth = arr.getDimension(1, mUnderlineWidth);
            mUnderlineInset = arr.getDimension(2, mUnderlineInset);
            arr.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Unchecked buttons, and a thickness under 0.01 px, get no bar.
        if (!isChecked() || mUnderlineWidth < 0.01) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        float left = mUnderlineInset;
        float right = width - mUnderlineInset;
        // The bar spans from the inset to width minus the inset and covers the bottom
        // mUnderlineWidth pixels. Example: width 100, height 40, inset 10 and thickness 2 give the
        // rect (10, 38) to (90, 40).
        float top = height - mUnderlineWidth;
        float bottom = height;
        // Drawing is skipped when there is no usable area. For example, with width 0 and inset 0,
        // right is 0, which fails the check.
        if (right < 1 || bottom < 1) {
            return;
        }
        // A new Paint is made on each draw using the default fill style, so the rect is drawn
        // solid in mUnderlineColor.
        Paint paint = new Paint();
        paint.setColor(mUnderlineColor);
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
