/*
 * Draws one horizontal score bar per item, stacked in rows that are each a sixth of the view
 * height. Each row has a grey base line, a coloured segment with an end dot proportional to the
 * score, a bold label at the left and "score/100" at the right. Labels and scores come from
 * setters that redraw, colours from two fixed tables, and the row count from a styled attribute.
 * onSizeChanged stores the size that onDraw scales from.
 */
package com.ixleria.english.donutabc.resultreport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ixleria.english.donutabc.pad.R;

public class HistoryScoreLineView extends View {

	private float width;  
	private float height; 
	private Paint paint;
	private int[] scoresOfItems;
	private String[] stringsOfItems;
	/**
	 * Both tables have six entries and row i uses index i, so numberOfItems must stay at six or
	 * below.
	 */
	private int[] lineColors = { Color.parseColor("#ec6305"), Color.parseColor("#fcb501"), Color.parseColor("#299e02"), Color.parseColor("#87b203"), Color.parseColor("#0199ae"), Color.parseColor("#3b83e5") };
	private int[] numberColors = { Color.parseColor("#fc8c04"), Color.parseColor("#ffe678"), Color.parseColor("#73c255"), Color.parseColor("#cddb00"), Color.parseColor("#59d3d6"), Color.parseColor("#76b0ff") };    
	private int numberOfItems;

	public HistoryScoreLineView(Context context){
		super(context); 
	}

	public HistoryScoreLineView(Context context, AttributeSet attrs) {
		super(context, attrs); 

		paint = new Paint(); 

		// Default content: labels "0" to "5", each with a score of 100.
		stringsOfItems = new String[6];
		scoresOfItems = new int[6];
		for(int i=0; i<stringsOfItems.length; i++){
			stringsOfItems[i] = "" + i;
			scoresOfItems[i] = 100;
		}

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HistoryScoreLineView);
		// Styleable index 5 sets the row count, defaulting to 6.
		numberOfItems = array.getInteger(5, 6);
		array.recycle();

	} 


	public HistoryScoreLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 

	} 

	@Override
	protected void onDraw(Canvas canvas) { 

		super.onDraw(canvas); 

		// Row pitch is height/6 whatever numberOfItems is, and text height is about 0.301 of a
		// row. Example: height 600 gives rows 100 apart and text about 30.1 high, so row 2's line
		// is at y=210.
		float dayHeight = height/6;
		float textHeight = (float) (dayHeight*0.30120481927710843373); 
		for(int i=0; i<numberOfItems; i++){

			paint.setStrokeWidth(2);
			paint.setColor(Color.parseColor("#cdc7c7"));
			canvas.drawLine(0, 10+i*dayHeight, width, 10+i*dayHeight, paint);

			paint.setColor(lineColors[i]);
			// Segment length is width × score/100; for example, width 500 and score 80 give a
			// segment ending at x=400.
			canvas.drawLine(0, 10+i*dayHeight, (float) (width*(scoresOfItems[i]*1.0/100)), 10+i*dayHeight, paint);

			paint.setStrokeWidth(1);
			float dotCenterX = (float) (width*(scoresOfItems[i]*1.0/100));
			// The clamp keeps the 6-pixel dot inside the view: a score of 0 puts it at x=6 and a
			// score of 100 at width−6.
			if(dotCenterX<6){
				dotCenterX = 6;
			}
			if(dotCenterX>width-6){
				dotCenterX = width-6;
			}
			canvas.drawCircle(dotCenterX, 10+i*dayHeight, 6, paint);

			Paint tempPaint = new Paint(); 
			tempPaint.setFakeBoldText(true);
			tempPaint.setAntiAlias(true);
			tempPaint.setStrokeWidth(4); 
			tempPaint.setColor(Color.parseColor("#cdc7c7"));
			tempPaint.setTextSize(textHeight);  
			paint.setTextSize(textHeight);  
			tempPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// The label's baseline is 10 + i·dayHeight + 1.5·textHeight; with text height 30, row
			// 0's baseline is at y=55.
			canvas.drawText(stringsOfItems[i], 10, 10+(float) (i*dayHeight+1.5*textHeight), tempPaint);

			paint.setFakeBoldText(false);
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			paint.setStrokeWidth(4);
			paint.setColor(lineColors[i]);
			// A score of 100 has three digits, so it starts 5 text heights from the right edge
			// instead of 4. "/100" then starts 3 text heights from the edge.
			canvas.drawText(""+scoresOfItems[i], width-(scoresOfItems[i] == 100 ? textHeight*5 : textHeight*4), 10+(float) (i*dayHeight+1.5*textHeight),  paint);

			paint.setStrokeWidth(2);
			paint.setColor(numberColors[i]);
			canvas.drawText("/100", width-textHeight*3, 10+(float) (i*dayHeight+1.5*textHeight),  paint);
		}
	}  


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		// Kept as floats for onDraw; both stay 0 until the first size change.
		this.width = w;   
		this.height = h; 
	}  



	public String[] getStringsOfItems() {
		return stringsOfItems;
	}

	public void setStringsOfItems(String[] stringsOfItems) {
		this.stringsOfItems = stringsOfItems;
		this.invalidate();
	}

	public int[] getScoreOfItems() {
		return scoresOfItems;
	}

	/**
	 * The array is stored by reference, so its length must cover numberOfItems. Later edits to it
	 * show up only on the next draw.
	 */
	public void setScoresOfItems(int[] scoresOfItems) {
		this.scoresOfItems = scoresOfItems;
		this.invalidate();
	} 
}
