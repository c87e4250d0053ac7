/*
 * ListView that wraps each row in a MenuRow so a horizontal swipe can show or hide a strip of menu
 * buttons on the row's right edge. setAdapter places a wrapping adapter between the list and the
 * caller's adapter and forwards its data change events; onTouchEvent detects the swipe and calls
 * showMenu on the row under the touch-down point. Each bind rebuilds the buttons from
 * mMenuCreator, and a button click hides the menu and reports the row position, the SwipeMenu and
 * the button index to mOnMenuItemClickListener.
 */
package com.prilalio.life365.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可侧滑的列表：向左滑动列表项，露出 SwipeMenuCreator 创建的菜单，点击菜单项回调
 * OnMenuItemClickListener；向右滑动收起。没有设置 SwipeMenuCreator 时不能侧滑。
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/**
	 * Minimum finger travel in pixels before a move counts as a swipe, taken from the system view
	 * configuration.
	 */
	private final int mTouchSlop;
	private float mDownX, mDownY;
	/**
	 * True from the first qualifying move until up or cancel; while it is true all events are
	 * consumed, so the list neither scrolls nor clicks.
	 */
	private boolean mSwiping;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		final BaseAdapter wrapper = new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A convertView given here is one of this wrapper's own rows, so the cast holds;
				// its first child is the caller's content view, handed back for reuse.
				MenuRow row = (MenuRow) convertView;
				View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
				// If the caller's adapter returns a different view than the one inside the
				// recycled row, a new row is built around it.
				if (row == null || row.getChildAt(0) != content) {
					row = new MenuRow(getContext(), content);
				}
				row.bind(position);
				return row;
			}
		};
		// The list observes only the wrapper, so forwarding keeps it refreshing when the caller
		// notifies its own adapter.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				wrapper.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				wrapper.notifyDataSetInvalidated();
			}
		});
		super.setAdapter(wrapper);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mSwiping = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				// A move counts as a swipe only when horizontal travel passes the slop and exceeds
				// vertical travel; e.g. dx -30 and dy 10 with a slop of 16 is a left swipe that
				// shows the menu, while dx +30 hides it.
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					// The row comes from the down point, so the swipe acts on the row first
					// touched; off the rows, pointToPosition gives -1, getChildAt returns null and
					// the instanceof check skips it.
					View row = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
					if (row instanceof MenuRow) {
						((MenuRow) row).showMenu(dx < 0);
					}
					mSwiping = true;
				}
				break;
		}
		// Once swiping, the gesture stays consumed through its up or cancel event, which also
		// resets the flag.
		if (mSwiping) {
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				mSwiping = false;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 列表项：原来的内容，右侧叠加菜单，菜单默认隐藏
	 */
	private class MenuRow extends FrameLayout {

		/**
		 * Menu strip laid over the right edge of the content and hidden until showMenu(true).
		 */
		private final LinearLayout mMenuView;
		private int mPosition;

		MenuRow(Context context, View content) {
			super(context);
			// The content becomes child 0; getView relies on that index to find it for reuse.
			addView(content);
			mMenuView = new LinearLayout(context);
			mMenuView.setVisibility(View.GONE);
			addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		}

		void bind(int position) {
			mPosition = position;
			// Clearing and hiding on each bind keeps a recycled row from showing the previous
			// position's menu.
			mMenuView.removeAllViews();
			mMenuView.setVisibility(View.GONE);
			if (mMenuCreator == null) {
				return;
			}
			final SwipeMenu menu = new SwipeMenu(getContext());
			// The creator fills a fresh SwipeMenu on each bind, and the click callback receives
			// that same object.
			mMenuCreator.create(menu);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView itemView = new TextView(getContext());
				itemView.setGravity(Gravity.CENTER);
				itemView.setBackground(item.getBackground());
				itemView.setText(item.getTitle());
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				itemView.setTextColor(item.getTitleColor());
				// index is copied into a final local for the listener; mPosition is read at click
				// time, so it reflects the row's latest bind.
				final int index = i;
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showMenu(false);
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(mPosition, menu, index);
						}
					}
				});
				mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
		}

		void showMenu(boolean show) {
			// Rows with no menu items never show the strip, so swiping them changes nothing.
			if (mMenuView.getChildCount() > 0) {
				mMenuView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}
	}
}
