/*
 * Draws a row of circles as a busy indicator, the current one in opaque white and the rest in
 * faint white. The current index is set from outside through setCurrentDot or stepped by the
 * animator runnable, which bounces it between the ends and reposts itself on the handler every 300
 * ms. onMeasure stores the width and height that onDraw uses to place the row.
 */
package com.dravenix.app.dravenix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class KFDotsProgressBar extends View {

	private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Handler handler = new Handler();
	private int currentDot = 0;
	private float dotRadius;
	private int dotSpacing = 4;
	private int dotsCount = 4;
	private int viewWidth;
	private int viewHeight;
	private int direction = 1;

	public KFDotsProgressBar(Context context) {
		super(context);
		init(context);
	}

	public KFDotsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KFDotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Converts 5 dp to pixels, so at a density of 2.0 each dot has a 10 px radius.
		dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(Color.WHITE);

		inactivePaint.setStyle(Paint.Style.FILL);
		// An alpha byte of 0x33 draws inactive dots at about 20% opacity.
		inactivePaint.setColor(0x33FFFFFF);

		currentDot = 0;
	}

	// Moves the active dot back and forth every 300 ms
	private Runnable animator = new Runnable() {
		@Override
		public void run() {
			// With 4 dots the index runs 0,1,2,3,2,1,0,1; overshooting either end reflects it back
			// one step and flips direction.
			currentDot += direction;
			if (currentDot < 0) {
				currentDot = 1;
				direction = 1;
			} else if (currentDot > dotsCount - 1) {
				if (dotsCount - 2 >= 0) {
					currentDot = dotsCount - 2;
					direction = -1;
				} else {
					currentDot = 0;
					direction = 1;
				}
			}
			invalidate();
			handler.postDelayed(animator, 300);
		}
	};

	public void setCurrentDot(int dot) {
		// Out-of-range indices are ignored, and an unchanged index skips the redraw.
		if (dot > -1 && dot < dotsCount) {
			if (this.currentDot != dot) {
				this.currentDot = dot;
				invalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// With width 200, radius 10, spacing 4 and 4 dots: (200 - 80 - 12) / 2 = 54.
		float x = (viewWidth - dotRadius * 2 * dotsCount - (dotsCount - 1)
				* dotSpacing) / 2;
		float y = viewHeight / 2;
		float dotWidth = dotRadius * 2;

		for (int i = 0; i < dotsCount; i++) {
			if (i == currentDot) {
				canvas.drawCircle(x, y, dotRadius, activePaint);
			} else {
				canvas.drawCircle(x, y, dotRadius, inactivePaint);
			}
			x += dotWidth + dotSpacing;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Height is the dot diameter plus vertical padding; the width is taken from the spec
		// whatever its mode.
		viewHeight = (int) dotRadius * 2 + getPaddingBottom()
				+ getPaddingTop();
		setMeasuredDimension(viewWidth, viewHeight);
	}

	public void setDotsCount(int count) {
		this.dotsCount = count;
	}
}
