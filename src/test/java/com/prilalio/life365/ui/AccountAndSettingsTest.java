/*
 * Walks the account and settings screens as a user would. Each test starts an activity, types into
 * and clicks views by id, and follows the activity that each action starts. It then checks toasts,
 * dialogs, preferences, and what the test server or static state holds afterwards. The current
 * user and wearer in BaseActivity and the ApiClient token carry over between screens within a
 * test. The last test checks that they are rebuilt from saved state when the activity is
 * recreated.
 */
package com.prilalio.life365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.prilalio.life365.AppTestCase;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.ui.widget.MGProgressDialog;
import com.prilalio.life365.ui.widget.SwitchButton;
import com.prilalio.life365.utils.LoadPref;
import com.testin.agent.TestinAgent;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Passwords, logout, settings, about with the update check, web pages and feedback.
 */
public class AccountAndSettingsTest extends AppTestCase {

    @Test
    public void aForgottenPasswordIsResetBySmsAndTheUserLoggedInWithIt() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.tv_btn_forgot_pwd);
        SetNewPwdActivity reset = next(SetNewPwdActivity.class);
        type(reset, R.id.et_tel_num, "13800138000");
        click(reset, R.id.rl_btn_get_verify_code);
        assertEquals("验证码已发送至13800138000", ShadowToast.getTextOfLatestToast());
        // Right after a code is sent, the code button must be disabled.
        assertFalse(reset.findViewById(R.id.rl_btn_get_verify_code).isEnabled());
        type(reset, R.id.et_verify_code, lastSentCode());
        type(reset, R.id.et_pwd, "newpass");
        // The confirmation is one letter short, so the mismatch is reported by toast and the
        // screen stays open.
        type(reset, R.id.et_pwd_again, "newpas");
        click(reset, R.id.tv_btn_confirmation);
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_pwd_again, "newpass");
        click(reset, R.id.tv_btn_confirmation);
        assertTrue(reset.isFinishing());
        next(MainActivity.class);
        // After the reset, the current user holds the new password, which shows the app logged in
        // with what was typed.
        assertEquals("newpass", BaseActivity.mCurUser.getUserPwdPlain());
    }

    @Test
    public void aChangedPasswordSendsTheUserBackToLogin() throws Exception {
        SettingsActivity settings = loggedIn(SettingsActivity.class);
        click(settings, R.id.rl_settings_set_pwd);
        SetPwdActivity setPwd = next(SetPwdActivity.class);
        type(setPwd, R.id.et_old_pwd, "111111");
        // Only the old password is filled in here. A wrong one is refused before the empty new
        // fields matter.
        click(setPwd, R.id.tv_btn_confirmation);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        type(setPwd, R.id.et_old_pwd, "123456");
        type(setPwd, R.id.et_new_pwd, "654321");
        type(setPwd, R.id.et_new_pwd_again, "654321");
        // The progress dialog must already be showing while the request is pending; only after
        // that does idle() let the reply arrive.
        setPwd.findViewById(R.id.tv_btn_confirmation).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MGProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        idle();
        // Confirming the success dialog sends the user to login and records that the last exit was
        // a logout.
        click(ShadowDialog.getLatestDialog(), R.id.tv_btn_positive);
        next(LoginActivity.class);
        assertTrue(LoadPref.getInstance().isLastFromLogout());
        // A fresh login with the new password reaches the main screen, which shows the change
        // reached the server.
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.actv_tel_num, "13800138000");
        type(login, R.id.et_pwd, "654321");
        click(login, R.id.tv_btn_login);
        next(MainActivity.class);
    }

    @Test
    public void logoutStopsPushAndKeepsTheUserLoggedOutUntilTheyLogInAgain() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.actv_tel_num, "13800138000");
        type(login, R.id.et_pwd, "123456");
        ((CheckBox) login.findViewById(R.id.cb_remmeber_pwd)).setChecked(true);
        click(login, R.id.tv_btn_login);
        next(MainActivity.class);
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        assertEquals("13800138000", ((TextView) settings.findViewById(R.id.tv_cur_user_account)).getText().toString());
        click(settings, R.id.tv_btn_logout);
        click(ShadowDialog.getLatestDialog(), R.id.tv_btn_positive);
        login = next(LoginActivity.class);
        // The logout itself stops push.
        assertTrue(JPushInterface.isPushStopped(settings));
        // While logged out, relaunching from the splash never goes straight to the main screen. It
        // leads to the guide, and on the next launch to login.
        splash();
        next(GuideActivity.class);
        splash();
        next(LoginActivity.class);

        // The fields are not retyped: the remembered credentials fill the login screen. Logging in
        // restarts push, and the next splash goes straight to the main screen.
        click(login, R.id.tv_btn_login);
        next(MainActivity.class);
        assertFalse(JPushInterface.isPushStopped(login));
        splash();
        next(MainActivity.class);
    }

    @Test
    public void theExperienceProgrammeSwitchIsReadFromAndSentToTheServer() throws Exception {
        SettingsActivity settings = loggedIn(SettingsActivity.class);
        assertTrue(((SwitchButton) settings.findViewById(R.id.sb_join_user_ex_proj)).isSwitchOn());
        // The switch starts on, as the server reports it, and one click turns it off. A newly
        // started settings screen must read it back as off, so the change was sent and not only
        // drawn.
        click(settings, R.id.rl_settings_join_user_ex_proj);
        settings.finish();
        settings = start(SettingsActivity.class, new Intent());
        assertFalse(((SwitchButton) settings.findViewById(R.id.sb_join_user_ex_proj)).isSwitchOn());
    }

    @Test
    public void aboutShowsTheVersionFindsTheNewerOneAndSharesTheApp() throws Exception {
        AboutActivity about = loggedIn(AboutActivity.class);
        assertEquals("life365 v1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        // The newer-version line appears only once the version check has answered, so the test
        // waits for it to become visible.
        idleUntil(() -> about.findViewById(R.id.tv_newver_info).getVisibility() == View.VISIBLE);
        assertEquals("发现新版: v1.1", ((TextView) about.findViewById(R.id.tv_newver_info)).getText().toString());
        click(about, R.id.rl_check_update);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The update dialog's message puts version, release time and new features on three
        // separate lines.
        assertEquals("最新版本号：1.1\n发布时间：2026-12-01\n新版特性：修复已知问题",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(about, R.id.rl_share_app);
        assertEquals("【小护】", UMSocialService.getLastShared().getTitle());
        click(about, R.id.rl_common_problems);
        // The common-problems row starts the web screen and passes the page address in the url
        // extra.
        assertEquals("http://www.family-guard.example/m_about28.html", shadowOf(about).getNextStartedActivity().getStringExtra("url"));

        // With the server's version set below the app's 1.0, the check reports the app as current.
        // A new screen is started because the check runs when the screen opens.
        changeData(data -> data.getJSONObject("version").put("Version", "0.11"));
        AboutActivity older = start(AboutActivity.class, new Intent());
        idleUntil(() -> older.findViewById(R.id.tv_newver_info).getVisibility() == View.VISIBLE);
        assertEquals("已是最新版", ((TextView) older.findViewById(R.id.tv_newver_info)).getText().toString());
    }

    @Test
    public void aWebPageLoadsRefreshesAndItsLinkIsCopiedSharedAndOpened() throws Exception {
        WebActivity web = start(WebActivity.class, new Intent().putExtra("url", "www.family-guard.example/m_index.asp")
                .putExtra("title", "官方网站"));
        WebView webView = (WebView) web.findViewById(R.id.webView);
        assertEquals("http://www.family-guard.example/m_index.asp", shadowOf(webView).getLastLoadedUrl());
        // Opening the page logs at least one line under the MobclickAgent tag.
        assertFalse(ShadowLog.getLogsForTag("MobclickAgent").isEmpty());
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) web).onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        click(web, R.id.iv_ab_right_btn);
        ((PopupWindow) field(web, "mOverflowPopWindow")).getContentView().findViewById(R.id.ll_overflow_copy_link).performClick();
        assertEquals("http://www.family-guard.example/m_index.asp",
                ((ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        web.onBackPressed();
        assertTrue(web.isFinishing());
        // Without a url extra, the screen shows an error toast and finishes itself.
        WebActivity empty = start(WebActivity.class, new Intent());
        assertEquals("链接地址错误", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void feedbackIsCheckedThenSent() throws Exception {
        FeedbackActivity feedback = loggedIn(FeedbackActivity.class);
        click(feedback, R.id.btn_sb_info);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // This builds 205 copies of one character by replacing the NULs of a blank char array. The
        // counter reports 5 over, so the limit is 205 − 5 = 200.
        type(feedback, R.id.et_feedback, new String(new char[205]).replace('\0', '字'));
        assertEquals("已超出5个字", ((TextView) feedback.findViewById(R.id.tv_textsize)).getText().toString());
        // Sending over the limit is refused, with the same text the counter shows.
        click(feedback, R.id.btn_sb_info);
        assertEquals("已超出5个字", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_feedback, "希望增加计步功能");
        click(feedback, R.id.btn_sb_info);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // The server's last console line ends with the feedback text, which shows the text reached
        // it.
        assertTrue(server.console().get(server.console().size() - 1).endsWith("希望增加计步功能"));
    }

    @Test
    public void theUserWearerAndTokenSurviveTheActivityBeingRecreated() throws Exception {
        // Starting from the splash screen also initializes TestinAgent.
        start(SplashActivity.class, new Intent());
        assertTrue(TestinAgent.isInitialized());
        loggedIn(SettingsActivity.class);
        String token = ApiClient.getToken();
        // A second settings activity is set up only to save its instance state into the bundle.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The statics and the token are cleared, so only the saved bundle can bring them back.
        BaseActivity.mCurUser = null;
        BaseActivity.mCurObject = null;
        ApiClient.setToken(null);
        // Restored from the bundle, the screen must rebuild the user, the wearer and the token,
        // and after idle() show the switch state again.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup(state).get();
        idle();
        assertEquals("13800138000", BaseActivity.mCurUser.getUserName());
        assertEquals(1, BaseActivity.mCurObject.getObjectId());
        assertEquals(token, ApiClient.getToken());
        assertTrue(((SwitchButton) settings.findViewById(R.id.sb_join_user_ex_proj)).isSwitchOn());
    }
}
