/*
 * Implements a base fragment whose subclasses get a fixed startup order, a shared current user,
 * object and object list, and a custom action bar. onCreate captures the host activity as context
 * and inflater, restores the shared values and the API token from saved state, and creates the
 * toast. onActivityCreated then calls the subclass hooks initData, initViews and handleData in
 * that order. The user, object and list live in static fields, so every fragment reads and writes
 * the same values. The setupActionBar overloads inflate one generic layout and show or hide its
 * buttons by a style number.
 */
package com.prilalio.life365.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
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

import java.util.List;

import org.simple.eventbus.Subcriber;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Holds the host activity; both setupActionBar overloads cast it to Activity, so they assume
	 * onCreate has already run.
	 */
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected View actionBarView;

	protected RelativeLayout rl_actionbar_root;//第一层
	protected RelativeLayout rl_ab_title_bg_wrapper;//第二层
	protected TextView tv_ab_title;
	protected RelativeLayout rl_ab_right;
	/**
	 * The right share icon, right-button wrapper, right text button and the two background layers
	 * are looked up only by the six-argument setupActionBar overload; the four-argument overload
	 * leaves them untouched.
	 */
	protected ImageView iv_ab_right_btn_share;
	protected ImageView iv_ab_left_btn;
	protected ImageView iv_ab_right_btn;
	protected TextView tv_ab_right_btn;

	protected MyToast mToast;
	protected MGProgressDialog mProgressDialog;
	/**
	 * Static, so a value set by any fragment is what every other fragment sees; it is written to
	 * and read back from saved instance state.
	 */
	public static User mCurUser;
	public static MGObject mCurObject;
	/**
	 * Only replaced through setUserObjList, which ignores null, and never saved to instance state.
	 */
	public static List<MGObject> mUserObjList;
 	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is attached in onCreate, so getActivity returns the host activity here.
		mInflater = getActivity().getLayoutInflater();
		mContext = getActivity();
		mProgressDialog = new MGProgressDialog(mContext);
		// Restoring here runs before onActivityCreated, so subclass initData already sees the
		// restored user, object and token.
		getRestoredData(savedInstanceState);
		_init();
	}

	private void getRestoredData(Bundle savedInstanceState) {
		// A null bundle means a fresh start, and the static values are left as they are.
		if(savedInstanceState!=null){
			mCurObject = (MGObject)savedInstanceState.getSerializable("curObj");
			mCurUser = (User)savedInstanceState.getSerializable("curUser");
			mCurObject = (MGObject)savedInstanceState.getSerializable("curObj");
			mCurUser = (User)savedInstanceState.getSerializable("curUser");
			// An empty or missing token is skipped, so a token already held by ApiClient is not
			// cleared.
			if(!StringUtils.isEmpty(savedInstanceState.getString("token"))){
				ApiClient.setToken(savedInstanceState.getString("token"));
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Both static values are saved with this fragment's state even when they are null.
		outState.putSerializable("curObj", mCurObject);
		outState.putSerializable("curUser", mCurUser);
		// Saved only when non-empty, matching the check made on restore.
		if(!StringUtils.isEmpty(ApiClient.getToken())){
			outState.putString("token",  ApiClient.getToken());
		}
		super.onSaveInstanceState(outState);
	}

	private void _init() {
		mToast =MyToast.getInstance(mContext);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Data is prepared first so initViews can use it, and handleData runs last once the views
		// exist.
		initData(savedInstanceState);
		initViews();
		handleData();
	}
	
	protected abstract void initData(Bundle savedInstanceState);
	
	protected abstract void initViews();
	
	protected abstract void handleData();

	/**
	 * @param leftBtnResId
	 *            左边按钮资源ID
	 * @param rightBtnResId
	 *            右边按钮的ID
	 * @param whichStyle 不同样式标识
	 */
	protected void setupActionBar(int titileResId , int whichStyle,int leftBtnResId,int  rightBtnResId) {
		// Resolves the title resource to a string and delegates to the String overload.
		String title = getString(titileResId) ;
		setupActionBar(title, whichStyle, leftBtnResId, rightBtnResId);
	}
	
	/**
	 * @param leftBtnResId
	 *            左边按钮资源ID
	 * @param rightBtnResId
	 *            右边按钮的ID
	 * @param whichStyle 不同样式标识
	 */
	protected void setupActionBar(String title , int whichStyle,int leftBtnResId,int  rightBtnResId) {
		// Nothing is drawn when the activity has no action bar; unlike the six-argument overload,
		// this case is not logged.
		final ActionBar  actionBar = ((Activity)mContext).getActionBar();
		if (actionBar != null)  {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			// Falls back to the activity's inflater when mInflater has not been set yet.
			if(mInflater==null){
				mInflater = ((Activity)mContext).getLayoutInflater();
			}
			// A new view is inflated on each call, so the view fields below always point at the
			// bar most recently set.
			actionBarView = mInflater.inflate(R.layout.layout_actionbar_generic,null);
			tv_ab_title = (TextView) actionBarView.findViewById(R.id.tv_ab_title);
			iv_ab_left_btn = (ImageView) actionBarView.findViewById(R.id.iv_ab_left_btn);
			iv_ab_right_btn = (ImageView) actionBarView.findViewById(R.id.iv_ab_right_btn);
			if(tv_ab_title!=null){
				tv_ab_title.setText(title);
			}
			// Passing -1 as a button id keeps the image from the layout, so style 1 with
			// leftBtnResId -1 still shows the left button with its layout image and hides the
			// right one.
			switch (whichStyle) {
				case 1://title bar : left button + title，centered
					if(leftBtnResId!=-1){
						iv_ab_left_btn.setImageResource(leftBtnResId);
					}
					iv_ab_left_btn.setVisibility(View.VISIBLE);
					iv_ab_right_btn.setVisibility(View.INVISIBLE);
					tv_ab_title.setClickable(false);
					break;
				case 2://title bar : left button + title , right button
					if(rightBtnResId!=-1){
						iv_ab_right_btn.setImageResource(rightBtnResId);
					}
					iv_ab_right_btn.setVisibility(View.VISIBLE);
					if(leftBtnResId!=-1){
						iv_ab_left_btn.setImageResource(leftBtnResId);
					}
					iv_ab_left_btn.setVisibility(View.VISIBLE);
					 
					tv_ab_title.setClickable(false);
					break;
				// Unlike style 2, a button is made visible only when its id is not -1; otherwise
				// it keeps the visibility the layout gives it.
				case 3://title bar : left button + title , right button
					if(leftBtnResId!=-1){
						iv_ab_left_btn.setImageResource(leftBtnResId);
						iv_ab_left_btn.setVisibility(View.VISIBLE);
					}
					if(rightBtnResId!=-1){
						iv_ab_right_btn.setImageResource(rightBtnResId);
						iv_ab_right_btn.setVisibility(View.VISIBLE);
					}
					tv_ab_title.setClickable(false);
					break;
				// Adds a down arrow to the right of the title and makes the title clickable so it
				// can act as a drop-down trigger.
				case 4://title bar : left button + title(drop down box) , right button
					if(leftBtnResId!=-1){
						iv_ab_left_btn.setImageResource(leftBtnResId);
						iv_ab_left_btn.setVisibility(View.VISIBLE);
					}
					if(rightBtnResId!=-1){
						iv_ab_right_btn.setImageResource(rightBtnResId);
						iv_ab_right_btn.setVisibility(View.VISIBLE);
					}
					tv_ab_title.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.titlebar_arrow_down), null);
					tv_ab_title.setClickable(true);
					break;
				// Any other style number only sets the title and leaves the buttons as the layout
				// defines them.
				default:
					break;
				}
			// MATCH_PARENT in both directions makes the custom view fill the whole action bar
			// area.
			actionBar.setCustomView(actionBarView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
		}
	}
	
	
	/**
	 * @param leftBtnResId
	 *            左边按钮资源ID
	 * @param rightBtnResId
	 *            右边按钮的ID
	 * @param whichStyle 不同样式标识
	 */
	protected void setupActionBar(int titleId , int whichStyle,int leftBtnResId,int  rightBtnResId,int actionBarBgResId,int titileBgResId) {
		// getText(...).toString() drops any styling in the resource and passes plain text on.
		String title = getText(titleId).toString();
		setupActionBar(title, whichStyle, leftBtnResId, rightBtnResId, actionBarBgResId, titileBgResId);
	}
	
	/**
	 * @param leftBtnResId
	 *            左边按钮资源ID
	 * @param rightBtnResId
	 *            右边按钮的ID
	 * @param whichStyle 不同样式标识:5-- 有两个右按钮
	 * @param actionBarBgResId first layer bg resId
	 * @param titileBgResId second layer bg resId
	 */
	protected void setupActionBar(String title, int whichStyle,int leftBtnResId,int  rightBtnResId,int actionBarBgResId,int titileBgResId) {
		final ActionBar  actionBar = ((Activity)mContext).getActionBar();
		if (actionBar != null){
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			if(mInflater==null){
				mInflater = ((Activity)mContext).getLayoutInflater();
			}
			actionBarView = mInflater.inflate(R.layout.layout_actionbar_generic,null);
			rl_ab_title_bg_wrapper = (RelativeLayout)actionBarView.findViewById(R.id.rl_ab_title_bg_wrapper);
			rl_actionbar_root = (RelativeLayout)actionBarView.findViewById(R.id.rl_actionbar_root);
			tv_ab_title = (TextView) actionBarView.findViewById(R.id.tv_ab_title);
			iv_ab_left_btn = (ImageView) actionBarView.findViewById(R.id.iv_ab_left_btn);
			rl_ab_right = (RelativeLayout)actionBarView.findViewById(R.id.rl_ab_right);
			iv_ab_right_btn_share = (ImageView)actionBarView.findViewById(R.id.iv_ab_right_btn_share);
			iv_ab_right_btn = (ImageView) actionBarView.findViewById(R.id.iv_ab_right_btn);
			tv_ab_right_btn = (TextView)actionBarView.findViewById( R.id.tv_ab_right_btn);
			// -1 keeps the layout's background for the outer layer; the check below does the same
			// for the title layer.
			if(actionBarBgResId!=-1){
				rl_actionbar_root.setBackgroundResource(actionBarBgResId);
			}
			if(titileBgResId!=-1){
				rl_ab_title_bg_wrapper.setBackgroundResource(titileBgResId);
			}
			if(tv_ab_title!=null){
				tv_ab_title.setText(title);
			}
			// Styles 1 to 4 behave as in the four-argument overload; style 5 also shows the share
			// icon.
			switch (whichStyle) {
				case 1://title bar : left button + title，centered
					if(leftBtnResId!=-1){
						iv_ab_left_btn.setImageResource(leftBtnResId);
					}
					iv_ab_left_btn.setVisibility(View.VISIBLE);
					iv_ab_right_btn.setVisibility(View.INVISIBLE);
					tv_ab_title.setClickable(false);
					break;
				case 2://title bar : left button + title , right button
					if(rightBtnResId!=-1){
						iv_ab_right_btn.setImageResource(rightBtnResId);
					}
					iv_ab_right_btn.setVisibility(View.VISIBLE);
					if(leftBtnResId!=-1){
						iv_ab_left_btn.setImageResource(leftBtnResId);
					}
					iv_ab_left_btn.setVisibility(View.VISIBLE);
					 
					tv_ab_title.setClickable(false);
					break;
				case 3://title bar : left button + title , right button
					if(leftBtnResId!=-1){
						iv_ab_left_btn.setImageResource(leftBtnResId);
						iv_ab_left_btn.setVisibility(View.VISIBLE);
					}
					if(rightBtnResId!=-1){
						iv_ab_right_btn.setImageResource(rightBtnResId);
						iv_ab_right_btn.setVisibility(View.VISIBLE);
					}
					tv_ab_title.setClickable(false);
					break;
				case 4://title bar : left button + title(drop down list) , right button
					if(leftBtnResId!=-1){
						iv_ab_left_btn.setImageResource(leftBtnResId);
						iv_ab_left_btn.setVisibility(View.VISIBLE);
					}
					if(rightBtnResId!=-1){
						iv_ab_right_btn.setImageResource(rightBtnResId);
						iv_ab_right_btn.setVisibility(View.VISIBLE);
					}
					tv_ab_title.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.titlebar_arrow_down), null);
					tv_ab_title.setClickable(true);
					break;
				case 5://title bar : left button + title(drop down list) , right button + share button
					if(leftBtnResId!=-1){
						iv_ab_left_btn.setImageResource(leftBtnResId);
						iv_ab_left_btn.setVisibility(View.VISIBLE);
					}
					if(rightBtnResId!=-1){
						iv_ab_right_btn.setImageResource(rightBtnResId);
						iv_ab_right_btn.setVisibility(View.VISIBLE);
					}
					tv_ab_title.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.titlebar_arrow_down), null);
					tv_ab_title.setClickable(true);
					// The share icon is made visible only in this style and is never hidden here,
					// so its default comes from the layout.
					iv_ab_right_btn_share.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			actionBar.setCustomView(actionBarView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
		} else {
			// Reached only when the activity has no action bar, for example under a theme without
			// one.
			Log.e("actionBar", "actionBar is null");
		}
	}

	protected User getCurUser(){
		return mCurUser;
	}

	@Subcriber
	protected void setCurUser(User curUser){
		if (curUser!=null){
			mCurUser = curUser;
		}
	}

	protected MGObject getCurObject(){
		return mCurObject;
	}

	@Subcriber
	protected void setCurObject(MGObject curObj){
		if (curObj!=null){
			mCurObject = curObj;
		}
	}

	protected List<MGObject> getUserObjList(){
		return mUserObjList;
	}

	/**
	 * Not annotated, so it is reached only by direct calls; null is ignored.
	 */
	protected void setUserObjList(List<MGObject> userObjList){
		if (userObjList!=null){
			mUserObjList = userObjList;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
