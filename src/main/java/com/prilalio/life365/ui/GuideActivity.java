/*
 * Shows a three-page swipe guide and, from a button on the last page, decides where to go next
 * using two flags read from saved state or from the launching intent. When auto-login succeeded it
 * starts MainActivity in a fresh task, passing the user's name as telNum. Otherwise, unless opened
 * from the about screen, it asks the user to register and opens RegisterActivity once they
 * confirm. MyPagerAdapter serves the pre-inflated pages from a fixed list, and
 * MyOnPageChangeListener records the selected page.
 */
package com.prilalio.life365.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.prilalio.life365.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
	private ViewPager vPager;
	private ArrayList<View> viewList;
	private Button btn_startty;
	/**
	 * Both flags survive recreation through onSaveInstanceState, and initData reads the bundle
	 * first, so restored state wins over the intent.
	 */
	private boolean isFromAbout = false;
	private boolean isAutoLoginSuccess = false;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			isFromAbout = savedInstanceState.getBoolean("isFromAbout");
			isAutoLoginSuccess = savedInstanceState.getBoolean("isAutoLoginSuccess");
		}else {
			isFromAbout = getIntent().getBooleanExtra("isFromAbout", false);
			isAutoLoginSuccess = getIntent().getBooleanExtra("isAutoLoginSuccess", false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isFromAbout", isFromAbout);
		outState.putBoolean("isAutoLoginSuccess", isAutoLoginSuccess);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		vPager = (ViewPager) findViewById(R.id.guide_vPager);

		viewList = new ArrayList<View>();
		View guideView1 = mInflater.inflate(R.layout.guide_view_01, null);
		View guideView2 = mInflater.inflate(R.layout.guide_view_02, null);
		View guideView5 = mInflater.inflate(R.layout.guide_view_05, null);

		// The start button sits only on the third page, so goNextPage can be reached only after
		// swiping to the end.
		btn_startty = (Button) guideView5.findViewById(R.id.btn_startty);
		btn_startty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goNextPage();
			}

		});

		viewList.add(guideView1);
		viewList.add(guideView2);
		viewList.add(guideView5);

		vPager.setAdapter(new MyPagerAdapter(viewList));
		vPager.setCurrentItem(0);
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void goNextPage() {
		final Intent intent = new Intent();
		// With isFromAbout true and auto-login false neither branch runs, and only the transition
		// animation is applied.
		if (isAutoLoginSuccess) {
			intent.setClass(mContext, MainActivity.class);
			// NEW_TASK together with CLEAR_TASK removes this guide and every activity below it
			// from the back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("telNum", mCurUser.getUserName());
			startActivity(intent);
			finish();
		} else if (!isFromAbout) {
			Dialog dialog = new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("首次登陆请先注册！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// The same intent object is reused and pointed at RegisterActivity
							// only when the user confirms the dialog.
							intent.setClass(mContext, RegisterActivity.class);
							startActivity(intent);
							finish();
						}
					})
					.create();
			dialog.show();
		}
		overridePendingTransition(R.anim.slide_in_right, R.anim.remain);
	}

	@Override
	public void handleData() {
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private int pos = 0;
		/**
		 * Computed at construction, after initViews has filled the list, so it is 2 for the three
		 * pages.
		 */
		private int maxPos = viewList.size() - 1;
		private int currentPageScrollStatus;

		public MyOnPageChangeListener() {
			super();
		}

		@Override
		public void onPageScrollStateChanged(int status) {
			currentPageScrollStatus = status;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (pos == maxPos) {
			}
		}

		@Override
		public void onPageSelected(int position) {
			setCurrentPos(position);
		}

		public void setMaxPage(int pos) {
			this.maxPos = pos;
		}

		public void setCurrentPos(int pos) {
			this.pos = pos;
		}
	}

	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			// Each page is added at index 0 and the view itself is returned as the key, which is
			// why isViewFromObject can compare by identity.
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			return container == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; pages come back from the list when the adapter is rebuilt.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_ab_left_btn:
				finish();
				break;
		}
	}

}
