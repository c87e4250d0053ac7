/*
 * Gives every screen a shared start-up sequence, a custom action bar and static session state.
 * onCreate creates the toast and progress dialog and restores the user, object and token from a
 * saved bundle. It then calls setContentView, initData, initViews and handleData in that order, so
 * data is loaded before views are set up. mCurUser, mCurObject and mUserObjList are static and
 * shared by all screens, and their setters ignore null so a missing value never clears them.
 */
package com.prilalio.life365.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.bean.MGObject;
import com.prilalio.life365.bean.User;
import com.prilalio.life365.ui.widget.MGProgressDialog;
import com.prilalio.life365.ui.widget.MyToast;
import com.prilalio.life365.utils.StringUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.util.List;

/**
 * 所有界面的基类。onCreate 中依次调用 setContentView()、initData()、initViews()、handleData()；
 * 当前用户、当前监护对象和 token 在界面重建时保存与恢复。标题栏按钮在布局中以 onClick 接到 onClick(View)。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected View actionBarView;

	protected RelativeLayout rl_actionbar_root;//第一层
	protected RelativeLayout rl_ab_title_bg_wrapper;//第二层
	protected TextView tv_ab_title;
	protected RelativeLayout rl_ab_right;
	protected ImageView iv_ab_right_btn_share;
	protected ImageView iv_ab_left_btn;
	protected ImageView iv_ab_right_btn;
	protected TextView tv_ab_right_btn;

	protected MyToast mToast;
	protected MGProgressDialog mProgressDialog;
	protected UMSocialService mUMController;
	/**
	 * These are static, so a change shows up on every screen at once. onSaveInstanceState saves
	 * the user and object but not the list.
	 */
	public static User mCurUser;
	public static MGObject mCurObject;
	public static List<MGObject> mUserObjList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInflater = getLayoutInflater();
		mToast = MyToast.getInstance(mContext);
		mProgressDialog = new MGProgressDialog(mContext);
		// Restoring runs before the subclass hooks, so initData already sees the recovered user,
		// object and token.
		getRestoredData(savedInstanceState);
		setContentView();
		initData(savedInstanceState);
		initViews();
		handleData();
	}

	private void getRestoredData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restoring assigns even null, unlike setCurUser and setCurObject, which skip null.
			mCurObject = (MGObject) savedInstanceState.getSerializable("curObj");
			mCurUser = (User) savedInstanceState.getSerializable("curUser");
			// A missing or empty saved token leaves the current ApiClient token as it is.
			if (!StringUtils.isEmpty(savedInstanceState.getString("token"))) {
				ApiClient.setToken(savedInstanceState.getString("token"));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("curObj", mCurObject);
		outState.putSerializable("curUser", mCurUser);
		// An empty token is not saved, which matches the restore step skipping empty values.
		if (!StringUtils.isEmpty(ApiClient.getToken())) {
			outState.putString("token", ApiClient.getToken());
		}
		super.onSaveInstanceState(outState);
	}

	public abstract void setContentView();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void initViews();

	protected abstract void handleData();

	/**
	 * @param whichStyle 1: 左按钮+标题；2: 左按钮+标题+右按钮
	 * @param leftBtnResId 左边按钮资源ID，-1 为布局默认
	 * @param rightBtnResId 右边按钮资源ID，-1 为布局默认
	 */
	protected void setupActionBar(String title, int whichStyle, int leftBtnResId, int rightBtnResId) {
		setupActionBar(title, whichStyle, leftBtnResId, rightBtnResId, -1, -1);
	}

	/**
	 * @param actionBarBgResId first layer bg resId
	 * @param titileBgResId second layer bg resId
	 */
	protected void setupActionBar(String title, int whichStyle, int leftBtnResId, int rightBtnResId,
			int actionBarBgResId, int titileBgResId) {
		// Without an action bar the method logs and returns, leaving every bar field null.
		final ActionBar actionBar = getActionBar();
		if (actionBar == null) {
			Log.e("actionBar", "actionBar is null");
			return;
		}
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// Inflated with no parent because setCustomView attaches it below with full-size layout
		// params.
		actionBarView = mInflater.inflate(R.layout.layout_actionbar_generic, null);
		rl_ab_title_bg_wrapper = (RelativeLayout) actionBarView.findViewById(R.id.rl_ab_title_bg_wrapper);
		rl_actionbar_root = (RelativeLayout) actionBarView.findViewById(R.id.rl_actionbar_root);
		tv_ab_title = (TextView) actionBarView.findViewById(R.id.tv_ab_title);
		iv_ab_left_btn = (ImageView) actionBarView.findViewById(R.id.iv_ab_left_btn);
		rl_ab_right = (RelativeLayout) actionBarView.findViewById(R.id.rl_ab_right);
		iv_ab_right_btn_share = (ImageView) actionBarView.findViewById(R.id.iv_ab_right_btn_share);
		iv_ab_right_btn = (ImageView) actionBarView.findViewById(R.id.iv_ab_right_btn);
		tv_ab_right_btn = (TextView) actionBarView.findViewById(R.id.tv_ab_right_btn);
		if (actionBarBgResId != -1) {
			rl_actionbar_root.setBackgroundResource(actionBarBgResId);
		}
		if (titileBgResId != -1) {
			rl_ab_title_bg_wrapper.setBackgroundResource(titileBgResId);
		}
		tv_ab_title.setText(title);
		// A value of -1 keeps the layout's default image. The left button is shown in every style.
		if (leftBtnResId != -1) {
			iv_ab_left_btn.setImageResource(leftBtnResId);
		}
		iv_ab_left_btn.setVisibility(View.VISIBLE);
		// Style 2 shows the right button. Any other value hides it with INVISIBLE, which still
		// keeps its space in the layout.
		if (whichStyle == 2) {
			if (rightBtnResId != -1) {
				iv_ab_right_btn.setImageResource(rightBtnResId);
			}
			iv_ab_right_btn.setVisibility(View.VISIBLE);
		} else {
			iv_ab_right_btn.setVisibility(View.INVISIBLE);
		}
		tv_ab_title.setClickable(false);
		actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 标题显示在自定义标题栏上
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// tv_ab_title is null until setupActionBar runs, so earlier calls change only the window
		// title.
		if (tv_ab_title != null) {
			tv_ab_title.setText(title);
		}
	}

	protected void initUmeng() {
		mUMController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	/**
	 * 设置分享内容
	 *
	 * @param isScreenShot 分享截图时只带简短文字，否则带上链接
	 */
	protected void setUMShareConfig(boolean isScreenShot, String title, String content, UMImage image,
			String targetUrl, String weiboText) {
		// Creates the share service on first use, so initUmeng does not have to be called
		// beforehand.
		if (mUMController == null) {
			initUmeng();
		}
		// Uses content for screenshot shares and weiboText otherwise; title and targetUrl are
		// passed through as given.
		mUMController.setShareContent(title, isScreenShot ? content : weiboText, targetUrl);
		mUMController.setShareMedia(image);
	}

	protected void setCurUser(User curUser) {
		if (curUser != null) {
			mCurUser = curUser;
		}
	}

	protected void setCurObject(MGObject curObj) {
		if (curObj != null) {
			mCurObject = curObj;
		}
	}

	protected void setUserObjList(List<MGObject> userObjList) {
		if (userObjList != null) {
			mUserObjList = userObjList;
		}
	}
}
