package cn.zalsazo.maibaoxian.updateapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.appcommon.BrokerDialog;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerFileDownloadRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.Constans;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * App update: asks the server for the newest version, prompts at most once a day and at most
 * MAX_PROMPTS times per installed version (the counters are wiped by CacheUtils.update() after an
 * upgrade), downloads the APK and hands it to the package installer.
 */
public class UpdateHelper {
    /** Reply {data: {version, url, content}}. */
    private static final String CHECK_UPDATE = "Util/checkUpdate";
    private static final long PROMPT_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final int MAX_PROMPTS = 3;

    private static UpdateHelper mHelper;

    public static UpdateHelper getHelper() {
        if (mHelper == null) {
            mHelper = new UpdateHelper();
        }
        return mHelper;
    }

    /** More than 0 when newVersion is newer; an empty or null oldVersion counts as oldest. */
    public int compareVersion(String oldVersion, String newVersion) {
        return Utils.compareVersion(oldVersion, newVersion);
    }

    public void tryUpdateApk(final Activity activity) {
        if (!canPrompt()) {
            return;
        }
        new BrokerJsonRequest(null).setUrl(CHECK_UPDATE).addParams("deviceType", "1")
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String result) {
                        try {
                            JSONObject data = JsonUtil.getObject(new JSONObject(result), "data");
                            if (data == null) {
                                return;
                            }
                            String version = JsonUtil.getValue(data, "version");
                            String url = JsonUtil.getValue(data, "url");
                            if (!TextUtils.isEmpty(url) && compareVersion(BrokerApplication.VERSION_INFO, version) > 0
                                    && !activity.isFinishing() && canPrompt()) {
                                prompt(activity, version, url, JsonUtil.getValue(data, "content"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                    }
                }).request();
    }

    private boolean canPrompt() {
        long last = Utils.parseLong(CacheUtils.getString(Constans.UPDATE_DIALOG_LASTED_SHOWED_TIME));
        int times = Utils.parseInteger(CacheUtils.getString(Constans.UPDATE_DIALOG_SHOWED_TIMES));
        return times < MAX_PROMPTS && System.currentTimeMillis() - last >= PROMPT_INTERVAL;
    }

    private void prompt(final Activity activity, String version, final String url, String content) {
        int times = Utils.parseInteger(CacheUtils.getString(Constans.UPDATE_DIALOG_SHOWED_TIMES));
        CacheUtils.putString(Constans.UPDATE_DIALOG_SHOWED_TIMES, String.valueOf(times + 1));
        CacheUtils.putString(Constans.UPDATE_DIALOG_LASTED_SHOWED_TIME, String.valueOf(System.currentTimeMillis()));
        BrokerDialog dialog = new BrokerDialog(activity);
        dialog.show(TextUtils.isEmpty(content) ? "新版本 " + version : content);
        dialog.setTitle("发现新版本").setOkTitle("立即更新").setCancelTitle("以后再说")
                .setOnBrokerDialogCallback(new BrokerDialog.OnBrokerDialogCallback() {
                    @Override
                    public void ok() {
                        download(activity, url);
                    }

                    @Override
                    public void cancel() {
                    }
                });
    }

    private void download(final Activity activity, String url) {
        Toast.makeText(activity.getApplicationContext(), "正在下载新版本", Toast.LENGTH_SHORT).show();
        new BrokerFileDownloadRequest().setUrl(url).setFileName("update.apk")
                .setFileDir(new File(activity.getCacheDir(), "apk").getAbsolutePath())
                .setOnDownloadCompletedListener(new BrokerFileDownloadRequest.OnDownloadCompletedListener() {
                    @Override
                    public void onDownloadCompleted(final File outputFile) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (outputFile != null && outputFile.length() > 0) {
                                    install(activity, outputFile);
                                } else {
                                    Toast.makeText(activity.getApplicationContext(), "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).start();
    }

    /** Opens the package installer; from API 24 the file goes through the app's FileProvider. */
    private void install(Activity activity, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
