package cn.zalsazo.maibaoxian.view;

/**
 * A point of a LineGraphicView curve, in view pixels.
 */
public class Point {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
