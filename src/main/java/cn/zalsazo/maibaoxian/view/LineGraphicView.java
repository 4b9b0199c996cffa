/*
 * Draws a chart of up to two data series as lines or smooth curves, over an x axis with fixed
 * steps and a y axis whose step is scaled to the data, and circles each place where the two series
 * cross. setData stores one series and calls init, which turns the combined data into tick steps
 * and pixel points and then requests a redraw. onDraw paints the axes, ticks, curves and crossing
 * markers from those fields. Pixel positions come from the sizes captured in onSizeChanged at the
 * time init runs. A single shared Paint is restyled before each drawing step.
 */
package cn.zalsazo.maibaoxian.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineGraphicView extends View {

	private enum Linestyle {
		Line, Curve
	}

	private Linestyle mStyle = Linestyle.Curve;
	private Paint mPaint;
	/**
	 * Height in pixels from the top margin down to the x axis. It is set once in onSizeChanged to
	 * the view height minus marginBottom, and only if it is still 0.
	 */
	private int bheight = 0;
	private Context mContext;
	private Resources res;
	private List<DataPoint> mData1List;
	private List<DataPoint> mData2List;
	private Point mPoint1Array[];
	private Point mPoint2Array[];
	private boolean isMeasure = true;
	private static final int Y_MAX = 10;// y轴刻度
	private static final int X_MAX = 10;// x轴刻度
	private static final int CIRCLE_SIZE = 8;
	private static final int SMALL_CIRCLE_SIZE = 6;
	private int marginTop = 20;
	private int marginBottom = 100;
	// x刻度线间距
	private int distanceX = 50;
	/**
	 * Left margin in pixels where the y axis sits. It starts at 30dp and init widens it for long y
	 * labels.
	 */
	private int blwidh;
	private int canvasHeight;
	private int canvasWidth;
	private DisplayMetrics dm;
	/**
	 * Data units per x tick, either 5 or 10. xPointCount is the number of x ticks.
	 */
	private int xAverageValue;
	private int xPointCount;
	/**
	 * Data units per y tick. yPointCount is the number of y ticks, and spacingHeight is the number
	 * of slices the usable plot height is divided into.
	 */
	private int yAverageValue;
	private int yPointCount;
	private int spacingHeight;
	/**
	 * Top of the y scale, which is yPointCount times yAverageValue. getPoints maps this value to
	 * marginTop + 50.
	 */
	private float maxValue;
	private float yRawMax;
	private float yRawMin;
	private float xRawMax;
	private float xRawMin;
	private List<Integer> xRawDataList = new ArrayList<Integer>();
	private Rect mRect;

	public LineGraphicView(Context context) {
		this(context, null);
		initView();
	}

	public LineGraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	/**
	 * mPaint is replaced again below, so the anti-alias call on the first instance has no lasting
	 * effect. The display metrics read here give dip2px its density.
	 */
	private void initView() {
		res = mContext.getResources();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		mPaint.setAntiAlias(true);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mRect = new Rect();
	}

	public void initData(Canvas canvas) {

		// The x axis lies at bheight + marginTop. The y axis runs from marginTop down to 3 ×
		// marginTop below the x axis. Each arrowhead is two strokes drawn 20px back and 15px out
		// from the axis tip.
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(res.getColor(R.color.color_999));
		canvas.drawLine(0, bheight + marginTop, canvasWidth, bheight
				+ marginTop, mPaint);
		canvas.drawLine(blwidh, marginTop, blwidh, bheight + marginTop * 4,
				mPaint);

		// x轴箭头
		canvas.drawLine(canvasWidth, bheight + marginTop, canvasWidth - 20,
				bheight + marginTop - 15, mPaint);
		canvas.drawLine(canvasWidth, bheight + marginTop, canvasWidth - 20,
				bheight + marginTop + 15, mPaint);
		// y轴箭头
		canvas.drawLine(blwidh, marginTop, blwidh - 15, marginTop + 20, mPaint);
		canvas.drawLine(blwidh, marginTop, blwidh + 15, marginTop + 20, mPaint);

		// x轴标题
		mPaint.setTextSize(dip2px(10));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(res.getColor(R.color.color_666));
		canvas.drawText("年龄(岁)", canvasWidth - dip2px(40), bheight + marginTop
				+ 50, mPaint);
		Log.i("LineGraphic", "x＝" + (canvasWidth - blwidh) + ",blwidh=" + blwidh
				+ ",cavasWidth=" + canvasWidth);
		canvas.drawText("比率(保额／保费)", blwidh + 20, marginTop + 20, mPaint);

		canvas.drawText("0", blwidh / 2, bheight + marginTop * 3, mPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Runs only on the first size change. Later resizes keep the first canvas size, bheight
		// and blwidh.
		if (isMeasure) {
			canvasHeight = getHeight();
			canvasWidth = getWidth();
			if (bheight == 0)
				bheight = (canvasHeight - marginBottom);
			blwidh = dip2px(30);
			isMeasure = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each step sets its own paint style and color before drawing, because helpers such as
		// drawCircle leave mPaint in STROKE mode.
		initData(canvas);

		if (xPointCount > 0 && yPointCount > 0) {

			drawAllXLineData(canvas);
			drawAllYLineData(canvas);
		}

		// The curve path needs at least four points. With fewer points, drawPointLine draws
		// nothing, whereas Line style joins any two or more points.
		if (mStyle == Linestyle.Curve) {
			mPaint.setStrokeWidth(dip2px(1));
			mPaint.setStyle(Paint.Style.STROKE);
			if (mPoint1Array != null) {
				mPaint.setColor(res.getColor(R.color.color_ff9933));
				drawPointLine(mPoint1Array, 100, canvas, mPaint);
			}
			if (mPoint2Array != null) {
				mPaint.setColor(res.getColor(R.color.color_99cc33));
				drawPointLine(mPoint2Array, 100, canvas, mPaint);
			}
		} else {
			if (mPoint1Array != null)
				drawLine(mPoint1Array, canvas);
			if (mPoint2Array != null)
				drawLine(mPoint2Array, canvas);
		}

        // Crossing markers: the code compares the two series only over the x range they share,
        // from the larger of the two minimums to the smaller of the two maximums.
        if(mPoint1Array != null && mPoint2Array != null && mPoint1Array.length > 0 && mPoint2Array.length > 0){
            
            List<Integer> point1List = new ArrayList<Integer>();
            List<Integer> point2List = new ArrayList<Integer>();
            
            for(int i=0;i<mData1List.size();i++){
                point1List.add(mData1List.get(i).xData);
            }
            for(int i=0;i<mData2List.size();i++){
                point2List.add(mData2List.get(i).xData);
            }
            int xRawMin1 = Collections.min(point1List);
            int xRawMin2 = Collections.min(point2List);
            
            int xRawStart = Math.max(xRawMin1, xRawMin2);
            int xRawMax1 = Collections.max(point1List);
            int xRawMax2 = Collections.max(point2List);
            
            int xRawEnd = Math.min(xRawMax1, xRawMax2);
            
            int xpointStart = 0;
            int xpointEnd = 0;
            
            // A start and end index are chosen only when both lists contain both shared endpoints.
            // The indices come from series 1 if it has fewer points, and from series 2 otherwise.
            // In every other case both indices stay 0 and the loop below does not run.
            if(point1List.contains(xRawStart) && point2List.contains(xRawStart) && point1List.contains(xRawEnd) && point2List.contains(xRawEnd)){
                if(point1List.size() < point2List.size()){
                    if(point1List.indexOf(xRawStart) == -1){
                        xpointStart = 0;
                    }else{
                        xpointStart = point1List.indexOf(xRawStart);
                    }
                    if(point1List.indexOf(xRawEnd) == -1){
                        xpointEnd = 0;
                    }else{
                        xpointEnd = point1List.indexOf(xRawEnd);
                    }
                }else{
                    if(point2List.indexOf(xRawStart) == -1){
                        xpointStart = 0;
                    }else{
                        xpointStart = point2List.indexOf(xRawStart);
                    }
                    if(point2List.indexOf(xRawEnd) == -1){
                        xpointEnd = 0;
                    }else{
                        xpointEnd = point2List.indexOf(xRawEnd);
                    }
                }
            }
            
            int preXPoint = 0;
            for(int i = xpointStart;i<xpointEnd;i++){
                
                // Shifts the loop position from the shared start index to each list's own index of
                // the shared start x. The size check below keeps both reads at index + 1 in range.
                int point1Index = i - xpointStart + point1List.indexOf(xRawStart);
                int point2Index = i - xpointStart + point2List.indexOf(xRawStart);
                
                if(mData1List.size() > point1Index+1 && mData2List.size() > point2Index+1){
                    
                    DataPoint pointNext = mData1List.get(point1Index+1);
                    
                    float p1 = mData1List.get(point1Index).yData;
                    float pNext1 = mData1List.get(point1Index+1).yData;
                    float p2 = mData2List.get(point2Index).yData;
                    float pNext2 = mData2List.get(point2Index+1).yData;
                    
                    Log.i("LineGraphicView", i+"  ------------  p1 = " + p1 + ",pNext1 = " + pNext1 + ",p2 = " + p2 + ",pNext2 = " + pNext2);
                    
                    // A product ≤ 0 means the difference between the series changes sign or
                    // touches zero between two adjacent points. For example, with A = 2→5 and B =
                    // 4→3, (2−4)(5−3) = −4, which marks a crossing. A new marker also needs its
                    // next x to be at least 4 past the previous marker's x, which keeps labels
                    // from crowding together.
                    if((p1-p2)*(pNext1-pNext2) <= 0 && pointNext.xData - preXPoint >= 4){
                        
                        // The intersection formula divides by a y difference, so a flat segment in
                        // either series is handled here instead. The marker goes at the midpoint x
                        // of the flat segment, at that segment's height.
                        if(p1 == pNext1){
                            //如果相等，那么就在两个点中间
                            Point mPoint = new Point((mPoint1Array[point1Index].getX() + mPoint1Array[point1Index+1].getX())/2,mPoint1Array[point1Index].getY());
                            drawCircle(mPoint, canvas);
                            drawCircleText(mPoint, pointNext, canvas);
                            preXPoint = pointNext.xData;
                        }else if(p2 == pNext2){
                            Point mPoint = new Point((mPoint2Array[point2Index].getX() + mPoint2Array[point2Index+1].getX())/2,mPoint2Array[point2Index].getY());
                            drawCircle(mPoint, canvas);
                            drawCircleText(mPoint, pointNext, canvas);
                            preXPoint = pointNext.xData;
                        }else{
                            Point point = getPointLocation(mPoint1Array[point1Index], mPoint1Array[point1Index+1], mPoint2Array[point2Index], mPoint2Array[point2Index+1]);
                            drawCircle(point, canvas);
                            drawCircleText(point, pointNext, canvas);
                            preXPoint = pointNext.xData;
                        }
                    }
                }
            }
        }
	}

	/**
	 * Draws a white dot of radius 6 inside an orange ring of radius 8. mPaint is left in orange
	 * STROKE mode.
	 */
	public void drawCircle(Point mPoint,Canvas canvas){
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mPoint.x, mPoint.y, SMALL_CIRCLE_SIZE, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(res.getColor(R.color.color_ff9933));
		canvas.drawCircle(mPoint.x, mPoint.y, CIRCLE_SIZE, mPaint);
	}

    public void drawCircleText(Point mPoints,DataPoint dataPoint,Canvas canvas) {
        mPaint.setTextSize(dip2px(12));
		 mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(res.getColor(R.color.color_ff9933));
		// The label is the x value of series 1's next point, not the exact x of the crossing. It
		// is drawn marginTop pixels above the marker.
		canvas.drawText(dataPoint.xData+"", mPoints.x,mPoints.y - marginTop, mPaint);
	}

	private void drawAllXLineData(Canvas canvas) {
		for (int i = 0; i < xPointCount; i++) {
			mPaint.setColor(res.getColor(R.color.color_999));
			// Tick i sits at blwidh + slot × (i+1). The slot is the plot width minus 45dp, divided
			// by xPointCount using integer division. getPoints uses the same slot, so data points
			// line up with the ticks. Each tick rises 15px above the axis.
			canvas.drawLine((blwidh + (canvasWidth-blwidh -dip2px(45) ) / xPointCount
					* (i + 1)), bheight + marginTop, (blwidh + (canvasWidth-blwidh -dip2px(45)) / xPointCount
					* (i + 1)), bheight + marginTop - 15, mPaint);
			drawText(""+String.valueOf(xRawDataList.get(i)), (blwidh
					+ (canvasWidth-blwidh -dip2px(45) ) / xPointCount * (i + 1)) - blwidh/4, bheight
					+ dip2px(24), canvas);
		}
	}

	private void drawAllYLineData(Canvas canvas) {
		for (int i = 1; i < yPointCount + 1; i++) {
			mPaint.setColor(res.getColor(R.color.color_999));
			// Tick i sits (bheight−50)/spacingHeight × i pixels above the x axis, using integer
			// division. At i = spacingHeight this is close to the marginTop + 50 height where
			// getPoints places maxValue. Labels are yAverageValue × i, drawn at blwidh/4.
			canvas.drawLine(blwidh, bheight - (bheight - 50) /spacingHeight
					* i + marginTop, blwidh + 15, bheight - (bheight - 50) /spacingHeight
					* i + marginTop, mPaint);

			drawText(String.valueOf(yAverageValue
					* i), blwidh/4, bheight - (bheight - 50) /spacingHeight
					* i + marginTop + 15, canvas);
		}
	}

	/**
	 * 画直线
	 * 
	 * @param mPoints
	 * @param canvas
	 */
	private void drawLine(Point[] mPoints, Canvas canvas) {

		for (int i = 0; i < mPoints.length - 1; i++) {
			
			Point startP = mPoints[i];
			Point endP = mPoints[i + 1];

			canvas.drawLine(startP.x, startP.y, endP.x, endP.y, mPaint);
		}

	}

	/**
	 * 画坐标
	 * 
	 * @param text
	 *            显示的文字
	 * @param x
	 *            文字x坐标
	 * @param y
	 *            文字y坐标
	 * @param canvas
	 */
	private void drawText(String text, int x, int y, Canvas canvas) {
		
		// A separate Paint keeps label styling from changing the shared mPaint state.
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(dip2px(12));
		p.setColor(res.getColor(R.color.color_666));
		p.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(text, x, y, p);
	}

	private Point[] getPoints(List<DataPoint> list) {
		Point[] points = new Point[list.size()];

		for (int i = 0; i < list.size(); i++) {
			// The y mapping sends 0 to the x axis at bheight + marginTop and sends maxValue to
			// marginTop + 50. The x mapping puts one slot per xAverageValue units. For example,
			// with a step of 10, an x of 35 lands at blwidh + 3.5 slots.
			float ph = bheight - list.get(i).yData / maxValue * (bheight - 50);
			float value = (float) list.get(i).xData / xAverageValue;
			float xh = blwidh + (canvasWidth-blwidh -dip2px(45)) / xPointCount * value;
			points[i] = new Point(xh, ph + marginTop);
		}

		return points;
	}

	/**
	 * Intersects the line through P0 and P1 with the line through P2 and P3. It first solves y in
	 * closed form, then takes x from the second line's form, which divides by y3 − y2. onDraw
	 * reaches this call only when neither segment is flat in its data values.
	 */
	private Point getPointLocation(Point mPoint0,Point mPoint1,Point mPoint2,Point mPoint3){
		float y0 = mPoint0.y;
		float y1 = mPoint1.y;
		float y2 = mPoint2.y;
		float y3 = mPoint3.y;
		
		float x0 = mPoint0.x;
		float x1 = mPoint1.x;
		float x2 = mPoint2.x;
		float x3 = mPoint3.x;
		
		float y = ((y0-y1)*(y3-y2)*x0 + (y3-y2)*(x1-x0)*y0 + (y1-y0)*(y3-y2)*x2 + (x2-x3)*(y1-y0)*y2) /
				((x1-x0)*(y3-y2) + (y0-y1)*(x3-x2));
		
		float x = x2 + (x3-x2)*(y-y2)/(y3-y2);
		
		Point point = new Point(x,y);
		
		return point;
	}
	
	/**
	 * 画曲线
	 * 
	 * @param pts
	 * @param cha
	 * @param canvas
	 * @param paint
	 */
	public void drawPointLine(Point[] pts, int cha, Canvas canvas, Paint paint) {
		// Builds a Catmull-Rom spline. Each interior segment from pts[j] to pts[j+1] is sampled
		// cha times, with t = i/cha, and t = 1 lands exactly on pts[j+1]. The first and last
		// segments become straight joins to pts[0] and to the final point. For example, 5 points
		// give 2 interior segments and 200 samples at cha = 100.
		if (pts.length < 4)
			return;

		Path path = new Path();
		path.moveTo(pts[0].x, pts[0].y);

		int i, j;
		Point pi = null;
		float t, t2, t3;
		for (j = 1; j < pts.length - 2; j++) {

			Point p0 = pts[j - 1];
			Point p1 = pts[j];
			Point p2 = pts[j + 1];
			Point p3 = pts[j + 2];
			
			// Catmull-Rom 样条插值
			for (i = 1; i <= cha; i++) {
				t = i * (1.0f / cha);// 分成cha份, t为第i份的位置
				t2 = t * t;
				t3 = t2 * t;
				pi = new Point();
				pi.x = (float) (0.5 * ((2 * p1.x) + (p2.x - p0.x) * t + (2 * p0.x
						- 5 * p1.x + 4 * p2.x - p3.x)
						* t2 + (3 * p1.x - p0.x - 3 * p2.x + p3.x) * t3));
				pi.y = (float) (0.5 * ((2 * p1.y) + (p2.y - p0.y) * t + (2 * p0.y
						- 5 * p1.y + 4 * p2.y - p3.y)
						* t2 + (3 * p1.y - p0.y - 3 * p2.y + p3.y) * t3));
				// The spline can overshoot its control points. These clamps keep each sample
				// between the x axis and the maxValue height.
				if (pi.y > +bheight + marginTop) {
					pi.y = +bheight + marginTop;
				}
				if (pi.y < +marginTop + 50) {
					pi.y = +marginTop + 50;
				}
				path.lineTo(pi.x, pi.y);
			}
		}
		path.lineTo(pts[pts.length - 1].x, pts[pts.length - 1].y);
		canvas.drawPath(path, paint);
	}

	/**
	 * Sets the data.
	 * 
	 * @param type
	 *            1 表示data1,2表示data2
	 * @param list
	 */
	public void setData(List<DataPoint> list, int type) {
		if (type == 1) {
			if (mData1List == null)
				mData1List = new ArrayList<DataPoint>();
			mData1List.clear();
			if (list != null) {
				// Removes from the caller's list any DataPoint objects also held by the other
				// series. DataPoint does not override equals, so this matches the same object
				// only, not equal values. The caller's list is changed by this call.
				if (mData2List != null
						&& list != null)
					list.removeAll(mData2List);

				this.mData1List.addAll(list);
				Collections.sort(mData1List, Utils.comparableDataPoint);
			}
		} else {
			if (mData2List == null)
				mData2List = new ArrayList<DataPoint>();
			mData2List.clear();
			if (list != null) {

				if (mData1List != null
						&& list != null)
					list.removeAll(mData1List);

				this.mData2List.addAll(list);
				Collections.sort(mData2List, Utils.comparableDataPoint);
			}
		}
		// The scales are recomputed from both series together, so setting one series can move the
		// points of the other.
		init();

	}

	private void init() {
		List<Float> yPointList = new ArrayList<Float>();
		List<Integer> xPointList = new ArrayList<Integer>();
		
		if(mData1List != null){
			mPoint1Array = new Point[mData1List.size()];
			for(int i=0;i<mData1List.size();i++){
				
				DataPoint point = mData1List.get(i);
				yPointList.add(point.yData);
				xPointList.add(point.xData);
			}
		}
		if(mData2List != null){
			mPoint2Array = new Point[mData2List.size()];
			for(int i=0;i<mData2List.size();i++){
				
				DataPoint point = mData2List.get(i);
				
				if(!yPointList.contains(point.yData))
					yPointList.add(point.yData);
				
				if(!xPointList.contains(point.xData))
					xPointList.add(point.xData);
			}
		}
		
		if(xPointList != null && xPointList.size()>0){
			xRawMax = Collections.max(xPointList);
			xRawMin = Collections.min(xPointList);
		}else{
			xRawMax = 0;
		}
		if(yPointList != null && yPointList.size()>0){
			yRawMax = Collections.max(yPointList);
			yRawMin = (int) Math.floor(Collections.min(yPointList));
			// The y step starts at 10 raised to the whole part of log10(max). It is doubled if
			// max/step > 5 and divided by 5, but never below 1, if max/step < 2. For example, max
			// 37 gives step 10 and 4 ticks to 40, max 75 gives step 20 and 4 ticks to 80, and max
			// 12 gives step 2 and 6 ticks to 12.
			yAverageValue = (int) Math.pow(10, (int)Math.log10(yRawMax));
		}else{
			yRawMax = 0;
		}
		if(yRawMax/yAverageValue > 5 && yRawMax > 0){
			yAverageValue = yAverageValue*2;
		}else if(yRawMax/yAverageValue < 2 && yRawMax > 0){
			yAverageValue = yAverageValue/5 == 0 ? 1:yAverageValue/5;
		}
		
		if(yAverageValue > 0){
			if(yRawMax > 0){
				yPointCount = (int) Math.ceil(yRawMax / yAverageValue);
				maxValue = yPointCount * yAverageValue;
				// Because maxValue is yPointCount × yAverageValue, this always equals yPointCount.
				spacingHeight = (int) Math.ceil(maxValue / yAverageValue);
			}
		}
		
		// X ticks come every 5 for maxima up to 40 and every 10 above that, e.g. max 60 gives 6
		// ticks labelled 10 to 60. Other maxima leave xAverageValue and xPointCount unchanged.
		if(xRawMax > 0 && xRawMax <= 40){
			xAverageValue = 5;
			xPointCount = (int) Math.ceil(xRawMax / xAverageValue);
		}else if(xRawMax>40){
			xAverageValue = 10;
			xPointCount = (int) Math.ceil(xRawMax / xAverageValue);
		}
		
		// When all y values are zero, a single tick of 1 is shown and maxValue is set to 0.1. This
		// keeps getPoints from dividing by zero and puts every point on the x axis.
		if(yPointList != null && yPointList.size() >0 && yRawMax == 0){
			yPointCount = 1;
			yAverageValue = 1;
			spacingHeight = 1 ;
			maxValue = 0.1f;
		}
		
		if(xRawMax == 0 && yRawMax == 0){
			xPointCount = 0;
			yPointCount = 0;
		}
		
		if(xRawDataList != null){
			xRawDataList.clear();
		}
		
		for(int i=0;i<xPointCount;i++){
			xRawDataList.add(xAverageValue*(i+1));
		}
		
		blwidh = dip2px(30);
		
		// This is the top y label in thousands. If it is nonzero, 10dp is added for each of its
		// digits. For example, a top tick of 40000 gives "40", which adds 20dp.
		int width = yAverageValue * yPointCount / 1000;
		if(width > 0){
			String str = String.valueOf(width);
			Log.i("LineGraphicView/DEBUG", "str=" + str);
			int wid = str.length()*dip2px(10);
			blwidh+= wid;
		}
		
		if (mData1List != null && mData1List.size() > 0) {
			mPoint1Array = getPoints(mData1List);
		}
		
		if (mData2List != null && mData2List.size() > 0) {
			mPoint2Array = getPoints(mData2List);
		}
		
		// invalidate must be called on the UI thread. From any other thread, postInvalidate queues
		// the redraw instead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	/**
	 * Refresh.刷新图表
	 */
	public void refresh(int type) {
		// Replaces the chosen series with an empty list and rescales from the remaining series.
		// The cleared series then has a zero-length point array, so nothing is drawn for it.
		if (type == 1 && mData1List != null) {
			mData1List.clear();
			mData1List = new ArrayList<DataPoint>(1);
			setData(mData1List, 1);
		} else if (type == 2 && mData2List != null) {
			mData2List.clear();
			mData2List = new ArrayList<DataPoint>(1);
			setData(mData2List, 2);
		}
	}

	/**
	 * 根据手机的分辨率从dp的单位转成为px（像素）
	 */
	private int dip2px(float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
		// 1.5 gives 15.5, which becomes 15.
		return (int) (dm.density * dpValue + 0.5f);
	}

	public static class DataPoint {
		public int xData;
		public float yData;

		public DataPoint(int x, float y) {
			this.xData = x;
			this.yData = y;
		}
	}
	
}
