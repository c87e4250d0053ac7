/*
 * Caches the child views of one list row so each id is searched only once per row. get either
 * inflates a new row and tags it with its holder, or returns the holder stored in a recycled
 * convertView's tag; the setters find views through getView and return the holder so calls can be
 * chained.
 */
package com.prilalio.life365.ui.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 列表项的视图缓存，按ID查找一次后重复使用
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag links the row back to this holder, and get reads it when the row is recycled.
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// A recycled convertView has to come from this class with the same layoutId; the layout is
		// not compared here.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			// Lookup happens on first use, and the result is cached per id for as long as the row
			// lives.
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// Unchecked cast: the caller's target type must match the actual view, or a
		// ClassCastException follows at the assignment.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	public ViewHolder setText(int viewId, int textId) {
		((TextView) getView(viewId)).setText(textId);
		return this;
	}

	public ViewHolder setTextColor(int viewId, int color) {
		((TextView) getView(viewId)).setTextColor(color);
		return this;
	}

	public ViewHolder setVisibility(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		((ImageView) getView(viewId)).setImageResource(resId);
		return this;
	}

	public ViewHolder setBackground(int viewId, int drawableId) {
		getView(viewId).setBackgroundResource(drawableId);
		return this;
	}

	/**
	 * 卡片式列表的背景：第一项用上圆角，最后一项（只有一项时也是）用下圆角，其余用中间背景
	 */
	public <T> ViewHolder setBackground(int viewId, List<T> list, T item, int topId, int middleId, int bottomId) {
		// position comes from indexOf, the first match by equals. With 3 items, index 0 gets
		// topId, 1 gets middleId and 2 gets bottomId; a one-item list gets bottomId, and an item
		// missing from the list gives -1 and falls to middleId.
		int position = list.indexOf(item);
		if (list.size() == 1 || position == list.size() - 1) {
			return setBackground(viewId, bottomId);
		}
		return setBackground(viewId, position == 0 ? topId : middleId);
	}

	public ViewHolder setPadding(int viewId, int left, int top, int right, int bottom) {
		getView(viewId).setPadding(left, top, right, bottom);
		return this;
	}

	public ViewHolder setTag(int viewId, Object tag) {
		getView(viewId).setTag(tag);
		return this;
	}

	public ViewHolder setOnClickListner(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}
}
