/*
 * Android Activity that bridges a native engine and platform services. Native code calls the
 * public methods here, and most of them post their UI work (dialogs, toasts, ads, links, sharing,
 * text input) onto m_Handler. Results go back to native through CallJni or nativeOnAndroidEvent.
 * Lifecycle callbacks, permission results, activity results and key events are forwarded to admgr.
 * onCreate stores the instance in s_Kernel and loads or creates a persisted UUID. Init expects
 * mLayout and mGLView to be set already, because it passes them to admgr and attaches the loading
 * spinner to mLayout. The update path goes from CheckUpdate to either a view intent or LoadUpdate,
 * sometimes after a storage-permission round trip through onRequestPermissionsResult.
 */
package com.engine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.safedk.android.utils.Logger;
import com.wedo1.Wedo1AgreementListener;
import com.wedo1.Wedo1Icon;
import com.wedo1.Wedo1Page;
import com.wedo1.Wedo1SDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the layout and GL view and may override the protected hooks
 * (OnPermissionRequestFinished, OnAgreementAccepted, GetAppURL, GetPublishPlatform).
 */
public class WDKernel extends Activity {
    /**
     * Root layout. It stays null in this class until something assigns it. Init adds the spinner
     * to it, and a null layout there is caught and only logged.
     */
    protected RelativeLayout mLayout = null;
    /**
     * Created when the field is initialised, so it is non-null unless reassigned. The lifecycle
     * forwards check for null, but the ad show and query methods call it directly.
     */
    public AdMgr admgr = new AdMgr();
    //广告管理器
    protected String TAG = "Wedo1";

    /**
     * Only passed to admgr in Init; this class never assigns it.
     */
    protected View mGLView;
    /**
     * Created in onCreate on the thread running onCreate, so every post() below runs on that
     * thread. Calling a posting method before onCreate would hit a null handler.
     */
    protected Handler m_Handler;

    /**
     * Holds the most recent instance to run onCreate. onDestroy does not clear it, so it can point
     * at a destroyed activity.
     */
    protected static WDKernel s_Kernel;
    public static WDKernel GetWDKernel(){return s_Kernel;}

    /**
     * Permission request code whose result calls OnPermissionRequestFinished. Code 1
     * (WRITE_APK_PERMISSION) instead resumes the APK download.
     */
    static final int REQUEST_PERMISSIONS = 2;
    //权限申请请求码

    static final int WRITE_APK_PERMISSION = 1;
    //安装APK的权限申请请求码

    public static String mUUID = "";

    /**
     * Created in Init. ShowLoading and HideLoading touch it inside try blocks, so calls made
     * before Init only log the resulting exception.
     */
    private ProgressBar mProgressBar = null;

    /**
     * Guarded entry point for every Java-to-native callback used here (OnVideoAdCompleted,
     * OnRedemptionResult, OnTextInput). Any Exception thrown by the native call is logged with the
     * event name instead of reaching the caller.
     */
    public void CallJni(String name, final String value, final byte[] buffer){
        try {
            JavaCallJni(name, value, buffer);
        }catch (Exception e){
            Log.e(TAG, "JavaCallJni Err:" + name + "\n" + e.toString());
        }

    }

    //和原生交互
    public void JniCallJava(String name, final String value){}
    /**
     * Implemented in the native library; name selects the event, and value and buffer carry its
     * data (buffer is null in every call shown).
     */
    public native void JavaCallJni(String name, final String value, final byte[] buffer);

