package com.dravenix.app.dravenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid layout that sizes all its children to the largest child and
 * spreads them evenly over the available space.
 */
public class DashboardLayout extends ViewGroup {
	private int maxChildWidth = 0;
	private int maxChildHeight = 0;
	
	public DashboardLayout(Context context) {
		super(context, null);
	}

	public DashboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public DashboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;

		int count = getChildCount();
		for (int i = 0, n = count; i < n; i++) {
			if (getChildAt(i).getVisibility() == View.GONE)
				count--;
		}
		if (count == 0) {
			return;
		}

		int bestSpaceDiff = Integer.MAX_VALUE;
		int cols = 1;
		int rows;
		int hSpace;
		int vSpace;

		// Find the grid size whose horizontal and vertical spacing are closest
		while (true) {
			rows = (count - 1) / cols + 1;
			hSpace = (width - cols * maxChildWidth) / (cols + 1);
			vSpace = (height - rows * maxChildHeight) / (rows + 1);

			int spaceDiff = Math.abs(vSpace - hSpace);
			// Penalise grids with an incomplete last row
			if (rows * cols != count) {
				spaceDiff *= 10;
			}
			if (spaceDiff >= bestSpaceDiff) {
				// The previous column count was better
				cols--;
				rows = (count - 1) / cols + 1;
				hSpace = (width - cols * maxChildWidth) / (cols + 1);
				vSpace = (height - rows * maxChildHeight) / (rows + 1);
				break;
			}
			if (rows == 1) {
				break;
			}
			cols++;
			bestSpaceDiff = spaceDiff;
		}

		// Lay out children based on calculated best-size grid
		int cellXSpace = Math.max(0, hSpace);
		int cellYSpace = Math.max(0, vSpace);
		int cellWidth = (width - cellXSpace * (cols + 1)) / cols;
		int cellHeight = (height - cellYSpace * (rows + 1)) / rows;
		int curChildIndex = 0;
		for (int i = 0, n = getChildCount(); i < n; i++) {
			View curView = getChildAt(i);
			if ((curView.getVisibility()) == View.GONE)
				continue;

			int curRow = curChildIndex / cols;
			int curCol = curChildIndex % cols;
			int curLeft = cellXSpace * (curCol + 1) + cellWidth * curCol;
			int curTop = cellYSpace * (curRow + 1) + cellHeight * curRow;
			int curRight = (cellXSpace == 0 && curCol == cols - 1) ? width
					: curLeft + cellWidth;
			int curBottom = (cellYSpace == 0 && curRow == rows - 1) ? height
					: curTop + cellHeight;

			curView.layout(curLeft, curTop, curRight, curBottom);
			curChildIndex++;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reset our measurements
		maxChildWidth = 0;
		maxChildHeight = 0;

		// Measure children to find maximum child size
		int childWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
				MeasureSpec.AT_MOST);

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;

			child.measure(childWidthSpec, childHeightSpec);
			maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}

		// Now we know the maximum child size, so constrain all children to the max size
		childWidthSpec = MeasureSpec.makeMeasureSpec(maxChildWidth,
				MeasureSpec.EXACTLY);
		childHeightSpec = MeasureSpec.makeMeasureSpec(maxChildHeight,
				MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;

			child.measure(childWidthSpec, childHeightSpec);
		}

		setMeasuredDimension(
				resolveSize(maxChildWidth, widthMeasureSpec), 
				resolveSize(maxChildHeight, heightMeasureSpec));
	}
}
