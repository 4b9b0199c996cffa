/*
 * Compound form row that inflates a label, an EditText, an optional round icon, a clickable arrow
 * and a divider. The constructor chain inflates the layout, finds the children, reads XML
 * attributes, replaces unset values with defaults and applies them. Edit mode controls touch:
 * while not editable, onInterceptTouchEvent takes every touch from the children. Setters such as
 * setEditable, setShowcolon, setLabel and showArrow can change the row after inflation.
 */
package cn.zalsazo.maibaoxian.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;

/**
 * 可编辑的TextView
 */
public class LabelEditTextView extends LinearLayout implements View.OnClickListener {

    private TextView mLabelTv;
    private EditText mTextEt;
    private CircleImageView mIconIv;
    private ImageView mArrowIv;
    private View mDiver;

    //label text
    private String mLabelStr;
    /**
     * DEFAULT_VALUE (-1) marks a size or colour as unset; checkAttrs replaces it with a real
     * default.
     */
    private float mLabelSize = DEFAULT_VALUE;
    private int mLabelColor = DEFAULT_VALUE;
    public static final int DEFAULT_LABEL_SIZE = 15;//sp
    public static final int DEFAULT_LABEL_COLOR = Color.parseColor("#666666");
    //edit text
    private String mTextStr;
    private float mTextSize = DEFAULT_VALUE;
    private int mTextColor = DEFAULT_VALUE;
    public static final int DEFAULT_TEXT_SIZE = 15;//sp
    public static final int DEFAULT_TEXT_COLOR = Color.parseColor("#999999");
    //edit text hint
    private String mHintStr;
    //whether the text can be edited
    private boolean mEditable = false;

    private boolean mShowDiver = true;
    private boolean mShowColon = true;

    /**
     * Only EMAIL and NUMBER change the EditText's input type; NORMAL or any other value keeps the
     * type from the layout.
     */
    private int mInputType = INPUT_TYPE_NORMAL;
    public static final int DEFAULT_VALUE = -1;
    public static final int INPUT_TYPE_EMAIL = 0;
    public static final int INPUT_TYPE_NUMBER = 1;
    public static final int INPUT_TYPE_NORMAL = 2;
    /**
     * The arrow and icon are only made visible when these flags are true; when false, applayAttrs
     * leaves their layout visibility untouched.
     */
    private boolean mShowArrow;
    private boolean mShowIcon;
    private OnArrowClickedListener mListener;

    public LabelEditTextView(Context context) {
        this(context,null);
    }

    public LabelEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    public LabelEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating into this must come before the findViewById calls, and parse, check and apply
        // must run in that order.
        LayoutInflater.from(getContext()).inflate(R.layout.label_edittext_layout,this);

        mLabelTv = (TextView) findViewById(R.id.label_edittext_label_tv);
        mTextEt = (EditText) findViewById(R.id.label_edittext_text_et);
        mIconIv = (CircleImageView) findViewById(R.id.label_edittext_icon_civ);
        mArrowIv = (ImageView) findViewById(R.id.label_edittext_arrow_iv);
        mArrowIv.setOnClickListener(this);

        mDiver = findViewById(R.id.label_edittext_diver);

        parseAttrs(context, attrs,defStyleAttr);
        checkAttrs();