    /**
     * Wraps the string as {"result": s} and hands the JSON text to native. For s = "ok" the native
     * side receives {"result":"ok"}. If put fails, the empty object "{}" is still sent.
     */
    public static void SendAndroidEventByJson(String s){
        Log.e("wedo1", "SendAndroidEventByJson:" + s);
        JSONObject jsonRoot = new JSONObject();
        try {
            jsonRoot.put("result", s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nativeOnAndroidEvent(jsonRoot.toString());
    }
    //发送事件数据给native

    private String mNetworkTimeString = "";
    /**
     * Runs off the UI thread and makes one GET request, only to read the server's Date header. The
     * result is stored as whole seconds in mNetworkTimeString, which GetCurrentNetworkTime
     * returns. There is no synchronisation, so readers see an empty string until the request
     * finishes.
     */
    public class NetworkTimeRunnable implements Runnable{
        @Override
        public void run() {
            try {
                // A Chinese default locale ("zh") selects one well-known site and any other
                // language selects another, presumably one reachable in that region; only the
                // response date is used.
                String web = WDKernel.this.GetCurrentLanguage().equals("zh") ? "https://www.baidu.com" : "https://www.bing.com";
                URL url = new URL(web);
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                uc.setRequestProperty("User-Agent", "Mozilla/5.0");
                uc.setDoInput(true);
                uc.setRequestMethod("GET");
                uc.setUseCaches(false);
                uc.setInstanceFollowRedirects(true);
                uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                uc.setRequestProperty("Content-Length", "0");
                // The 3000 ms connect and read timeouts bound how long the thread can wait on a
                // dead network. The failure is then swallowed below.
                uc.setConnectTimeout(3000);
                uc.setReadTimeout(3000);
                uc.connect();
                // getDate returns the Date header in milliseconds since the epoch, or 0 when the
                // header is absent.
                long ld = uc.getDate();
                String sd = ld + "";
                // Keeping the first 10 digits of a 13-digit millisecond value yields whole
                // seconds. A shorter value such as 0 throws here, is caught, and leaves the
                // previous string in place.
                sd = sd.substring(0, 10);
                mNetworkTimeString = sd;

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: s_Kernel and m_Handler must exist before anything can post UI work,
        // and the receiver registered here is paired with the unregister in onDestroy.
        super.onCreate(savedInstanceState);

        s_Kernel = this;

        m_Handler = new Handler();

        // Immersive full-screen flags are applied here and again in every onStart.
        UnshowSystemUI();

        // Gives the text-bitmap helper a Context before createTextBitmapShadowStroke can be used.
        Cocos2dxBitmap.setContext(this);

        homeReceiver = new InnerReceiver();
        // Listens for the system broadcast sent when system dialogs close; InnerReceiver picks out
        // the home-key reason.
        registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        //get UUID
        try {
            // The preference file "system_device_id" and the key "dervice_id" must keep these
            // exact spellings, or previously stored IDs would no longer be found and a new UUID
            // would be generated.
            SharedPreferences sp = getSharedPreferences("system_device_id", Activity.MODE_PRIVATE);
            mUUID = sp.getString("dervice_id", "");
            if (mUUID != "") {
                Log.e("Device UUID", "已记录的UUID = " + mUUID);
            } else {
                // First launch: a random UUID is created and saved with apply(), which writes
                // asynchronously. The value is already usable in memory.
                mUUID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("dervice_id", mUUID);
                editor.apply();
                Log.e("Device UUID", "第一次进入生成的UUID = " + mUUID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure reading preferences, a fresh UUID is used for this run only. It is
            // not saved, so the next launch can report a different ID.
            mUUID = UUID.randomUUID().toString();
            Log.e("Device UUID", "异常重新生成的UUID = " + mUUID);
        }
    }


    //直接初始化类之间的关系
    protected void Init(){
        // Wires admgr to the views, then creates the hidden loading spinner, then starts the
        // network-time request. Each step is wrapped separately so one failure does not skip the
        // others.
        Log.i(TAG, "WDKernel Init");

        if(admgr!=null) {
            // The ad manager reports video completion as a boolean. It is sent to native as "1"
            // for completed and "0" otherwise under the event OnVideoAdCompleted.
            admgr.Init(this, mLayout, mGLView,
                    completed -> CallJni("OnVideoAdCompleted", String.format("%d", completed ? 1 : 0), null));
        }

        //loading
        try{
            mProgressBar = new ProgressBar(this);
            RelativeLayout.LayoutParams lp
                    = new RelativeLayout.LayoutParams(150, 150);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mProgressBar.setLayoutParams(lp);
            mLayout.addView(mProgressBar);
            // Starts hidden; only ShowLoading makes it visible.
            mProgressBar.setVisibility(View.GONE);
        }catch (Exception exception){
            exception.printStackTrace();
        }

        //网络时间
        try {
            // A new thread is started on each Init call, and each one overwrites
            // mNetworkTimeString when it succeeds.
            NetworkTimeRunnable r = new NetworkTimeRunnable();
            Thread t = new Thread(r);
            t.start();
        }catch (Exception exception){exception.printStackTrace();}

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(admgr!=null) admgr.OnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(admgr!=null) admgr.OnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must stay paired with the registerReceiver in onCreate; unregistering a receiver that
        // was never registered throws.
        unregisterReceiver(homeReceiver);
        if(admgr!=null) admgr.OnDestroy();
    }

    /**
     * Empty hook that subclasses can override. It is reached after a REQUEST_PERMISSIONS result,
     * or immediately on devices below API 23.
     */
    protected void OnPermissionRequestFinished(){
        //权限请求结束
    }

    /**
     * 权限申请请求应答
     *
     * @param requestCode  权限申请的请求代码
     * @param permissions  申请的权限名
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 resumes LoadUpdate only when the first permission was granted; a denial silently
        // drops the update. Every request code, including these two, is also forwarded to admgr.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == WRITE_APK_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LoadUpdate();
            }
        }else if(requestCode == REQUEST_PERMISSIONS){
            OnPermissionRequestFinished();
        }

        if(admgr!=null) admgr.OnRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Below API 23, permissions are granted at install, so the completion hook runs at once
     * instead of waiting for a result callback.
     */
    public void RequestPermission(String[] permissions){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_PERMISSIONS);
        }else{
            OnPermissionRequestFinished();
        }
    }

    /**
     * ISO language code of the default locale, for example "zh" or "en". Dialog texts here compare
     * it with "zh" to choose Chinese or English strings.
     */
    public String GetCurrentLanguage(){
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public String GetCountry(){
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    /**
     * Empty string until NetworkTimeRunnable succeeds, then epoch seconds as decimal text.
     */
    public String GetCurrentNetworkTime(){
        return mNetworkTimeString;
    }

    /**
     * Milliseconds since boot, including deep sleep, as decimal text. "0" is returned only if the
     * call throws.
     */
    public String GetElapsedRealtime(){
        long on = 0;
        try{
            on = SystemClock.elapsedRealtime();
        }catch (Exception e){e.printStackTrace();}
        return on + "";
    }

    /**
     * Every posted method below uses the same guard. If the running thread has no Looper, one is
     * prepared and Looper.loop() is entered after the work, and that call blocks the thread.
     * Exceptions from the work are logged, not rethrown.
     */
    public void ShowMoreGames(){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                need_quit_loop = true;
            }
            try {
                Wedo1SDK.Share().ShowMoreGames();
            }
            catch (Exception e){
                Log.e(TAG, e.toString());
            }
            if(need_quit_loop){
                Looper.loop();
            }
        });
    }

    /**
     * Single "Ok" button that only dismisses; nothing is reported back to native.
     */
    public void ShowMessageBox(String sTitle, String sMsg){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                need_quit_loop = true;
            }
            try {
                new AlertDialog.Builder(WDKernel.this)
                        .setTitle(sTitle)
                        .setMessage(sMsg)
                        .setPositiveButton("Ok", (dialog, which) -> {
                            dialog.dismiss();
                        }).create().show();
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }
            if(need_quit_loop){
                Looper.loop();
            }
        });
    }

