/*
 * Draws a dashed line through the middle of the view, horizontally or vertically. The constructor
 * reads gap, dash length, thickness, color and orientation from XML attributes into one stroke
 * Paint, setStyle rebuilds that Paint from explicit values, and onDraw strokes a single path with
 * it across the full width or height.
 */
package com.obrodor.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.obrodor.lib.AppResources;
import com.obrodor.lib.util.AndroidUtils;

public class DividerView extends View {

	/**
	 * Compared with the orientation value held by the view; any value other than HORIZONTAL draws
	 * vertically.
	 */
	public static int HORIZONTAL = 0;
	public static int VERTICAL = 1;

	private Paint dashPaint;
	private int orientation;

	public DividerView(Context context) {
		this(context, null);
	}

	public DividerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DividerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Attributes left unset fall back to 2dp for gap, length and thickness, the literal ARGB
		// color, and VERTICAL.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				AppResources.styleable.DividerView, 0, 0);
		int gap, length, thickness, color;
		try {
			gap = a.getDimensionPixelSize(
					AppResources.styleable.DividerView_dashGap,
					AndroidUtils.dpToPx(context, 2));
			length = a.getDimensionPixelSize(
					AppResources.styleable.DividerView_dashLength,
					AndroidUtils.dpToPx(context, 2));
			thickness = a.getDimensionPixelSize(
					AppResources.styleable.DividerView_dashThickness,
					AndroidUtils.dpToPx(context, 2));
			color = a.getColor(AppResources.styleable.DividerView_dashColor,
					0xff4a90e2);

			orientation = a.getInt(
					AppResources.styleable.DividerView_orientation, VERTICAL);

		} finally {
			// The TypedArray is recycled even if a read throws; every value has already been
			// copied into locals or fields.
			a.recycle();
		}

		dashPaint = new Paint();
		dashPaint.setAntiAlias(true);
		dashPaint.setColor(color);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeWidth(thickness);
		// The dash pattern is {on, off} in pixels with phase 0, so length 6 and gap 4 paint 6px,
		// skip 4px, repeating from the path start.
		dashPaint.setPathEffect(new DashPathEffect(new float[] { length, gap },
				0));
	}

	public void setStyle(int gap, int length, int thickness, int color,
			int orientation) {
		// Replaces the Paint wholesale, so the XML values are discarded; the change appears the
		// next time the view draws.
		dashPaint = new Paint();
		dashPaint.setAntiAlias(true);
		dashPaint.setColor(color);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeWidth(thickness);
		dashPaint.setPathEffect(new DashPathEffect(new float[] { length, gap },
				0));

		this.orientation = orientation;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path path = new Path();
		float percent;
		if (orientation == HORIZONTAL) {
			// The stroke is centred on the path, so at height 10 the line runs along y = 5 and the
			// thickness spreads half above and half below.
			percent = getHeight() * 0.5f;
			path.moveTo(0, percent);
			path.lineTo(getWidth(), percent);
			canvas.drawPath(path, dashPaint);
		} else {
			percent = getWidth() * 0.5f;
			path.moveTo(percent, 0);
			path.lineTo(percent, getHeight());
			canvas.drawPath(path, dashPaint);
		}

	}
}
