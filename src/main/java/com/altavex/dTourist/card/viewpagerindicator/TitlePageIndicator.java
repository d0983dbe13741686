/*
 * Draws one centred title per ViewPager page in equal-width slots, a footer line along the bottom
 * and a marker under the current page, and switches pages when a title is tapped. setViewPager
 * must run before setCurrentItem or any touch can change pages. It treats the adapter as the
 * TitleProvider and registers this view as the pager's page-change listener, so a caller's own
 * listener must go through setOnPageChangeListener to be forwarded. mCurrentPage, which drawing
 * reads, is updated by setCurrentItem and onPageSelected.
 */
package com.altavex.dTourist.card.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.altavex.dTourist.R;

/**
 * 页面标题指示器: 把ViewPager各页的标题(来自适配器的TitleProvider)并排画出,
 * 选中页的标题用选中颜色(可加粗)显示, 底部画一条横线, 选中页下画三角或下划线.
 * 点击某个标题切换到该页.
 */
public class TitlePageIndicator extends View implements PageIndicator {

	/**
	 * 选中页标记的样式, 与属性 footerIndicatorStyle 的枚举值一致
	 */
	public enum IndicatorStyle {
		None(0), Triangle(1), Underline(2);

		public final int value;

		private IndicatorStyle(int value) {
			this.value = value;
		}

		public static IndicatorStyle fromValue(int value) {
			for (IndicatorStyle style : IndicatorStyle.values()) {
				if (style.value == value) {
					return style;
				}
			}
			// An unknown value yields null, which onDraw treats like None: no marker is drawn.
			return null;
		}
	}

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private TitleProvider mTitleProvider;
	private int mCurrentPage;

