/*
 * Shows a web page in a WebView inside a pull-to-refresh layout, with an overflow popup for
 * sharing, copying the link and opening it in an external browser. The URL, title and flags come
 * from the saved-instance Bundle when one exists, otherwise from the launch Intent, and
 * onSaveInstanceState writes them back under the same keys. initData must set mURL and mTitle
 * before initViews and handleData use them, and handleData needs the mWebView that initViews
 * creates. Each load shows mProgressDialog, and the inner WebViewClient hides it and stops the
 * refresh spinner when a page finishes. Links are routed too: mail and map links go to other apps,
 * phone links go through a confirmation dialog, and all other links stay in this WebView.
 */
package com.prilalio.life365.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.prilalio.life365.R;
import com.prilalio.life365.ui.widget.SimpleDialogBuilder;
import com.prilalio.life365.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.umeng.socialize.media.UMImage;

/**
 * @Description: 使用WebView加载URL的处理Activity类 
 */
public class WebActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Name reported to analytics as page start in onResume and page end in onPause; both calls use
     * this one field, so each start has a matching end.
     */
    private final String mPageName = "WebViewPage";

    private WebView mWebView;

    private SwipeRefreshLayout swipeLayout;

    /**
     * 用于WebView显示网页的URL
     */
    private String mURL;

    /**
     * 主标题
     */
    private String mTitle;

    /**
     * 是否可以分享的标识
     */
    private boolean ifCanShare = false;

    /**
     * 是否是资讯模块的调用
     */
    private boolean isNews = false;

    /**
     * 启动WebActivity的来源标识
     */
    private int mFromFlag = -1;

    private ClipboardManager mClipboardManager;

    private PopupWindow mOverflowPopWindow;

    @SuppressWarnings("deprecation")
    @Override
    public void setContentView() {

        setContentView(R.layout.activity_webview);
    }

    /**
     * 初始化数据
     */
    @SuppressWarnings("deprecation")
    @Override
    public void initData(Bundle savedInstanceState) {

        // Saved state takes precedence over the Intent, so a recreated activity keeps its values.
        // The keys must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mURL = savedInstanceState.getString("url");
            mTitle = savedInstanceState.getString("title");
            ifCanShare = savedInstanceState.getBoolean("ifCanShare", false);
            mFromFlag = savedInstanceState.getInt("fromFlag", -1);
            isNews = savedInstanceState.getBoolean("isNews", false);
        } else {
            Intent intent = getIntent();
            mURL = intent.getStringExtra("url");
            mTitle = intent.getStringExtra("title");
            ifCanShare = intent.getBooleanExtra("ifCanShare", false);
            mFromFlag = intent.getIntExtra("fromFlag", -1);
            isNews = intent.getBooleanExtra("isNews", false);
        }

        if (StringUtils.isEmpty(mTitle)) {
            mTitle = getText(R.string.title_news_default).toString();
        }

        if (!StringUtils.isEmpty(mURL) && !mURL.contains("http://") && !mURL.contains("https://")) {
            mURL = "http://" + mURL;
        }

        // The share texts are built after the title default and the scheme prefix have been
        // applied, so they carry the final title and URL.
        String targetUrl = mURL;

        String title = "亲觅 - " + mTitle; // 应用名称-资讯标题

        String msgContext = mTitle + ", 来自@亲觅";
        String weiboShareText = msgContext + " : " + targetUrl + "， 来自@亲觅App";

        // 设置分享的图片
        UMImage shareImg = new UMImage(mContext, R.mipmap.ic_launcher);

        // Passes the share title, message, launcher icon image, link and Weibo text to the base
        // class; the overflow share item later opens sharing through mUMController.
        setUMShareConfig(false, title, msgContext, shareImg, targetUrl, weiboShareText);

        // Used only by the copy-link item in onClick.
        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    /**
     * 保存Activity上下文信息
     * 
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The keys and defaults here must match those read back in initData, or a recreated
        // activity loses the value.
        outState.putString("url", mURL);
        outState.putString("title", mTitle);
        outState.putBoolean("ifCanShare", ifCanShare);
        outState.putInt("fromFlag", mFromFlag);
        outState.putBoolean("isNews", isNews);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化界面
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {

        // onClick handles iv_ab_left_btn by going back and iv_ab_right_btn by opening the overflow
        // popup.
        super.setupActionBar(mTitle, 2, R.mipmap.ic_actionbar_back, R.mipmap.ic_actionbar_more,
                -1, -1);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_orange_light);

        mWebView = (WebView) findViewById(R.id.webView);

        // 为WebView注册友盟统计的JS接口
        new MobclickAgentJSInterface(this, mWebView, new WebChromeClient());

        // JavaScript is on so page scripts run, including calls into the analytics JS interface
        // registered above.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Sends link navigation through SampleWebViewClient, which keeps ordinary links in this
        // view and clears the loading indicators when a page finishes.
        mWebView.setWebViewClient(new SampleWebViewClient());

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // 以概览模式加载页面
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // 支持缩放
        mWebView.getSettings().setSupportZoom(true);
        // 使用内嵌的缩放器
        mWebView.getSettings().setBuiltInZoomControls(true);
        // 隐藏默认的缩放按钮
        mWebView.getSettings().setDisplayZoomControls(false);
        // 让HTML里的viewport meta标签生效
        mWebView.getSettings().setUseWideViewPort(true);

        // 初始化overflow popupwindow
        View moreFuncView = mInflater.inflate(R.layout.layout_overflow_popview_plus, null);
        // The popup wraps its content. onClick handles its share, copy-link and open-in-browser
        // items, and each item dismisses the popup after acting.
        mOverflowPopWindow = new PopupWindow(moreFuncView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mOverflowPopWindow.setFocusable(true);
        mOverflowPopWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets a tap outside the popup close
        // it.
        mOverflowPopWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {

        // Uses the same progress dialog as the first load. onPageFinished clears both the dialog
        // and the swipe spinner.
        mProgressDialog.setMessage(R.string.load_data_waiting).show();
        mWebView.reload();
    }

    /**
     * 处理数据
     */
    @Override
    public void handleData() {

        // A null or empty URL shows an error toast and closes the activity with the same exit
        // animation used by back, so no blank page is left on screen.
        if (!StringUtils.isEmpty(mURL)) {
            Log.d("url", mURL);
            mProgressDialog.setMessage(R.string.load_data_waiting).show();
            mWebView.loadUrl(mURL);
        } else {
            mToast.toastMsg(R.string.url_link_error);
            finish();
            overridePendingTransition(R.anim.push_remain, R.anim.push_right_acc);
        }
    }

    @SuppressWarnings("deprecation")
    private void exitOrGoBack() {

        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.push_remain, R.anim.push_right_acc);
        }
    }

    @Override
    public void onBackPressed() {

        exitOrGoBack();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_ab_left_btn:
            exitOrGoBack();
            break;
            case R.id.iv_ab_right_btn:
            // Anchors the popup just below the tapped action bar button.
            mOverflowPopWindow.showAsDropDown(v, 0, 0);
            break;
            case R.id.ll_overflow_share:
            mUMController.openShare((Activity) mContext, false);
            mOverflowPopWindow.dismiss();
            break;
            case R.id.ll_overflow_copy_link:
            // Copies mURL, which is the launch URL after the scheme prefix and not the page
            // reached later by in-page navigation.
            mClipboardManager.setText(mURL);
            mToast.toastMsg(R.string.link_copied);
            mOverflowPopWindow.dismiss();
            break;
            case R.id.ll_overflow_open_with_browser:
            // Like copy-link, this opens the launch URL rather than the page currently shown.
            openBrowser(mURL);
            mOverflowPopWindow.dismiss();
            break;
            default:
            break;
        }
    }
    
    /**
     * 打开浏览器
     * 
     * @param url
     */
    private void openBrowser(String url) {

        // ACTION_VIEW lets the system pick an app that handles the URL's scheme.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    
    @Override
    protected void onPause() {

        super.onPause();
        // Analytics page end is reported before the activity pause, the mirror of the start order
        // in onResume.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    private class SampleWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            // Returning true for every URL means the WebView never navigates on its own. The
            // non-special branch loads the URL explicitly into the same view.
            if (url.startsWith("mailto:") || url.startsWith("geo:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("tel:")) {
                // substring(4) strips the "tel:" prefix so the dialog shows only the number; for
                // example, "tel:12345" shows as "12345".
                new SimpleDialogBuilder(mContext).setMessage(String.format(getText(R.string.dialog_call_warning_msg).toString(), url.substring(4)))
                        .setPositiveButton(R.string.dialog_call_btn_call, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // ACTION_CALL dials without a further prompt, so this dialog is
                                // the only confirmation the user sees.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // The spinner runs only when the user pulled to refresh. The progress dialog is
            // dismissed whenever any page finishes loading.
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }

            mProgressDialog.dismiss();
        }
    }
}
