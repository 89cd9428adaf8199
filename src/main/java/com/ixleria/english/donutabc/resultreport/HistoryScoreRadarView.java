/*
 * Draws a radar chart: five concentric rings, then numberOfItems spokes running clockwise from
 * straight up. A half-transparent polygon has a vertex on each spoke at score/100 of a third of
 * the height, and a label sits near each spoke tip. Colours and the item count come from styled
 * attributes; labels and scores come from setters that trigger a redraw. onSizeChanged stores the
 * size that every radius and text size in onDraw scales from.
 */
package com.ixleria.english.donutabc.resultreport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.util.Debug;

import java.util.ArrayList;
import java.util.List;

public class HistoryScoreRadarView extends View {

	private int height;
	private int width;
	private Paint paint;
	private int textColor;
	private int circleColor;
	private int lineColor;
	private int polygonInnerColor;
	private int polygonBoundsColor;
	private int numberOfItems;
	private String[] stringsOfItems;
	private int[] scoresOfItems;

	public HistoryScoreRadarView(Context context){
		super(context); 
	}

	public HistoryScoreRadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		stringsOfItems = new String[6]; 
		scoresOfItems = new int[6];
		for(int i=0; i<stringsOfItems.length; i++){
			stringsOfItems[i] = "" + i;
			// Default scores are 0, 10, 20, 30, 40 and 50.
			scoresOfItems[i] = i * 10;
		}

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HistoryScoreRadarView);
		// Styleable indices 0 to 4 hold colours; index 5 holds the item count, defaulting to 6.
		textColor = array.getColor(0, Color.parseColor("#cdc7c7"));
		circleColor = array.getColor(1, Color.parseColor("#cbc7c6"));
		lineColor = array.getColor(2, Color.parseColor("#cbc7c6"));
		polygonInnerColor = array.getColor(3, Color.parseColor("#f9b701"));
		polygonBoundsColor = array.getColor(4, Color.parseColor("#ffd800"));  
		numberOfItems = array.getInteger(5, 6);
		array.recycle();

		paint = new Paint(); 
	}

	public HistoryScoreRadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
	}

	@Override
	protected void onDraw(Canvas canvas) { 

		super.onDraw(canvas); 

		// The ring step is height/15, so the five rings reach a third of the height. Example:
		// height 600 gives rings of radius 40, 80, 120, 160 and 200.
		float circleRadius = (float) (height*0.06666666666666667);
		paint.setColor(circleColor);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);

		for(int i=0; i<5; i++){ 
			// width/2 and height/2 use integer division, so the centre rounds down for odd sizes.
			canvas.drawCircle(width/2, height/2, (i+1)*circleRadius, paint);  
		}

		List<PointF> pointFS = new ArrayList<PointF>();
		// Spokes reach 0.4 of the height, past the outer ring. A height of 600 gives spokes 240
		// long.
		float temp = (float) (height*0.4);
		for(int i=0; i<numberOfItems; i++){
			// Each quadrant branch works out to x = cx + r·sin θ and y = cy − r·cos θ, with θ
			// measured clockwise from up. Example with 6 items and r=240: i=1 is 60°, giving
			// cx+207.8 and cy−120. i=2 is 120°, which becomes 30° in the second branch and gives
			// cx+207.8 and cy+120.
			double angle = 360.0*i/numberOfItems;
			float stopX = width/2;
			float stopY = height/2;
			if(angle>=0 && angle < 90){
				stopX = (float) (stopX+temp*Math.sin(Math.PI/180*angle));
				stopY = (float) (stopY-temp*Math.cos(Math.PI/180*angle));
			}else if(angle>=90 && angle < 180){
				angle-=90;
				stopX = (float) (stopX+temp*Math.cos(Math.PI/180*angle));
				stopY = (float) (stopY+temp*Math.sin(Math.PI/180*angle));
			}else if(angle>=180 && angle < 270){
				angle-=180;
				stopX = (float) (stopX-temp*Math.sin(Math.PI/180*angle));
				stopY = (float) (stopY+temp*Math.cos(Math.PI/180*angle));
			}else if(angle>=270 && angle < 360){
				angle-=270;
				stopX = (float) (stopX-temp*Math.cos(Math.PI/180*angle));
				stopY = (float) (stopY-temp*Math.sin(Math.PI/180*angle));
			}

			paint.setStrokeWidth(2);
			paint.setColor(lineColor);
			canvas.drawLine(width/2, height/2, stopX, stopY, paint);  

			// The style stays FILL for the rest of the loop; line drawing does not depend on it.
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(stopX, stopY, 4, paint);

			// Spoke tips are kept in order so the label loop can place text at index i.
			pointFS.add(new PointF(stopX, stopY));
		}

		Path path = new Path();
		// A full score's radius is height/3, the same as the outer ring. At height 600, a score of
		// 50 places its vertex 100 pixels from the centre.
		temp = (float) (height*0.3333333333333333);
		List<PointF> pointFSOfScore = new ArrayList<PointF>();
		for(int i=0; i<numberOfItems; i++){
			double angle = 360.0*i/numberOfItems;
			Debug.e("angle","" + angle); 
			float stopX = width/2;
			float stopY = height/2;
			if(angle>=0 && angle < 90){
				stopX = (float) (stopX+scoresOfItems[i]/100.0*temp*Math.sin(Math.PI/180*angle));
				stopY = (float) (stopY-scoresOfItems[i]/100.0*temp*Math.cos(Math.PI/180*angle));
			}else if(angle>=90 && angle < 180){
				angle-=90;
				stopX = (float) (stopX+scoresOfItems[i]/100.0*temp*Math.cos(Math.PI/180*angle));
				stopY = (float) (stopY+scoresOfItems[i]/100.0*temp*Math.sin(Math.PI/180*angle));
			}else if(angle>=180 && angle < 270){
				angle-=180;
				stopX = (float) (stopX-scoresOfItems[i]/100.0*temp*Math.sin(Math.PI/180*angle));
				stopY = (float) (stopY+scoresOfItems[i]/100.0*temp*Math.cos(Math.PI/180*angle));
			}else if(angle>=270 && angle < 360){
				angle-=270;
				stopX = (float) (stopX-scoresOfItems[i]/100.0*temp*Math.cos(Math.PI/180*angle));
				stopY = (float) (stopY-scoresOfItems[i]/100.0*temp*Math.sin(Math.PI/180*angle));
			}
			Debug.e("sin=" + Math.sin(Math.PI/180*angle), "cos=" + Math.cos(Math.PI/180*angle));
			Debug.e("stopX=" + stopX,"stopY=" + stopY);
			pointFSOfScore.add(new PointF(stopX, stopY));
		}
		// The first vertex starts the path, each later vertex adds a line, and the last one also
		// draws back to the first to close the shape. With a single item the path holds only a
		// moveTo.
		for(int i=0; i<pointFSOfScore.size(); i++){
			if(i == 0){
				path.moveTo(pointFSOfScore.get(i).x, pointFSOfScore.get(i).y);
			}else{
				path.lineTo(pointFSOfScore.get(i).x, pointFSOfScore.get(i).y);
				if(i == pointFSOfScore.size()-1){
					path.lineTo(pointFSOfScore.get(0).x, pointFSOfScore.get(0).y);
				}
			}
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(polygonInnerColor);
		// The fill is drawn at alpha 127 of 255, then the alpha is restored before the outline is
		// stroked 8 pixels wide.
		paint.setAlpha(127);
		canvas.drawPath(path, paint);
		paint.setAlpha(255);
		paint.setStrokeWidth(8);
		paint.setColor(polygonBoundsColor);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);


		Paint textPaint = new Paint();
		// Text size is height/15, the same as the ring step.
		float textSize = (float) (height*0.066666666666666666666666);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setFakeBoldText(false);
		textPaint.setStrokeWidth(0);
		for(int i=0; i<numberOfItems; i++){
			PointF pointF = new PointF();
			// Labels on spokes within 15° of top or bottom are shifted 2 text sizes left. The top
			// one sits 6 pixels above its tip and the bottom one a text size below. Other labels
			// start 6 pixels right of their tip on the right half, or 4 text sizes left of it on
			// the left half. With 6 items, i=0 is at the top and i=3 at the bottom.
			if(Math.abs(360.0*i/numberOfItems) < 15 || Math.abs(360.0*i/numberOfItems-180) < 15){ 
				pointF.x = pointFS.get(i).x-2*textSize; 
				if(Math.abs(360.0*i/numberOfItems) < 15){ 
					pointF.y = pointFS.get(i).y-6; 
				}else{
					pointF.y = pointFS.get(i).y+textSize; 
				} 
			}else{
				if(360.0*i/numberOfItems < 180){ 
					pointF.x = pointFS.get(i).x + 6; 
				}else{
					pointF.x = pointFS.get(i).x - textSize*4; 
				} 
				pointF.y = pointFS.get(i).y; 
			}
			canvas.drawText(stringsOfItems[i], pointF.x, pointF.y, textPaint);
		}
	}  

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);  
		// Kept as ints; getWidth and getHeight match w and h at this point.
		width = getWidth(); 
		height = getHeight(); 
	} 


	public String[] getStringsOfItems() {
		return stringsOfItems;
	}

	public void setStringsOfItems(String[] stringsOfItems) {
		this.stringsOfItems = stringsOfItems;
		this.invalidate();
	}

	public int[] getScoresOfItems() {
		return scoresOfItems;
	}

	/**
	 * Stored by reference; its length must cover numberOfItems, and each score scales its vertex
	 * linearly from the centre.
	 */
	public void setScoresOfItems(int[] scoresOfItems) {
		this.scoresOfItems = scoresOfItems;
		this.invalidate();
	} 
}
