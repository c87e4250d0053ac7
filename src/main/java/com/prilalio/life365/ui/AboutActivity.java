/*
 * Shows the about screen: a version label, rows that open pages in WebActivity, a QR image dialog,
 * sharing through the Umeng controller, and an update checker. On the first handleData call, a
 * GetSoftVersion thread fetches version info from Network2 and reports through mHandler, which
 * switches on message codes on the main thread. When a newer version is found, the check-update
 * row offers a download. downloadRunnable saves the APK to external storage and checks its package
 * name and signature against the installed app, and isInstall then offers to open the system
 * installer. Worker threads write versionInfo, URL, result and ifTrue; the handler and the click
 * code read them.
 */
package com.prilalio.life365.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalio.life365.R;
import com.prilalio.life365.api.Network2;
import com.prilalio.life365.utils.VersionUtils;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

public class AboutActivity extends BaseActivity {

    private ProgressBar mPbar;
    private TextView mNewVerInfo;
    /**
     * Dotted version name of the installed app, shown in the header and compared with
     * versionInfo[0] in message 3.
     */
    private String current_version;
    /**
     * Pattern "#.#" prints the percentage with at most one decimal, e.g. 37.46 becomes "37.5".
     */
    private DecimalFormat df;
    /**
     * Downloaded APK, checked by hasSameSignature and handed to openFile.
     */
    private File file;
    String fileName;
    /**
     * Download thread, interrupted in onDestroy.
     */
    private Thread loadVersion;
    private boolean isFirstOpen = true;
    /**
     * Set only by message 3; it decides whether the check-update row offers a download or runs a
     * new check.
     */
    private boolean canUpdate = false;
    /**
     * Filled from Network2. As used here, index 0 is the version, 1 the download address, 2 the
     * release time and 3 the feature notes.
     */
    private String[] versionInfo;
    /**
     * Download address copied from versionInfo[1]. In "new URL(URL)" the type resolves to
     * java.net.URL and the argument to this field.
     */
    private String URL;
    private AlertDialog mAlertDialog;//对话框布局
    /**
     * True after a check that returned version info, false after a "0" reply.
     */
    private boolean isLoaded = false;
    /**
     * Guard of the download read loop, reset to 0 for each download; onDestroy sets it above 100
     * to end the loop.
     */
    double count;
    private ProgressDialog mProgressDialog;
    /**
     * Outcome of the last download: true only when the file exists and carries this app's package
     * name and signature.
     */
    boolean ifTrue = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_about);
    }

    /**
     * Reads the version and prepares the share content: a title, a text, the launcher icon as
     * image, a link, and weiboShareText built as text + " : " + link.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // 获取当前版本号
        current_version = VersionUtils.getVersionNameStr();

        //友盟分享
        String targetUrl = "http://www.family-guard.example";
        String title = "【小护】";
        String msgContext = "我家宝贝正在使用小护, 来自@小护App";
        String weiboShareText = msgContext + " : " + targetUrl;

        UMImage mUMImage = new UMImage(mContext, R.mipmap.ic_launcher);

        setUMShareConfig(false, title, msgContext, mUMImage, targetUrl, weiboShareText);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_about).toString(), 1, R.mipmap.ic_actionbar_back, -1);
        mPbar = (ProgressBar) findViewById(R.id.pbar);
        mNewVerInfo = (TextView) findViewById(R.id.tv_newver_info);
        ((TextView) findViewById(R.id.app_version))
                .setText(getString(R.string.app_name) + " v" + current_version);

        // The QR dialog is built once with a wrap-content ImageView and is only shown by the
        // rl_weixin click.
        ImageView qrcodeImageView = new ImageView(mContext);
        qrcodeImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        qrcodeImageView.setImageResource(R.mipmap.ic_offical_weixin_qrcode);
        mAlertDialog = new AlertDialog.Builder(mContext).setView(qrcodeImageView).create();
    }

    @Override
    protected void handleData() {
        // isFirstOpen limits the automatic check to the first handleData call of this instance;
        // later checks happen only through the check-update row.
        if (isFirstOpen) {
            checkUpdate();
            isFirstOpen = false;
        }
    }

    /**
     * 退出当前Acticity执行动画
     */
    private void exit() {
        // overridePendingTransition after finish() gives push_remain to the screen coming back and
        // push_right_acc to this one.
        finish();
        overridePendingTransition(R.anim.push_remain, R.anim.push_right_acc);
    }

    /**
     * 按返回键执行的方法
     */
    @Override
    public void onBackPressed() {
        // exit() runs first so the custom transition is set for this finish.
        exit();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The Weibo, FAQ and website rows open WebActivity with "url" and "title" extras.
        switch (v.getId()) {
            case R.id.rl_weibo:
                startActivity(new Intent(mContext, WebActivity.class)
                        .putExtra("url", "http://weibo.com/u/0000000000?from=myfollow_group")
                        .putExtra("title", getString(R.string.about_weibo)));
                break;
            case R.id.rl_weixin:
                mAlertDialog.show();
                break;
            case R.id.rl_common_problems:
                startActivity(new Intent(mContext, WebActivity.class)
                        .putExtra("url", "http://www.family-guard.example/m_about28.html")
                        .putExtra("title", getString(R.string.about_common_problems)));
                break;
            case R.id.rl_offical_website:
                startActivity(new Intent(mContext, WebActivity.class)
                        .putExtra("url", "http://www.family-guard.example/m_index.asp")
                        .putExtra("title", getString(R.string.offcial_website)));
                break;
            case R.id.rl_share_app:
                // Uses the share content set in initData.
                mUMController.openShare((Activity) mContext, false);
                break;
            case R.id.rl_check_update:
                // The dialog shows versionInfo[0], [2] and [3], and the positive button starts the
                // download. Otherwise a new check runs; because isFirst is already false by then,
                // a "0" reply now shows its reason as a toast.
                if (canUpdate) {//有新版本可更新
                    new AlertDialog.Builder(mContext)
                            .setTitle("温馨提示")
                            .setMessage("最新版本号：" + versionInfo[0] + "\n"
                                    + "发布时间：" + versionInfo[2] + "\n"
                                    + "新版特性：" + versionInfo[3])
                            .setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            douwnload();
                        }
                    }).show();
                } else {
                    checkUpdate();
                }
                break;
            case R.id.iv_ab_left_btn:
                exit();
                break;
            default:
                break;
        }
    }

    private void douwnload() {
        // Without writable external storage only a toast is shown, and no thread starts.
        if (ExistSDCard()) {
            loadVersion = new Thread(downloadRunnable);
            loadVersion.start();
        } else {
            Toast.makeText(mContext, "未检测到sd卡，请插入sd卡后再进行更新", Toast.LENGTH_SHORT).show();
        }
    }

    // 下载新版安装包，结束后提示安装或下载失败
    private Runnable downloadRunnable = new Runnable() {

        @Override
        public void run() {
            // Looper.prepare gives this worker thread a message queue, so the Toast for an error
            // response and the dialog built by isInstall can be created here. Looper.loop at the
            // end keeps the thread servicing them.
            Looper.prepare();
            // Message 2 opens the progress dialog on the main thread; it can be cancelled by back,
            // but not by touching outside.
            mHandler.sendEmptyMessage(2);
            ifTrue = false;
            df = new DecimalFormat("#.#");
            // The name joins the app name, target version and current milliseconds, so repeated
            // downloads get different names.
            fileName = getString(R.string.app_name) + "_V" + versionInfo[0] + "_" + System.currentTimeMillis() + ".apk";
            File upLoadfile = new File("//sdcard//" + getString(R.string.app_name) + "//download");
            if (!upLoadfile.exists())
                upLoadfile.mkdirs();
            // FileOutputStream creates this file before the response status is known.
            file = new File(upLoadfile.getAbsolutePath() + "//" + fileName);
            try {
                URL url = new URL(URL);
                try {
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    InputStream is = conn.getInputStream();
                    // Content-Length of the response, used as the denominator of the progress
                    // percentage.
                    int length = conn.getContentLength();
                    float countLoadFile = 0;
                    int j = 0;
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    conn.connect();
                    count = 0;
                    // For a status of 400 or more, a toast is shown and nothing is written; the
                    // empty file still goes to the signature check below.
                    if (conn.getResponseCode() >= 400) {
                        Toast.makeText(mContext, "连接超时", Toast.LENGTH_SHORT).show();
                    } else {
                        // Copies up to 1024 bytes per read until the stream ends. Nothing in the
                        // loop changes count, so only onDestroy setting it to 101 stops the loop
                        // early.
                        while (count <= 100 && is != null) {
                            int numRead = is.read(buf);
                            if (numRead <= 0) {
                                break;
                            } else {
                                fos.write(buf, 0, numRead);
                            }
                            countLoadFile += numRead;
                            j++;
                            // 每读取100次刷新一次下载进度
                            if (j == 100) {
                                j = 0;
                                Message msg = new Message();
                                msg.what = 6;
                                Bundle bundle = new Bundle();
                                // countLoadFile is a float, so this divides in floating point.
                                // After 512000 bytes of a 2048000-byte file, value is 25.0,
                                // formatted as "25" and shown by message 6 as "(25%)".
                                float value = countLoadFile / length * 100;
                                bundle.putString("size", df.format(value));
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                    // The streams are closed before the signature check, so the whole file is on
                    // disk when it is read.
                    conn.disconnect();
                    fos.close();
                    is.close();
                    ifTrue = hasSameSignature(file);// 下载成功且签名与当前应用一致
                } catch (IOException e) {
                    e.printStackTrace();
                    ifTrue = false;// 下载失败了
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                ifTrue = false;// 下载失败了
            } finally {
                // Runs after success or either exception. Message 8 dismisses the progress dialog
                // before isInstall shows the result.
                mHandler.sendEmptyMessage(8);
                isInstall(ifTrue);// 下载结束后判断是不是下载成功了
                Looper.loop();
            }
        }
    };

    /**
     * Created during construction on the main thread, so messages sent from worker threads are
     * handled there. The codes used are 0, 2, 3, 4, 5, 6 and 8; any other code is ignored.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0://加载版本信息，等待获取版本号
                    mNewVerInfo.setVisibility(View.GONE);
                    mPbar.setVisibility(View.VISIBLE);
                    break;
                case 2://"正在下载新版..."
                    mProgressDialog = ProgressDialog.show(mContext, "温馨提示", "正在下载新版...",
                            false, true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    break;
                case 3://进度条消失，判断版本号的大小
                    mPbar.setVisibility(View.GONE);
                    // The versions are compared part by part as numbers, so 1.10.0 is newer than
                    // 1.9.0 and 2.0 newer than 1.10.5; a missing part counts as 0. A target not
                    // greater than the current version means up to date.
                    String[] curVerNum = current_version.split("\\.");
                    // Trace: current "1.9" and target "1.10" compare 1 with 1, then 10 with 9, so
                    // compared becomes 1 and the loop stops. Current "2.0.0" and target "2.0" tie
                    // on every part, so compared stays 0.
                    String[] targetVerNum = versionInfo[0].split("\\.");
                    int compared = 0;
                    for (int i = 0; compared == 0 && i < Math.max(curVerNum.length, targetVerNum.length); i++) {
                        compared = Integer.compare(i < targetVerNum.length ? Integer.parseInt(targetVerNum[i]) : 0,
                                i < curVerNum.length ? Integer.parseInt(curVerNum[i]) : 0);
                    }
                    if (compared <= 0) {
                        mNewVerInfo.setText("已是最新版");
                        mNewVerInfo.setVisibility(View.VISIBLE);
                        canUpdate = false;
                    } else {
                        mNewVerInfo.setText("发现新版: " + "v" + versionInfo[0]);
                        mNewVerInfo.setVisibility(View.VISIBLE);
                        canUpdate = true;
                    }
                    break;
                // Follows an "error:" reply and only hides the loading bar.
                case 4:
                    mPbar.setVisibility(View.GONE);
                    break;
                // Follows a "0" reply: the first one in this activity is silent, and later ones
                // toast the reason stored in result.
                case 5:
                    mPbar.setVisibility(View.GONE);
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        mToast.toastMsg(result);
                    }
                    break;
                case 6:
                    // The percentage arrives under "size". The null check covers an update that
                    // comes before message 2 has created the dialog.
                    String loadFileSize = msg.getData().getString("size");
                    if (mProgressDialog != null) {
                        mProgressDialog.setMessage("正在下载新版本..." + "("
                                + loadFileSize + "%" + ")");
                    }
                    break;
                // Closes the progress dialog if one was created.
                case 8:
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    // 下载结束后提示安装，或提示下载失败
    private void isInstall(boolean isTrue) {
        // The single & evaluates both operands. A live activity with a verified download gets the
        // install prompt, a live activity with a failed download gets the failure dialog, and a
        // finishing activity gets neither.
        if (!((Activity) mContext).isFinishing() & isTrue) {
            new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("下载完成，已保存为" + file.getAbsolutePath() + "，是否安装?")
                    .setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The signature is checked again when the user confirms, so a
                                    // file that no longer passes is not opened.
                                    if (hasSameSignature(file)) {
                                        openFile(file);
                                    } else {
                                        Toast.makeText(mContext, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        } else if (!((Activity) mContext).isFinishing()) {
            new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("下载失败，请重新下载")
                    .setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        }

    }

    /**
     * Returns true only when the file exists, parses as a package with at least one signature, has
     * this app's package name, and has a signature array equal, element by element in order, to
     * the installed app's.
     */
    private boolean hasSameSignature(File apk) {
        if (apk == null || !apk.exists()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the APK to the system installer in a new task, through ACTION_VIEW with the
     * package-archive MIME type and a file URI.
     */
    public void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(file), type);
        mContext.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        ifTrue = false;
        // A value above 100 fails the read loop's check on its next pass; interrupt then signals
        // the download thread.
        count = 101.0;
        if (loadVersion != null)
            loadVersion.interrupt();
        super.onDestroy();
    }

    //---------------线程中处理联网加载版本信息的线程类-------------------------
    private class GetSoftVersion extends Thread {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
            Bundle bundle = Network2.getSoftVersion(Network2.VersionType);
            if (bundle != null) {
                if (bundle.getString("Result").startsWith("error:")) {
                    result = bundle.getString("Result").substring(6);
                    mHandler.sendEmptyMessage(4);
                } else if (bundle.getString("Result").equals("0")) {
                    isLoaded = false;
                    result = bundle.getString("Reason");
                    mHandler.sendEmptyMessage(5);
                } else {
                    // versionInfo and URL are set before message 3 is sent, so the comparison and
                    // the update dialog read filled values.
                    versionInfo = bundle.getStringArray("versionInfo");
                    URL = versionInfo[1];
                    mHandler.sendEmptyMessage(3);
                    isLoaded = true;
                }
            }
        }
    }

    /**
     * Keeps the first "0" reply silent; the automatic check from handleData produces the first
     * reply.
     */
    private boolean isFirst = true;
    /**
     * Error or reason text from the last failed check.
     */
    private String result = "";
    private GetSoftVersion getSoftVersion;

    private void checkUpdate() {
        // Each call starts a new thread; this field keeps only the latest one.
        getSoftVersion = new GetSoftVersion();
        getSoftVersion.start();
    }

    // 判断SDCard是否存在
    private boolean ExistSDCard() {
        // Only the writable MEDIA_MOUNTED state counts; read-only or removed storage returns
        // false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