    /**
     * Not posted to m_Handler; it runs on the caller's thread. The user's choice arrives through
     * OnAgreementAccepted.
     */
    public void ShowUserAgreement(String urlu,String urlp){
        try {
            Wedo1SDK.Share().ShowUserAgreement(this, urlu, urlp, new Wedo1AgreementListener(){
                @Override
                public void OnResult(boolean b) {OnAgreementAccepted(b);}
            });
        }
        catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Overridable hook; the default only logs and ignores the accepted flag.
     */
    protected void OnAgreementAccepted(boolean b){
        Log.e(TAG, "OnAgreementAccepted");
    }

    /**
     * bZh selects between two fixed pairs of agreement and privacy pages.
     */
    public void ShowDefaultUserAgreement(boolean bZh){
        if(bZh){
            ShowUserAgreement("https://www.gamestudio-cn.example/dc/useragreement.html", "https://www.gamestudio-cn.example/dc/privacy.html");
        }
        else{
            ShowUserAgreement("https://www.gamestudio.example/dc/useragreement.html", "https://www.gamestudio.example/dc/privacy.html");
        }
    }

    public void ShowLink(String url){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                need_quit_loop = true;
            }
            try{
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(url.startsWith("market://") || url.startsWith("https://play.google.com")){
                    PackageManager pm = getPackageManager();
                    // Scans the installed-package list linearly and stops at the first package
                    // name that matches.
                    List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
                    for(int i = 0; i < packageInfoList.size(); ++i) {
                        if(packageInfoList.get(i).packageName.equals("com.android.vending")){
                            intent.setPackage("com.android.vending");
                            break;
                        }
                    }
                }
                // Goes through SafedkStartActivity, which drops a null intent. Failures such as no
                // matching activity are caught below.
                SafedkStartActivity(this, intent);
            }
            catch(Exception e){
                e.printStackTrace();
            }

            if(need_quit_loop){
                Looper.loop();
            }
        });
    }


    /**
     * "Ok" opens url (in the store app when possible) and then dismisses; "No" only dismisses.
     * Nothing is reported back to native in either case.
     */
    public void ShowRateDlg(String title,String msg,String url)
    {
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                need_quit_loop = true;
            }
            try {
                AlertDialog alertDialog = new AlertDialog.Builder(WDKernel.this).
                        setTitle(title).setMessage(msg).setPositiveButton("Ok", (dialog, which) -> {

                    try{
                        Intent intent = null;
                        Uri uri = Uri.parse(url);
                        boolean launched = false;
                        if(url.startsWith("market://") || url.startsWith("https://play.google.com")) {
                            PackageManager pm = getPackageManager();
                            List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
                            for (int i = 0; i < packageInfoList.size(); ++i) {
                                if (packageInfoList.get(i).packageName.equals("com.android.vending")) {
                                    intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.setPackage("com.android.vending");
                                    launched = true;
                                    break;

                                }
                            }
                        }
                        // Used when the URL is not a store link or the store package was not
                        // found: a plain VIEW intent lets the system choose a handler.
                        if (!launched) {
                            uri = Uri.parse(url);
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SafedkStartActivity(this, intent);

                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }).setNeutralButton("No", (dialog, which) -> dialog.dismiss()).create();
                alertDialog.show();
            }catch (Exception e){Log.e(TAG, e.toString());}

            if(need_quit_loop){
                Looper.loop();
            }

        });
    }

    public static native void nativeOnAndroidEvent(String result);

    /**
     * Logs a fixed marker, then starts the activity through the given kernel. A null intent
     * returns quietly, which OpenSNSUrl relies on for unknown ids.
     */
    public static void SafedkStartActivity(WDKernel kernel, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/engine/WDKernel;->startActivity(Landroid/content/Intent;)V");
        if(intent == null) return;
        kernel.startActivity(intent);
    }
    //Kernel中的顶级接口

    private boolean enableAD = true;
    /**
     * Checked only by ShowFullSceneAd; banner, video and self ads ignore this flag.
     */
    public void   EnableAd(boolean b){enableAD = b;}

    public void ShowAd(){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                need_quit_loop = true;
            }
            try {
                admgr.ShowBannerAd();
            }
            catch(Exception e) {
                Log.e(TAG, e.toString());
            }
            if(need_quit_loop){
                Looper.loop();
            }
        });
    }

    public void HideAd() {
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if (Looper.myLooper() == null) {
                Looper.prepare();
                need_quit_loop = true;
            }
            try {
                admgr.HideBannerAd();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            if (need_quit_loop) {
                Looper.loop();
            }
        });
    }

    /**
     * Passes bTop and align through to admgr unchanged, on the handler thread.
     */
    public void TopAd(boolean bTop, int align){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if (Looper.myLooper() == null) {
                Looper.prepare();
                need_quit_loop = true;
            }
            try {
                admgr.TopAd(bTop, align);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            if (need_quit_loop) {
                Looper.loop();
            }
        });
    }

    /**
     * Unlike the show methods, the query methods call admgr directly on the caller's thread.
     */
    public boolean IsBannerAdReady(){
        return admgr.IsBannerReady();
    }
    public boolean IsBannerShowed(){return admgr.IsBannerShowed();}

    /**
     * May return null or empty, so each caller here checks both before use.
     */
    public String GetCfgValue(String s) {
        return Wedo1SDK.Share().GetCfg(s);
    }

    /**
     * Shows an update prompt only when config "update_version" parses to an int greater than this
     * app's versionCode and "update_url" is non-empty. For example, "12" against versionCode 10
     * shows the dialog; "abc" throws NumberFormatException, which is caught and nothing is shown.
     */
    public void CheckUpdate(){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                need_quit_loop = true;
            }
            String strVer = GetCfgValue("update_version");
            if(strVer!=null && strVer.length() != 0) {
                try {
                    int v = Integer.parseInt(strVer);
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
                    if (packageInfo.versionCode < v) {
                        final String strUrl = GetCfgValue("update_url");
                        // Returns early without an update URL, so a newer version alone is not
                        // enough to prompt.
                        if (strUrl == null || strUrl.length() == 0) {
                            return;
                        }
                        // Empty title combined with FEATURE_NO_TITLE below leaves only the message
                        // and the two buttons.
                        String title = "";
                        boolean bZh = GetCurrentLanguage().equals("zh");
                        String content = bZh ? "检测到新版本,是否更新?" : "There is new version, whether or not to update?";
                        String ok = bZh ? "更新" : "Yes";
                        String cancel = bZh ? "取消" : "No";

                        //弹出升级窗口
                        final Dialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(content).setPositiveButton(ok, (dialog1, which) -> {
                            try{
                                Uri uri = Uri.parse(strUrl);
                                // A URL ending in ".apk" is downloaded in-app. On API 23+ without
                                // write permission, the dialog asks for it with code 1, and
                                // onRequestPermissionsResult calls LoadUpdate after a grant.
                                if(strUrl.endsWith(".apk")){
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_APK_PERMISSION);
                                    }else{
                                        LoadUpdate();
                                    }
                                }
                                else{
                                    // Non-APK URLs open in a viewer, using the same store-package
                                    // pinning as ShowLink.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    if(strUrl.startsWith("market://") || strUrl.startsWith("https://play.google.com")){
                                        PackageManager pm = getPackageManager();
                                        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
                                        for(int i = 0; i < packageInfoList.size(); ++i) {
                                            if(packageInfoList.get(i).packageName.equals("com.android.vending")){
                                                intent.setPackage("com.android.vending");
                                                break;
                                            }
                                        }
                                    }
                                    SafedkStartActivity(this, intent);
                                }
                            }catch (Exception e) {e.printStackTrace();}
                            dialog1.dismiss();
                        }).setNegativeButton(cancel, (dialog12, which) -> dialog12.dismiss()).create();
                        // Must come before show(), because a window feature cannot be requested
                        // once the dialog has installed its content.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (need_quit_loop) {
                    Looper.loop();
                }
            }
        });
    }


    /**
     * Opens the redemption-code dialog for mRedemptionCodePackage, which defaults to this app's
     * package and is cached on first use. Each result is forwarded as "context;count;msg", so
     * "abc", 3, "ok" becomes "abc;3;ok". Returning true tells the SDK the result was handled.
     */
    public void ShowSerialNumUI(){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                need_quit_loop = true;
            }
            try{
                if(mRedemptionCodePackage.isEmpty()){
                    Log.d(TAG, "getPackageName");
                    mRedemptionCodePackage = getPackageName();
                }
                Log.d(TAG, "ShowRedemptionCodeDlg");

                Wedo1SDK.Share().ShowRedemptionCodeDlg((context, count, msg) -> {
                    Log.d(TAG, "CallJni OnRedemptionResult");
                    CallJni("OnRedemptionResult", String.format("%s;%d;%s", context, count, msg), null);
                    return true;
                }, mRedemptionCodePackage);
            }catch (Exception e){Log.e(TAG, e.toString());}
            if (need_quit_loop) {
                Looper.loop();
            }
        });
    }

    /**
     * Re-reads "update_url" instead of taking an argument, so it can be resumed after the
     * permission callback. Only ".apk" URLs are enqueued; other URLs do nothing here.
     */
    protected void LoadUpdate() {
        try {
            final String strUrl = GetCfgValue("update_url");
            if (strUrl != null && strUrl.length() != 0) {
                try {
                    Uri uri = Uri.parse(strUrl);
                    if(strUrl.endsWith(".apk")){
                        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        // Keeps everything from the last "/" on, slash included. For example,
                        // ".../game.apk" saves as "/game.apk" under the public Downloads
                        // directory.
                        String title = strUrl.substring(strUrl.lastIndexOf("/"));
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);
                        // The notification stays visible while downloading and after completion,
                        // so the user can open the finished file from it.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setMimeType("application/vnd.android.package-archive");
                        request.allowScanningByMediaScanner();
                        request.setVisibleInDownloadsUi(true);
                        long downloadId = downloadManager.enqueue(request);
                        // The download id is persisted under preference file "downloadplato", key
                        // "plato"; later lookups must use these exact names.
                        getSharedPreferences("downloadplato", Activity.MODE_PRIVATE).edit().putLong("plato", downloadId).apply();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands this activity and the openQuitAd flag to the SDK's quit flow on the handler thread.
     */
    public void ShowQuitAd(boolean openQuitAd){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if (Looper.myLooper() == null) {
                Looper.prepare();
                need_quit_loop = true;
            }
            try {
                Wedo1SDK.Share().Quit(this, openQuitAd);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            if (need_quit_loop) {
                Looper.loop();
            }
        });
    }

    /**
     * Pure pass-through to Cocos2dxBitmap on the caller's thread, with the arguments unchanged and
     * in the same order.
     */
    public void createTextBitmapShadowStroke(final byte[] strFontName, final String strText,
                                             final int fontSize,
                                             final boolean enableWrap,
                                             final int shadowOffsetX, final int shadowOffsetY,
                                             final boolean bStroke, final  int strokeColor, final int shadowColor,
                                             final int shadowSize, final float shadowBlur, final int width, final int height){
        Cocos2dxBitmap.createTextBitmapShadowStroke(strFontName, strText, fontSize, enableWrap,
        shadowOffsetX, shadowOffsetY, bStroke, strokeColor, shadowColor, shadowSize, shadowBlur, width, height);
    }

    public boolean IsVideoADReady(){return admgr.IsVideoAdReady();}
    public boolean IsFullADReady(){return admgr.IsFullAdReady();}
    /**
     * Completion is not returned here. It arrives later through the callback installed in Init as
     * the native event OnVideoAdCompleted.
     */
    public void ShowVideoAD(){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                need_quit_loop = true;
            }
            try{
                admgr.ShowVideoAd();
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }
            if(need_quit_loop){
                Looper.loop();
            }
        });
    }

    /**
     * bringToFront keeps the spinner above views added to mLayout after Init, such as ad or GL
     * views.
     */
    public void ShowLoading(){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                need_quit_loop = true;
            }
            try{
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.bringToFront();
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }
            if(need_quit_loop){
                Looper.loop();
            }
        });
    }

    public void HideLoading(){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                need_quit_loop = true;
            }
            try{
                mProgressBar.setVisibility(View.GONE);
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }
            if(need_quit_loop){
                Looper.loop();
            }
        });
    }

    /**
     * Reads only the first line of /proc/meminfo, which the kernel formats like "MemTotal:
     * 3923456 kB". Splitting on whitespace gives ["MemTotal:", "3923456", "kB"], and 3923456 /
     * 1024 = 3831 MB with integer division. An IOException returns 0.
     */
    public long GetDeviceMemory() {
        long phoneTotal = 0;
        BufferedReader localBufferedReader = null;
        try {

            FileReader localFileReader = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(localFileReader, 8192);
            String phoneMemInfo = localBufferedReader.readLine();
            String[] array = phoneMemInfo.split("\\s+");
            phoneTotal = Integer.parseInt(array[1]) / 1024;

            localBufferedReader.close();
        } catch (IOException e) {}
        return phoneTotal;
    }

    /**
     * A targeted share is used only when packName is non-empty and installed; otherwise the
     * generic share path is used.
     */
    public void Share(String title,String url, String packName){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                need_quit_loop = true;
            }
            try{
                if(!packName.isEmpty() && ShareUtil.hasApp(this, packName))
                    ShareUtil.fixtoolshare(packName, this, url, title);
                else ShareUtil.shareDirect(this, title, url);
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }
            if(need_quit_loop){
                Looper.loop();
            }
        });
    }

    public boolean HasApp(String pack){
        return ShareUtil.hasApp(this, pack);
    }

    /**
     * Skipped entirely once the activity is finishing, which avoids showing a toast for a closing
     * screen. longShort 0 gives a short toast and any other value a long one.
     */
    public void ShowTips(String strText,int longShort){
        m_Handler.post(() -> {
            if(WDKernel.this.isFinishing()) return;
            boolean need_quit_loop = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                need_quit_loop = true;
            }
            try{
                int d = longShort==0?Toast.LENGTH_SHORT:Toast.LENGTH_LONG;
                Toast.makeText(WDKernel.this, strText, d).show();
            }
            catch(Exception e){
                Log.e(TAG, e.toString());
            }

            if(need_quit_loop){
                Looper.loop();
            }
        });
    }

    /**
     * Hides the status and navigation bars, and the sticky immersive flag lets a swipe reveal them
     * briefly. Called from both onCreate and onStart, so the flags are set again each time the
     * activity becomes visible.
     */
    protected void UnshowSystemUI()
    {
        View view = getWindow().getDecorView();
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public native void nativeSendEvent(EngineEvent event);
    //事件进入native层
    public native void nativeInitBitmapDC(int bitmapWidth, int bitmapHeight, byte[] textBuffer);
    public native boolean nativeGetStatus();

    /**
     * Empty means use this app's own package; ShowSerialNumUI fills it in on first use.
     */
    protected String mRedemptionCodePackage = "";
    protected Class mEntryActivity = null;
    /**
     * Home-key detection: a close-system-dialogs broadcast whose "reason" extra equals "homekey"
     * calls admgr.OnHome. Other reasons and missing extras are ignored.
     */
    class InnerReceiver extends BroadcastReceiver {

        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {//Home键
                        if(admgr!=null)admgr.OnHome();
                    }
                }
            }
        }
    }
    InnerReceiver homeReceiver = null;

    @Override
    protected void onStart() {
        super.onStart();
        // Forwards to admgr before re-applying the immersive flags.
        if(admgr!=null)admgr.OnStart();
        UnshowSystemUI();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(admgr!=null)admgr.OnStop();
    }

    /**
     * Returns empty in this class; subclasses can override it to supply a value.
     */
    public String GetAppURL(){
        return "";
    }
    public String GetPublishPlatform(){
        return "";
    }

    /**
     * Back is always consumed and passed to admgr, so the default Back handling that finishes the
     * activity never runs from this key. All other keys keep the default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (KeyEvent.KEYCODE_BACK == keyCode){
            if(admgr!=null)admgr.OnBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes n and time to TimeAlarm.SetAlarm, then calls TimeAlarm.SetTimeAlarm on this context;
     * title and info are not passed on.
     */
    public void SetNotification(int n, String title, String info, int time){
        TimeAlarm.SetAlarm(this, n, time);
        TimeAlarm.SetTimeAlarm(this);
    }

    public boolean IsSelfAdReady(){return admgr.IsSelfAdReady();}
    public void ShowSelfAd(){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if (Looper.myLooper() == null) {
                Looper.prepare();
                need_quit_loop = true;
            }
            try{
                admgr.ShowSelfAd();
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }
            if(need_quit_loop){
                Looper.loop();
            }
        });
    }

    /**
     * When enableAD is false, the return inside try skips both the ad and the trailing loop. The
     * flag is read when the runnable runs, not when it is posted.
     */
    public void ShowFullSceneAd(){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if (Looper.myLooper() == null) {
                Looper.prepare();
                need_quit_loop = true;
            }
            try{
                //检测是否可以显示广告
                if(!enableAD)return;
                admgr.ShowFullAd();
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }
            if(need_quit_loop){
                Looper.loop();
            }
        });
    }
    public boolean IsFullScreenAdShowing(){
        return admgr.IsFullAdShowing();
    }

    /**
     * Returns the native ad picture bytes only once the SDK is initialised and the page is ready,
     * and null before that. isH selects GetNavitePicH over GetNavitePicV.
     */
    public byte[] GetWD1Ad(boolean isH){
        if(Wedo1SDK.Share().IsInit() && Wedo1Page.Share().IsReady())
            return isH?Wedo1Page.Share().GetNavitePicH():Wedo1Page.Share().GetNavitePicV();

        return null;
    }

    /**
     * Unlike its neighbours, this does not check readiness first.
     */
    public String GetWD1AdFormat(){
        return Wedo1Page.Share().GetNavitePicFormat();
    }
    public void ClickWD1Ad(String url){
        if(Wedo1SDK.Share().IsInit() && Wedo1Page.Share().IsReady())
            Wedo1Page.Share().OpenAdUrl(url);
    }
    /**
     * Returns "" when not ready, logging which of the two conditions failed so callers can tell
     * them apart.
     */
    public String GetWD1AdUrl(){
        if(Wedo1SDK.Share().IsInit() && Wedo1Page.Share().IsReady())
            return Wedo1Page.Share().GetUrl();
        if(!Wedo1SDK.Share().IsInit() ) Log.e("wedo1", "Wedo1SDK not init");
        if(!Wedo1Page.Share().IsReady() ) Log.e("wedo1", "Wedo1Page not IsReady");
        return "";
    }

    /**
     * Starts loading icon slot id. GetWD1IconAd and GetWD1IconUrl return null or "" for that id
     * until IsReady(id) holds.
     */
    public void LoadWD1IconAd(int id){
        Wedo1Icon.Share().Load(this, id);
    }

    public byte[] GetWD1IconAd(int id){
        if(Wedo1SDK.Share().IsInit() && Wedo1Icon.Share().IsReady(id))
            return Wedo1Icon.Share().GetDrawableRaw(id);
        return null;
    }

    public String GetWD1IconUrl(int id){
        if(Wedo1SDK.Share().IsInit() && Wedo1Icon.Share().IsReady(id))
            return Wedo1Icon.Share().GetUrl(id);
        return "";
    }


    public  void ClickWD1IconAd(int id,String url)
    {
        if(Wedo1SDK.Share().IsInit() && Wedo1Icon.Share().IsReady(id))
            Wedo1Icon.Share().OpenAdUrl(id,url);
    }

    /**
     * Forwards every result to admgr after the framework's own handling.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(admgr!=null)admgr.OnActivityResult(requestCode,resultCode,data);
    }

    /**
     * id 0, 1 or 2 selects a social profile. Each opens the installed app through its deep link or
     * package when HasApp finds it, and otherwise opens the web page. Any other id leaves intent
     * null, which SafedkStartActivity ignores.
     */
    public void OpenSNSUrl(int id){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if (Looper.myLooper() == null) {
                Looper.prepare();
                need_quit_loop = true;
            }
            try{
                Intent intent = null;
                switch (id) {
                    case 0:
                        //Twitter
                        if (HasApp("com.twitter.android")) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=examplestudio"));
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/examplestudio"));
                        }
                        break;
                    case 1:
                        //facepage
                        if (HasApp("com.facebook.katana")) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
                            // Only this branch adds FLAG_ACTIVITY_NEW_TASK; the others start in
                            // the current task, which an Activity context allows.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/examplestudio"));
                        }
                        break;
                    case 2:
                        //Google+
                        if (HasApp("com.google.android.apps.plus")) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://plus.google.com/100000000000000000000/"));
                            intent.setPackage("com.google.android.apps.plus");
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/100000000000000000000/"));
                        }
                        break;
                    default:
                        break;
                }
                SafedkStartActivity(this, intent);
            }
            catch (Exception e){e.printStackTrace();}

            if(need_quit_loop){
                Looper.loop();
            }

        });
    }

    /**
     * Accepts names that are "cpu" followed only by digits: "cpu0" and "cpu12" pass, "cpufreq" and
     * "cpuidle" fail. Bare "cpu" also passes, because the digit loop runs zero times.
     */
    private final FileFilter CPU_FILTER = pathname -> {
        String path = pathname.getName();
        //只匹配 cpu 后跟数字的目录
        if (path.startsWith("cpu")) {
            for (int i = 3; i < path.length(); i++) {
                if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                    return false;
                }
            }
            return true;
        }
        return false;
    };
    /**
     * Returns the highest cpuinfo_max_freq across cores, in kHz as sysfs reports it. For files
     * holding "1804800" and "2419200" the result is 2419200. Cores are assumed to be numbered 0 to
     * cpuNums-1. Any IOException resets the result to 0 and stops.
     */
    public int GetMaxCpuFreq(){
        int maxFreq = 0;
        int cpuNums = 1;
        try{
            File dir =  new File("/sys/devices/system/cpu/");
            // listFiles returns null when the directory cannot be listed; the resulting
            // NullPointerException is caught, and cpuNums keeps its default of 1.
            cpuNums = dir.listFiles(CPU_FILTER).length;

        }catch(SecurityException e){
            /* Do nothing. */
        }catch(NullPointerException e){
            /* Do nothing. */
        }
        for(int i = 0; i < cpuNums; ++i){
            try {
                int tempFreq = 0;
                String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(path);
                if (cpuInfoMaxFreqFile.exists()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        // One read of at most 128 bytes; the value is a short decimal line, so one
                        // read is expected to hold it.
                        stream.read(buffer);
                        int endIndex = 0;
                        //Trim the first number out of the byte buffer.
                        while (buffer[endIndex] >= '0'
                                && buffer[endIndex] <= '9'
                                && endIndex < buffer.length)
                            endIndex++;
                        // Keeps only the leading digits, dropping the trailing newline. If there
                        // are no digits the string is empty, parseInt throws, and this core is
                        // skipped.
                        String str = new String(buffer, 0, endIndex);
                        tempFreq = Integer.parseInt(str);
                        if(tempFreq > maxFreq) maxFreq = tempFreq;
                    } catch (NumberFormatException e) {
                        // This core's bound is unreadable; the maximum of the others stays.
                    } finally {
                        stream.close();
                    }
                }
            }
            catch (IOException e)
            {
                maxFreq = 0;
                break;
            }
        }
        Log.e(TAG, "CPU Max Freq" + maxFreq);
        return maxFreq;
    }

    /**
     * ACTION_SENDTO with a "mailto:" URI limits the choice to mail apps, with subject and body
     * prefilled. If no app can handle it, a short "Failed to send" toast is posted through
     * ShowTips.
     */
    public void MailSendTo(String mail, String title, String content){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                need_quit_loop = true;
            }
            try{
                Intent data=new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:" + mail));
                data.putExtra(Intent.EXTRA_SUBJECT, title);
                data.putExtra(Intent.EXTRA_TEXT, content);
                SafedkStartActivity(this, data);
            }
            catch (Exception e){
                ShowTips("Failed to send", 0);
            }

            if(need_quit_loop){
                Looper.loop();
            }
        });
    }

    /**
     * The value loaded or generated in onCreate; it is empty only if read before onCreate.
     */
    public String GetUUID(){
        return mUUID;
    }
    public String GetAppPackageName(){
        return getApplication().getPackageName();
    }


    /**
     * Builds a custom input dialog. "OK" sends the field text to native as OnTextInput; Cancel,
     * Back or cancelling sends nothing. Touches outside do not dismiss it. pass masks the typed
     * text.
     */
    public void ShowInputDlg(String sInit, boolean pass){
        m_Handler.post(() -> {
            boolean need_quit_loop = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                need_quit_loop = true;
            }
            try{
                final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this).setCancelable(true).setIcon(this.getApplicationInfo().icon).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.show();
                // Clearing these flags after show() lets the EditText take focus and use the
                // keyboard, which dialogs otherwise block. The soft-input mode then asks for the
                // keyboard to open.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                RelativeLayout m = new RelativeLayout(this);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                float density = dm.density;

                RelativeLayout.LayoutParams lParamsM = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                final EditText name = new EditText(this);
                // Any id unique within m works; it only anchors the BELOW rule for the button row.
                name.setId(0x8A7);
                name.setInputType(pass?InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD:InputType.TYPE_CLASS_TEXT );
                name.setText(sInit);
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                m.addView(name, textParams);

                RelativeLayout mm = new RelativeLayout(this);
                Button btnSure = new Button(this);
                if(GetCurrentLanguage().contains("zh")) btnSure.setText(" 确定 ");
                else btnSure.setText("  OK  ");
                btnSure.setOnClickListener(view -> {
                    CallJni("OnTextInput", name.getText().toString(), null);
                    alertDialog.dismiss();
                });

                RelativeLayout.LayoutParams lParamsSure = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lParamsSure.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                mm.addView(btnSure, lParamsSure);

                Button btnCancel = new Button(this);
                if(GetCurrentLanguage().contains("zh")) btnCancel.setText(" 取消 ");
                else btnCancel.setText("Cancel");
                btnCancel.setOnClickListener(view -> alertDialog.dismiss());

                RelativeLayout.LayoutParams lParamsCancel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lParamsCancel.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                // 100 dp converted to pixels with rounding; density 2.0 gives (int)200.5 = 200 px
                // between the left edges of the two buttons.
                lParamsCancel.leftMargin = (int)(100 * density + 0.5);
                mm.addView(btnCancel, lParamsCancel);

                RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                msgParams.addRule(RelativeLayout.BELOW, 0x8A7);
                msgParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                m.addView(mm, msgParams);

                // Called after show(), so it replaces the dialog's default content with the custom
                // layout.
                alertDialog.setContentView(m);
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }

            if(need_quit_loop){
                Looper.loop();
            }
        });
    }
}
