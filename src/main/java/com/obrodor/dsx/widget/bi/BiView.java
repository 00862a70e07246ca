/*
 * Base for vertical bar charts drawn directly on the canvas. setData stores the entries, takes the
 * axis top from computeMaxValue, builds the row labels, and requests a redraw. onDraw uses the
 * subclass's drawEmpty when the data or the labels are null. Otherwise it paints white, draws the
 * labelled horizontal rows, and draws one rounded bar per entry with its name underneath.
 * Subclasses supply the label text, the maximum and the number of column slots used for spacing.
 */
package com.obrodor.dsx.widget.bi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obrodor.dsx.beans.BiData;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BiView extends View {

	protected Paint linePaint;
	protected Paint textPaint;
	protected Paint barPaint;
	protected Paint labelPaint;
	protected Paint backgroundPaint;
	protected ArrayList<String> labels;
	protected ArrayList<BiData> data;
	/**
	 * The value that maps to the full 190dp bar height; setData sets it and drawBars divides by
	 * it.
	 */
	protected int maxValue;

	protected int lineWidth;
	protected int textSize;
	/**
	 * Bar thickness taken as 18/375 of the screen width; for example, a 1080 px screen gives 51
	 * px.
	 */
	protected int columnWidth;
	protected int topOffset;
	protected int rowSpacing;

	protected int lineColor = 0xFFE8E8ED;
	protected int barColor = 0xFF9895FF;
	protected int textColor = 0xFFABABB0;
	protected int labelColor = 0xFF888888;

	public BiView(Context context) {
		super(context);
		initPaints(context);
	}

	public BiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	/**
	 * Runs in the constructor body after the field initializers, so the color fields already hold
	 * their values here.
	 */
	protected void initPaints(Context context){
		topOffset = AndroidUtils.dpToPx(context, 30);
		lineWidth = AndroidUtils.dpToPx(context, 1);
		textSize = AndroidUtils.dpToPx(context, 10);
		columnWidth = ScreenUtil.getScreenWidth() *18 /375;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(lineWidth);
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setColor(barColor);
		// Round caps extend each bar by half its width at both ends, which is why drawBars shifts
		// the top end down by columnWidth / 2.
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		barPaint.setStrokeWidth(columnWidth);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(labelColor);
		labelPaint.setTextSize(textSize);
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(0xFFFFFFFF);
		backgroundPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Centers the text on pos in both directions by subtracting the midpoint of its measured
	 * bounds; null text draws nothing.
	 */
	protected void drawLabel(Canvas canvas, Paint paint, String text, Point pos) {
		if (text==null) return;
		Rect textSize = new Rect();
		paint.getTextBounds(text,0,text.length(),textSize);
		canvas.drawText(text,pos.x - (textSize.left+textSize.right)/2,pos.y- (textSize.top + textSize.bottom)/2,paint);
	}

	/**
	 * computeMaxValue must run before buildLabels, because subclasses build their labels from the
	 * maxValue it yields. Null data clears both fields so that onDraw falls back to drawEmpty.
	 */
	public void setData(ArrayList<BiData> data) {
		this.data = data;
		if (this.data!=null){
			maxValue = computeMaxValue(this.data);
			labels = buildLabels(this.data);
		} else{
			maxValue = 0;
			labels = null;
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data==null||labels==null){
			drawEmpty(canvas);
		}else{
			drawChart(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected void drawChart(Canvas canvas) {
		canvas.drawColor(0xFFFFFFFF);
		drawRows(canvas,labels);
		drawBars(canvas);
	}

	protected void drawEmpty(Canvas canvas) {}

	protected void drawRows(Canvas canvas,List<String> labels){
		// Spreads the rows evenly over 190dp; for example, if that is 570 px, 5 labels with 1 px
		// lines give (570 - 5) / 4 = 141 px per gap.
		rowSpacing = (AndroidUtils.dpToPx(getContext(),190) - labels.size() * lineWidth)/(labels.size() -1);
		 int topM = AndroidUtils.dpToPx(getContext(),20);
		 int bottomM = AndroidUtils.dpToPx(getContext(),30);
		int width = getWidth();
		for (int i = 0;i<labels.size();i++){
			String text = labels.get(i);
			// Label 0 lands on the bottom row, so values rise upward; each text sits 10dp above
			// its line because topM is 20dp and bottomM is 30dp.
			int textY = topM +(lineWidth+rowSpacing)*(labels.size() -1 -i);
			int lineY = bottomM +(lineWidth+rowSpacing)*(labels.size() -1 -i);
			Rect textSize = new Rect();
			textPaint.getTextBounds(text,0,text.length(),textSize);
			canvas.drawText(text,1,textY- (textSize.top + textSize.bottom)/2,textPaint);
			canvas.drawLine(0,lineY, width,lineY,linePaint);
		}
	}

	protected void drawBars(Canvas canvas) {
		int width = getWidth();
		int rightM = AndroidUtils.dpToPx(getContext(),32);
		int leftM = AndroidUtils.dpToPx(getContext(),45);
		int drawWidth = width - leftM;
		int height = AndroidUtils.dpToPx(getContext(),190);

		// Splits the width left after the 45dp margin among getColumnCount() slots; for example,
		// (945 - 6 * 51) / 5 = 127 px.
		int columnSpac = (drawWidth - columnWidth * getColumnCount()) /(getColumnCount() -1);

		// The baseline y that every bar starts from.
		int rightX = height + topOffset;
		ArrayList<Point> points = new ArrayList<>();
		for (int i = 0;i<data.size();i++){
			BiData info = data.get(i);
			int left = rightM + i*(columnWidth + columnSpac) + columnWidth / 2;
			// Integer scaling; for example, value 12 with a maximum of 20 over 570 px gives a bar
			// 342 px tall.
			int pageHeight = height*info.value/maxValue;
			int linelength = height - pageHeight;
			int startY = linelength + topOffset + columnWidth / 2;
			canvas.drawLine(left,rightX,left,startY,barPaint);
			// Keeps each bar's center x so the second pass can draw its name underneath.
			points.add(new Point(left,rightX));
		}

		int bottomRectY = topOffset + height - lineWidth / 2;
		// Paints white from the baseline down, covering the lower round caps before the names are
		// drawn.
		canvas.drawRect(new Rect(0,bottomRectY, getWidth(),getHeight()),backgroundPaint);
		int topY = topOffset + height  + AndroidUtils.dpToPx(getContext(),15);
		for (int i = 0;i<data.size();i++){
			Point pos = points.get(i);
			pos.y = topY;
			BiData info = data.get(i);
			drawLabel(canvas,labelPaint,info.name,pos);
		}
	}

	/**
	 * Places the empty-state names at the same x positions and height that drawBars uses for bar
	 * names.
	 */
	protected void drawColumnLabels(Canvas canvas,String[] labels){
		int width = getWidth();
		int rightM = AndroidUtils.dpToPx(getContext(),32);
		int leftM = AndroidUtils.dpToPx(getContext(),45);
		int drawWidth = width - leftM;

		int columnSpac = (drawWidth - columnWidth * getColumnCount()) /(getColumnCount() -1);

		int bottomY = AndroidUtils.dpToPx(getContext(),190) + topOffset;
		int topY = bottomY + AndroidUtils.dpToPx(getContext(),15);
		for (int i = 0;i<labels.length;i++){
			String label = labels[i];
			int left = rightM + i*(columnWidth + columnSpac) + columnWidth / 2;
			Point pos = new Point(left,topY);
			drawLabel(canvas,labelPaint,label,pos);
		}
	}

	protected abstract ArrayList<String> buildLabels(ArrayList<BiData> data);

	protected abstract int computeMaxValue(ArrayList<BiData> data);

	/**
	 * Must be greater than one, because the column spacing divides by this count minus one.
	 */
	protected abstract int getColumnCount();
}