	private final Paint mPaintText = new Paint();
	private final Paint mPaintFooterLine = new Paint();
	private final Paint mPaintFooterIndicator = new Paint();
	private final Path mPath = new Path();
	private boolean mBoldText;
	private int mColorText;
	private int mColorSelected;
	private IndicatorStyle mFooterIndicatorStyle;
	private float mFooterLineHeight;
	private float mFooterIndicatorHeight;
	private float mFooterPadding;
	private float mTopPadding;

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiTitlePageIndicatorStyle);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final float density = context.getResources().getDisplayMetrics().density;
		// Each default applies only when neither the XML attributes nor the default style set the
		// value. Dimension defaults scale by density, so 2 * density is 2 dp, e.g. 4 px at density
		// 2.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitlePageIndicator, defStyle, 0);
		mFooterLineHeight = a.getDimension(R.styleable.TitlePageIndicator_footerLineHeight, 2 * density);
		mFooterIndicatorStyle = IndicatorStyle.fromValue(a.getInteger(R.styleable.TitlePageIndicator_footerIndicatorStyle, IndicatorStyle.Underline.value));
		mFooterIndicatorHeight = a.getDimension(R.styleable.TitlePageIndicator_footerIndicatorHeight, 4 * density);
		mFooterPadding = a.getDimension(R.styleable.TitlePageIndicator_footerPadding, 7 * density);
		mTopPadding = a.getDimension(R.styleable.TitlePageIndicator_topPadding, 8 * density);
		mColorSelected = a.getColor(R.styleable.TitlePageIndicator_selectedColor, 0xFF000000);
		mColorText = a.getColor(R.styleable.TitlePageIndicator_textColor, 0xFF808080);
		mBoldText = a.getBoolean(R.styleable.TitlePageIndicator_selectedBold, false);
		mPaintText.setTextSize(a.getDimension(R.styleable.TitlePageIndicator_textSize, 15 * density));
		mPaintFooterLine.setColor(a.getColor(R.styleable.TitlePageIndicator_footerColor, 0xFF33B5E5));
		a.recycle();
		mPaintText.setAntiAlias(true);
		mPaintFooterLine.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintFooterLine.setStrokeWidth(mFooterLineHeight);
		mPaintFooterIndicator.setStyle(Paint.Style.FILL_AND_STROKE);
		// The marker reuses the footer colour; setFooterColor keeps the two paints in step
		// afterwards.
		mPaintFooterIndicator.setColor(mPaintFooterLine.getColor());
	}

	public void setFooterColor(int footerColor) {
		mPaintFooterLine.setColor(footerColor);
		mPaintFooterIndicator.setColor(footerColor);
		invalidate();
	}

	public void setFooterLineHeight(float footerLineHeight) {
		mFooterLineHeight = footerLineHeight;
		mPaintFooterLine.setStrokeWidth(footerLineHeight);
		// Line height, marker height and text size all feed the measured height, so these setters
		// request layout; the colour and bold setters only redraw.
		requestLayout();
	}

	public void setFooterIndicatorHeight(float footerIndicatorHeight) {
		mFooterIndicatorHeight = footerIndicatorHeight;
		requestLayout();
	}

	public void setFooterIndicatorStyle(IndicatorStyle indicatorStyle) {
		mFooterIndicatorStyle = indicatorStyle;
		invalidate();
	}

	public void setTextSize(float textSize) {
		mPaintText.setTextSize(textSize);
		requestLayout();
	}

	public void setTextColor(int textColor) {
		mColorText = textColor;
		invalidate();
	}

	public void setSelectedColor(int selectedColor) {
		mColorSelected = selectedColor;
		invalidate();
	}

	public void setSelectedBold(boolean selectedBold) {
		mBoldText = selectedBold;
		invalidate();
	}

	/** 页数: 未绑定ViewPager时为0 */
	private int getCount() {
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width is whatever size the measure spec gives. Height stacks top padding, one text line,
		// footer padding, marker and line heights plus view padding, rounded up, e.g. 8 + 20 + 7 +
		// 4 + 2 = 41 px.
		float height = mTopPadding + mPaintText.getFontSpacing() + mFooterPadding + mFooterIndicatorHeight + mFooterLineHeight
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, (int) Math.ceil(height));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// 每个标题占等宽的一格, 标题居中
		float slot = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / count;
		// ascent is negative, so subtracting it puts the baseline one ascent below the top
		// padding, keeping glyph tops inside the view.
		float baseline = getPaddingTop() + mTopPadding - mPaintText.ascent();
		// With 300 px of inner width and 3 pages, each slot is 100 px, so a 40 px title on page 1
		// starts at paddingLeft + 100 + 30.
		for (int i = 0; i < count; i++) {
			String title = mTitleProvider.getTitle(i);
			boolean selected = i == mCurrentPage;
			mPaintText.setColor(selected ? mColorSelected : mColorText);
			// Colour and typeface are reset for every title because one text paint is shared
			// across all iterations.
			mPaintText.setTypeface(selected && mBoldText ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float left = getPaddingLeft() + slot * i;
			canvas.drawText(title, left + (slot - mPaintText.measureText(title)) / 2, baseline, mPaintText);
		}
		// 底部横线
		float footerY = getHeight() - getPaddingBottom() - mFooterLineHeight / 2;
		// The line's centre sits half its height above the bottom padding so the whole stroke
		// shows; the line spans the full width, ignoring side padding.
		canvas.drawLine(0, footerY, getWidth(), footerY, mPaintFooterLine);
		// 选中页的标记
		float left = getPaddingLeft() + slot * mCurrentPage;
		// The marker fills the band of mFooterIndicatorHeight just above the line's centre, under
		// the current page's slot.
		float top = footerY - mFooterIndicatorHeight;
		if (mFooterIndicatorStyle == IndicatorStyle.Triangle) {
			mPath.reset();
			// The apex is at the slot's centre, and the base, twice the marker height wide, lies
			// on the line.
			mPath.moveTo(left + slot / 2, top);
			mPath.lineTo(left + slot / 2 + mFooterIndicatorHeight, footerY);
			mPath.lineTo(left + slot / 2 - mFooterIndicatorHeight, footerY);
			mPath.close();
			canvas.drawPath(mPath, mPaintFooterIndicator);
		} else if (mFooterIndicatorStyle == IndicatorStyle.Underline) {
			canvas.drawRect(left, top, left + slot, footerY, mPaintFooterIndicator);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = getCount();
		// With no pages, the touch is refused; otherwise returning true keeps the gesture coming
		// so that ACTION_UP arrives.
		if (count == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 点击哪个标题就切换到哪一页
			int item = (int) (event.getX() * count / getWidth());
			// The index scales x over the whole view width, e.g. x = 250 in a 300 px view with 3
			// pages gives 2; the range check drops touches outside the view.
			if (item >= 0 && item < count) {
				setCurrentItem(item);
			}
		}
		return true;
	}

	public void setViewPager(ViewPager view) {
		// Fails fast unless the adapter supplies titles, since onDraw asks mTitleProvider for
		// every page's title.
		if (!(view.getAdapter() instanceof TitleProvider)) {
			throw new IllegalStateException("ViewPager adapter must implement TitleProvider to be used with TitlePageIndicator.");
		}
		mViewPager = view;
		mTitleProvider = (TitleProvider) view.getAdapter();
		// The pager now notifies this view, which forwards scroll events to mListener and updates
		// mCurrentPage on selection.
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		// Setting mCurrentPage directly moves the marker at once, without waiting for
		// onPageSelected.
		mCurrentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void notifyDataSetChanged() {
		// Titles and page count are read at draw time, so a redraw is enough to show changes.
		invalidate();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
