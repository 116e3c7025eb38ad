/*
 * Checks a server for a newer app version and offers to open its download link. A single instance,
 * created on first use, holds the last parsed remote version. queryRemoteVersion saves the check
 * time in preferences, sends the local version name, parses the reply, and shows a dialog whose
 * confirm button calls apkDownload on that same instance. checkIfQueryRemoteVersion compares the
 * saved time with now, so callers can skip a check made within the last day.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersion {

    /**
     * Message codes count up from 700: success is 700, failure 701.
     */
    private static final int MSG_APP_VERSION_BASE = 700;
    public static final int MSG_QUERY_APP_VERSION_SUCCESS = MSG_APP_VERSION_BASE;
    public static final int MSG_QUERY_APP_VERSION_FAIL = MSG_APP_VERSION_BASE + 1;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AppVersion instance = null;

    /**
     * Filled when the server answers RespCode 0, set to null for other codes; apkDownload reads
     * it.
     */
    private Version remoteVersion = null;
    private static final String APP_VERSION_CHECK_DATE = "app_version_checkdate";

    /**
     * One version record, with one field per key of the reply's Data object.
     */
    public class Version {
        public String AppName;
        public String URL;
        public String UpdateInfo;
        public String UpdateTime;
        public String Version;
    }

    public static AppVersion getInstance() {
        if (instance == null) {
            instance = new AppVersion();
        }
        return instance;
    }

    public static String getLocalVersionName(Context cxt) {
        // Stays null if the package manager cannot find this package.
        String versionName = null;
        PackageManager packageManager = cxt.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    cxt.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getLocalVersionCode(Context cxt) {
        // Falls back to 1 if the package cannot be found.
        int versionCode = 1;
        PackageManager packageManager = cxt.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    cxt.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * if need to query remote app version
     */
    public static boolean checkIfQueryRemoteVersion(Context cxt) {
        long date = PreferencesUtils.getLong(cxt, APP_VERSION_CHECK_DATE);
        long today = new Date().getTime();
        // For example, a saved time of 1,000 ms and a current time of 86,401,001 ms differ by
        // 86,400,001, which exceeds 24*60*60*1000 = 86,400,000, so this returns true; exactly one
        // day apart returns false.
        return (today - date) > 24 * 60 * 60 * 1000;
    }


    public void queryRemoteVersion(final Activity cxt) {
        // The time is saved before the request, so a failed or unanswered request still counts as
        // the check for the next 24 hours.
        PreferencesUtils.putLong(cxt, APP_VERSION_CHECK_DATE, new Date().getTime());

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("Version", getLocalVersionName(cxt));
        HttpDataSource.method_api.get_last_version(param, new HttpDataHandler() {

            @Override
            public void handle(String data, boolean success) {
                Log.d("TAG", data);

                // Starting at 2 sends an unparsable reply to the error toast.
                long resCode = 2;
                try {
                    JSONObject obj = new JSONObject(data);
                    resCode = obj.getLong("RespCode");
                    if (resCode == 0) {
                        JSONObject vData = obj.getJSONObject("Data");
                        remoteVersion = new Version();
                        remoteVersion.AppName = vData.getString("AppName");
                        remoteVersion.UpdateInfo = vData.getString("UpdateInfo");
                        remoteVersion.UpdateTime = vData.getString("UpdateTime");
                        remoteVersion.URL = vData.getString("URL");
                        remoteVersion.Version = vData.getString("Version");
                    } else {
                        remoteVersion = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Code 0 shows the new version and its update notes with a confirm button that
                // opens the download; 15 shows an already-latest dialog; any other code shows an
                // error toast.
                if (resCode == 0) {
                    String content = "最新版本: "
                            + remoteVersion.Version
                            + "\n" + remoteVersion.UpdateInfo;

                    Dialog.create(cxt)
                            .positiveButton("确定",
                                    new Dialog.OnClickListener() {
                                        @Override
                                        public boolean onClick(Dialog dlg) {
                                            // Goes through getInstance, the same object whose
                                            // remoteVersion was just filled.
                                            AppVersion.getInstance().apkDownload(cxt);
                                            return true;
                                        }
                                    })
                            .setTitle("发现新的版本")
                            .negativeButton()
                            .message(content)
                            .modal(false)
                            .show();
                } else if (resCode == 15) {
                    Dialog.create(cxt)
                            .positiveButton()
                            .message("已是最新版本")
                            .modal(false)
                            .show();
                } else {
                    Toast.makeText(cxt, "错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public Version getRemoteVersion() {
        return remoteVersion;
    }

    public void apkDownload(Context cxt) {
        // Does nothing if no remote version is stored.
        if (remoteVersion != null) {
            Intent intent = new Intent();
            // ACTION_VIEW on the download URL lets the system choose an app to open it.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(remoteVersion.URL);
            intent.setData(content_url);
            cxt.startActivity(intent);
        }
    }

    public static void alreayCheckTodayUpdate(Context con) {

    }

}
