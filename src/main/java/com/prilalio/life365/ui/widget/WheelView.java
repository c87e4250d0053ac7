/*
 * Draws five rows of adapter text centred on mCurrentItem and turns vertical drags into whole-row
 * steps. Every change of the current item goes through setCurrentItem, which clamps or wraps the
 * index, notifies the listeners with the old and new index and redraws. Text size and item height
 * are set in density-independent units in the constructor, and nothing is drawn or selected until
 * setAdapter has been called.
 */
package com.prilalio.life365.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动切换当前项，当前项在中间高亮显示，后面跟着单位文字。
 * 当前项改变时通知 OnWheelChangedListener；cyclic 时首尾相接。
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private String mLabel;
	private boolean isCyclic;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * A 36 dp row height in pixels; drag distance is divided by it to count steps.
	 */
	private final int mItemHeight;
	private float mLastY;

	public WheelView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		mPaint.setTextSize(18 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mItemHeight = (int) (36 * density);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// Keeps the current index inside a smaller new adapter without notifying listeners; an
		// empty adapter leaves it at 0.
		if (mCurrentItem >= adapter.getItemsCount()) {
			mCurrentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		invalidate();
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		// Cyclic mode wraps with a non-negative modulo, so with 12 items -1 becomes 11 and 13
		// becomes 1; otherwise the index is clamped to 0..count-1.
		index = isCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			// Listeners are iterated over a copy, so a callback can add listeners without
			// disturbing this loop.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void setLabel(String label) {
		mLabel = label;
	}

	public void setCyclic(boolean cyclic) {
		isCyclic = cyclic;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width allows the longest item plus two characters, each estimated as one text size wide;
		// 4 characters are assumed before an adapter is set.
		int chars = (mAdapter == null ? 4 : mAdapter.getMaximumLength()) + 2;
		setMeasuredDimension(resolveSize((int) (chars * mPaint.getTextSize()), widthMeasureSpec),
				resolveSize(VISIBLE_ITEMS * mItemHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getItemsCount();
		float centerY = getHeight() / 2f;
		// offset runs from -2 to 2, and offset 0 is the current item drawn at the centre.
		for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
			int index = mCurrentItem + offset;
			if (isCyclic && count > 0) {
				index = ((index % count) + count) % count;
			}
			String text = mAdapter.getItem(index);
			// Non-cyclic wheels get null past either end, which leaves those slots blank.
			if (text == null) {
				continue;
			}
			if (offset == 0 && mLabel != null) {
				text += mLabel;
			}
			mPaint.setColor(offset == 0 ? 0xff333333 : 0xff999999);
			// Adding a third of the text size to the baseline moves the glyphs down toward the
			// centre of their row.
			canvas.drawText(text, getWidth() / 2f, centerY + offset * mItemHeight + mPaint.getTextSize() / 3, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = event.getY();
				// Keeps parents such as scroll views from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				// Counts whole rows dragged since mLastY, upward being positive; with 72 px rows,
				// a 150 px upward drag gives 2 steps and mLastY moves by 144 px, keeping the 6 px
				// remainder for the next move.
				int steps = (int) ((mLastY - event.getY()) / mItemHeight);
				if (steps != 0) {
					mLastY -= steps * mItemHeight;
					setCurrentItem(mCurrentItem + steps);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}
}
