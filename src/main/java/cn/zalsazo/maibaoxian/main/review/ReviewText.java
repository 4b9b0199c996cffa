package cn.zalsazo.maibaoxian.main.review;

/**
 * One finding line of a review result; characters start..end are shown in red.
 */
public class ReviewText {
    public String text;
    public int start;
    public int end;

    public ReviewText(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }
}
