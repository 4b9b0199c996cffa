/*
 * Holds one reviewer's details and text items, and turns each text into a gray SpannableString
 * with an optional red range.
 */
package cn.zalsazo.maibaoxian.bean;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import cn.zalsazo.maibaoxian.main.review.ReviewText;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ReviewBean {
    public String uid;
    public String name;
    public String age;
    public String sex;
    public boolean sample;
    public String imageURL;

    public List<ReviewText> texts = new ArrayList<>();

    /**
     * Builds a new list on each call, with one styled string per ReviewText in order.
     */
    public List<SpannableString> getTexts() {
        List<SpannableString> result = new ArrayList<>();
        for (ReviewText text : texts) {
            result.add(makeSpannable(text));
        }
        return result;
    }

    public int getPlaceHolderImageId() {
        return Utils.getResId(sex, age);
    }

    private  SpannableString makeSpannable(ReviewText reviewText) {
        SpannableString text = new SpannableString(reviewText.text);
        text.setSpan(new ForegroundColorSpan(Color.argb(255, 102, 102, 102)),
                0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The red span is added only when start is before end, so an empty or reversed range
        // leaves the whole text gray.
        if (reviewText.start < reviewText.end) {
            //红色
            text.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 26, 26)),
                    reviewText.start, reviewText.end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return text;

    }

}
