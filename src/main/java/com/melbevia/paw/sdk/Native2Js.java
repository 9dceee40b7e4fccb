/*
 * Entry point for JavaScript. callNative, exposed to the WebView, parses a JSON command string
 * into a Ulajfi and looks up its cmd in methodMap, which the constructor fills through
 * JsBridgeHelper.registerMethods with this class's name. Commands found there run here; any other
 * command goes to AlexSdkHandler.instance. Commands either answer at once from constants, stored
 * flags, preferences or package info, or post UI work to the Kqczrauv activity and return an empty
 * string.
 */
package com.melbevia.paw.sdk;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import com.melbevia.paw.Kqczrauv;

import framework.encrypt.DesUtil;
import framework.model.Ulajfi;
import framework.util.JsBridgeHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Native2Js {
    private Map<String, Method> methodMap = new HashMap<>();

    private Kqczrauv gameActivity;

    /**
     * These three are set only by setConfig, from the shenhe, maintain and maintainstr fields, and
     * stay null until it runs.
     */
    private String shenheFlag;
    private String maintainFlag;
    private String maintainStr;

    public void setConfig(Ulajfi json) {
        shenheFlag = json.getString("shenhe");
        maintainFlag = json.getString("maintain");
        maintainStr = json.getString("maintainstr");
    }

    public Native2Js(Kqczrauv activity) {
        gameActivity = activity;
        JsBridgeHelper.registerMethods(methodMap, Native2Js.class.getName());
    }

    private static final String PACK_ID = "1007";

    private static final String CLIENT_TYPE = "100";
    private static final String DEFAULT_CHANNEL = "0";
    /**
     * Kept in encrypted form: getAccountUrl decrypts it with DesUtil, while getRootUrl returns it
     * exactly as stored.
     */
    public static final String ROOT_URL_ENCODED = "9tFdJI/Yz2baik57cKRUaDqHBNs3GB7h/ad6KE0C3YA=";

    private static final String PRELOAD_CG = "preloadCG";

    // On failure returns whatever part of the URL was built so far.
    public String getAccountUrl() {
        String url = "";
        try {
            url = DesUtil.decrypt(ROOT_URL_ENCODED) + "/account/resurl";
            // Appends a query with client type 100, channel 0, pack 1007 and test=0 to the
            // decrypted root plus /account/resurl.
            url = String.format("%s?clienttype=%s&channelid=%s&packid=%s&test=0", url, CLIENT_TYPE, DEFAULT_CHANNEL, PACK_ID);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return url;
        }
    }

    /**
     * Ignores its argument, like the other fixed getters here.
     */
    public String getShenhe(Ulajfi json) {
        return shenheFlag;
    }

    public String getMaintain(Ulajfi json) {
        return maintainFlag;
    }

    public String getMaintainStr(Ulajfi json) {
        return maintainStr;
    }

    public String getChannelId(Ulajfi json) {
        return DEFAULT_CHANNEL;
    }


    public String reload(Ulajfi json) {
        gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                gameActivity.hideLoading();

            }
        });
        return "";
    }

    /**
     * The value is saved later, on the UI thread, so a getTestIdx call right after this may still
     * read the old value.
     */
    public String setTestIdx(final Ulajfi json) {
        gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                gameActivity.saveString(TEST_IDX_KEY, json.getString("testIdx"));
            }
        });
        return "";
    }

    private static final String TEST_IDX_KEY = "test_idx";

    /**
     * Returns "0" until setTestIdx has stored a value.
     */
    public String getTestIdx(Ulajfi json) {
        return gameActivity.loadString(TEST_IDX_KEY, "0");
    }

    public String exitGame(Ulajfi json) {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameActivity.Exit();
            }
        });
        return "";
    }


    public String playVideo(final Ulajfi json) {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = json.getString("url");
                gameActivity.playVideo(url);
            }
        });
        return "";
    }


    public String preloadCG(final Ulajfi json) {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url= json.getString("url");
                gameActivity.downloadFile(url);
            }
        });
        return "";
    }

    /**
     * Returns an empty string if the package lookup fails. A null versionName comes back as the
     * text "null" through String.valueOf.
     */
    public String getVersionName(Ulajfi json) {
        PackageManager pm = gameActivity.getPackageManager();
        PackageInfo info = null;
        String versionName = "";
        try {
            info = pm.getPackageInfo(gameActivity.getPackageName(), 0);
            versionName = String.valueOf(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Widens the int versionCode to long. An empty result means the package lookup failed.
     */
    public String getVersionCode(Ulajfi json) {
        PackageManager pm = gameActivity.getPackageManager();
        PackageInfo info = null;
        long versionCode = 0;
        String result="";
        try {
            info = pm.getPackageInfo(gameActivity.getPackageName(), 0);
            versionCode = info.versionCode;
            result=String.valueOf(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Always answers with the single command name preloadCG.
     */
    public String getVersionCmds(Ulajfi json) {
        return PRELOAD_CG;
    }

    public String getClientType(Ulajfi json){
        return CLIENT_TYPE;
    }
    public String getPackId(Ulajfi json){
        return PACK_ID;
    }
    public String getRootUrl(Ulajfi json){
        return ROOT_URL_ENCODED;
    }

    public String restart(Ulajfi json) {
        gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                gameActivity.restartApp();
            }
        });
        return "";
    }

    // Commands not registered here are forwarded to the SDK handler.
    @JavascriptInterface
    public String callNative(String cmd) {
        Ulajfi json = new Ulajfi();
        // Merges the fields of the command string into an empty Ulajfi. Its cmd field picks the
        // handler.
        json.mergeJson(cmd);
        JsBridgeHelper.log("call to Android Native  Func" + "" + " parms:" + cmd);
        String cmdName = json.getString("cmd");
        if (methodMap.containsKey(cmdName)) {
            return JsBridgeHelper.dispatch(this, methodMap, json);
        } else {
            // Relies on AlexSdkHandler.instance having been set and initialized before JavaScript
            // sends SDK commands.
            return AlexSdkHandler.instance.ToCallFunc(json);
        }
    }
}
