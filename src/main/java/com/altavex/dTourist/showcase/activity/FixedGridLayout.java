/*
 * Lays children out row by row in equal cells whose size is set by setCellWidth and setCellHeight,
 * both of which request a new layout. onMeasure and onLayout derive the column count from the same
 * width, so measurement and placement agree.
 */
package com.altavex.dTourist.showcase.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 固定单元格的网格布局
 * 子控件从左到右依次放入大小固定的单元格，排满一行后换行，高度为行数乘以单元格高度
 */
public class FixedGridLayout extends ViewGroup {
	/** 单元格宽度 */
	private int cellWidth;
	/** 单元格高度 */
	private int cellHeight;

	public FixedGridLayout(Context context) {
		super(context);
	}

	public void setCellWidth(int px) {
		this.cellWidth = px;
		requestLayout();
	}

	public void setCellHeight(int px) {
		this.cellHeight = px;
		requestLayout();
	}

	/** 每行可放的单元格数，至少一个 */
	private int columns(int width) {
		// The inner max guards against a cell width of 0; width 320 with 100-pixel cells gives 3
		// columns.
		return Math.max(1, width / Math.max(1, cellWidth));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.AT_MOST);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.AT_MOST);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
		}
		// The wanted width is one row holding every child, limited by the parent: 5 children of
		// 100 px under an at-most 320 limit give width 320, 3 columns and 2 rows.
		int width = resolveSize(cellWidth * count, widthMeasureSpec);
		int rows = (count + columns(width) - 1) / columns(width);
		setMeasuredDimension(width, resolveSize(cellHeight * rows, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = columns(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// 子控件在自己的单元格中居中
			int left = (i % columns) * cellWidth + (cellWidth - child.getMeasuredWidth()) / 2;
			int top = (i / columns) * cellHeight + (cellHeight - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