        applayAttrs();
    }


    /**
     * Only attributes actually present in the XML are iterated, so absent ones keep their field
     * initialisers, such as mShowColon true and mEditable false.
     */
    private void parseAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LabelEditTextView, defStyleAttr, 0);
        int cnt = ta.getIndexCount();
        for (int i = 0 ; i < cnt ;i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
				case R.styleable.LabelEditTextView_labeledit_editable :
					mEditable = ta.getBoolean(attr, true);
					break;
				case R.styleable.LabelEditTextView_labeledit_hint :
					mHintStr = ta.getString(attr);
					break;
                case R.styleable.LabelEditTextView_labeledit_inputtype :
                    mInputType = ta.getInteger(attr, 0);
                    break;
                case R.styleable.LabelEditTextView_labeledit_label :
                    mLabelStr = ta.getString(attr);
                    break;
                case R.styleable.LabelEditTextView_labeledit_labelcolor :
                    mLabelColor = ta.getColor(attr, DEFAULT_LABEL_COLOR);
                    break;
                case R.styleable.LabelEditTextView_labeledit_labelsize :
                    // getDimension returns pixels, which is why applayAttrs sets sizes with
                    // COMPLEX_UNIT_PX.
                    mLabelSize = ta.getDimension(attr, DEFAULT_LABEL_SIZE);
                    break;
                case R.styleable.LabelEditTextView_labeledit_show_arrow :
                    mShowArrow = ta.getBoolean(attr, false);
                    break;
                case R.styleable.LabelEditTextView_labeledit_show_colon :
                    mShowColon = ta.getBoolean(attr, true);
                    break;
                case R.styleable.LabelEditTextView_labeledit_show_diver :
                    mShowDiver = ta.getBoolean(attr, true);
                    break;
                case R.styleable.LabelEditTextView_labeledit_show_icon :
                    mShowIcon = ta.getBoolean(attr, true);
                    break;
                case R.styleable.LabelEditTextView_labeledit_text :
                    mTextStr = ta.getString(attr);
                    break;
                case R.styleable.LabelEditTextView_labeledit_textcolor :
                    mTextColor = ta.getColor(attr, DEFAULT_TEXT_COLOR);
                    break;
                case R.styleable.LabelEditTextView_labeledit_textsize :
                    mTextSize = ta.getDimension(attr, DEFAULT_TEXT_SIZE);
                    break;
            }
				
        }
        // The TypedArray must be recycled after reading; no attribute may be read after this.
        ta.recycle();
    }

    private void checkAttrs() {
        if (null == mLabelStr) {
            mLabelStr = "";
        }
        // Without labelsize, 15sp is converted with the display's scaled density; at a scale of
        // 2.0 that gives 30px.
        if (DEFAULT_VALUE == mLabelSize) {
            mLabelSize = sp2px(DEFAULT_LABEL_SIZE);
        }
        if (DEFAULT_VALUE == mLabelColor) {
            // A missing colour falls back to resource colours rather than the DEFAULT_*_COLOR
            // constants, which apply only to getColor calls on a present attribute.
            mLabelColor = getResources().getColor(R.color.text_color);
        }
        if (null == mTextStr) {
            mTextStr = "";
        }
        if (DEFAULT_VALUE == mTextSize) {
            mTextSize = sp2px(DEFAULT_TEXT_SIZE);
        }
        if (DEFAULT_VALUE == mTextColor) {
            mTextColor = getResources().getColor(R.color.text_color_default);
        }
    }

    /**
     * COMPLEX_UNIT_SP applies the user's font scale, so the default sizes follow system text-size
     * settings.
     */
    private float sp2px(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private void applayAttrs() {
        mLabelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelSize);
        mLabelTv.setTextColor(mLabelColor);
        mTextEt.setHint(mHintStr);
        mTextEt.setText(mTextStr);
        mTextEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mTextEt.setTextColor(mTextColor);
        // Focus is cleared first; setEditable then requests focus and shows the keyboard only when
        // the row is editable.
        mTextEt.clearFocus();
        setEditable(mEditable);
        setShowcolon(mShowColon);
        switch (mInputType) {
            case INPUT_TYPE_EMAIL :
                mTextEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case INPUT_TYPE_NUMBER :
                mTextEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }

        if (mShowArrow) {
            setViewVisibility(mArrowIv);
        }
        if (mShowIcon) {
            setViewVisibility(mIconIv);
        }
        if (!mShowDiver) {
            setViewGone(mDiver);
        }
    }

    /**
     * Enabling also focuses the field and opens the soft keyboard at once; disabling clears focus
     * and hides it.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        mTextEt.setEnabled(editable);
        if (mEditable) {
            mTextEt.requestFocus();
            mTextEt.setFocusableInTouchMode(true);
            AndroidUtils.showInputMethodManager(getContext(),mTextEt);
        }else {
            mTextEt.clearFocus();
            AndroidUtils.hideInputMethodManager(getContext(),mTextEt);
        }
        // Forces a redraw after the enabled and focus changes.
        this.invalidate();
    }

    /**
     * With the colon, "Name" is shown as "Name：" with a full-width colon, and the text is
     * left-aligned; without it, the label is plain and the text is right-aligned.
     */
    public void setShowcolon(boolean show) {
        mShowColon = show;
        String lable ;
        if (mShowColon) {
            lable = mLabelStr+"：";
            mTextEt.setGravity(Gravity.LEFT);
        }else {
            lable = mLabelStr;
            mTextEt.setGravity(Gravity.RIGHT);
        }
        mLabelTv.setText(lable);
    }

    public String getText() {
        // Returns "" instead of null, so callers can compare the text directly.
        return mTextEt.getText() == null ? "" : mTextEt.getText().toString();
    }

    public void setText(String text) {
        if (null == text) {
            text = "";
        }
        mTextEt.setText(text);
    }

    /**
     * Besides storing the clickable state, this shows or hides the arrow, so clickable rows always
     * display it.
     */
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        showArrow(clickable);
    }

    public void showArrow(boolean showArrow) {
        if (showArrow) {
            setViewVisibility(mArrowIv);
        }else {
            setViewGone(mArrowIv);
        }
    }

    private void setViewGone(View view) {
        // The visibility checks avoid a setVisibility call, and its layout pass, when nothing
        // changes.
        if (view.getVisibility() != GONE) {
            view.setVisibility(GONE);
        }
    }

    private void setViewVisibility(View view) {
        if (view.getVisibility() != VISIBLE) {
            view.setVisibility(VISIBLE);
        }
    }

    public void setOnArrowClickedListener(OnArrowClickedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.label_edittext_arrow_iv:
                if (mListener != null) {
                    mListener.onArrowClicked(v);
                }
                break;
            default:
                break;
        }
    }

    public interface OnArrowClickedListener {
        void onArrowClicked(View view);
    }

    public void setIconResource(int resId) {
        // The image is ignored while the icon is hidden, so callers must make the icon visible
        // before setting it.
        if (mIconIv.getVisibility() == VISIBLE) {
            mIconIv.setImageResource(resId);
        }
    }

    public String getLabel() {
        return mLabelStr;
    }

    public void setLabel(String label) {
        mLabelStr = label;
        if (null == mLabelStr) {
            mLabelStr = "";
        }
        // setLabel keeps the current colon setting but, unlike setShowcolon, leaves the text
        // gravity unchanged.
        String lable = mShowColon ?  mLabelStr + "：" : mLabelStr;
        mLabelTv.setText(lable);
    }

    public EditText getEdittext() {
        return mTextEt;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true when not editable makes this layout take all touch events, so the
        // EditText and the arrow's click listener receive none until editing is enabled.
        if (mEditable) {
            return false;
        }
        return true;
    }
}
