/*
 * Hosts a web page, such as a lottery page, in a WebView and connects it to the app. initData
 * reads the required url and a type from the launching intent, configures the WebView and loads
 * the page. MyWebViewClient keeps same-host links inside the view, hands tel:, sms: and other-host
 * links to other apps, and answers marked script requests from assets. MyWebChromeClient turns
 * each non-empty page title into the header text and into the shareModel that the top-right button
 * shares. JsOperation is exposed to page scripts as "client", so a page can read user info, open
 * the login, register or main screens, share, and show or hide a progress dialog.
 */
package com.lansatro.hezuba.ui.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.LotteryUserModel;
import com.lansatro.hezuba.model.ShareModel;
import com.lansatro.hezuba.utils.AppHelper;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.utils.ShareHelper;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.DialogUtils;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.view.ShareDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 抽奖等网页的浏览页面
 * <p>
 * 传入url和type，type通过js接口随用户信息返回给网页
 */

@ContentView(R.layout.activity_lottery)
public class AppBrowserActivity extends BaseActivity {

    private static final String TAG = AppBrowserActivity.class.getSimpleName();
    @ViewInject(R.id.webview)
    private WebView webView;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressBar;
    /**
     * 页面title
     */
    @ViewInject(R.id.tv_custom_title)
    private TextView titleView;

    /**
     * Created on the first tap of the share button and reused on later taps.
     */
    private ShareDialog shareDialog;
    /**
     * Starting url from the intent. shouldOverrideUrlLoading compares the host of every later link
     * against this one, so it must stay the first loaded address.
     */
    private String url;
    /**
     * Value of the "type" extra, or 0 when the extra is absent. It is returned to the page inside
     * getUserInfo's JSON.
     */
    private int type;
    /**
     * Created in initData. JsOperation shows and hides it when the page asks, and onDestroy
     * dismisses it and sets it to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until the first non-empty page title arrives. While it is null, the share button only
     * shows an error toast.
     */
    private ShareModel shareModel;
    //js注入对应的跳转标记
    private static final String INJECTION_TAG = "**injection**";

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Both clients and the settings, including the "client" JS bridge, are installed before
        // loadUrl, so the first page already sees them.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        configureWebSettings();

        progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.tips_wait_ing), false);

        // A null intent or an empty url throws a RuntimeException, so the activity cannot run
        // without a url.
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            // This is only a warning: a type of 0 or below still loads the page and is passed to
            // it unchanged.
            if (type <= 0) {
                LogUtils.logWarn(TAG, "注意：如果是抽奖页面，必须传入LotteryUserModel.REGISTER or LotteryUserModel.PUBLISH");
            }
            url = intent.getStringExtra("url");
            LogUtils.logVerbose(TAG, "url:" + url);
            if (!TextUtils.isEmpty(url)) {
                loadUrl(url);
            } else {
                throw new RuntimeException("url不能为null");
            }
        } else {
            throw new RuntimeException("必须传入有效的数据");
        }

    }

    /**
     * 获取用户信息
     *
     * @return
     */
    private String encodeUserInfo() {
        LotteryUserModel lotteryModel = new LotteryUserModel();
        lotteryModel.setAppVersion(AppHelper.getInstance().getVersionName());
        lotteryModel.setSid(UserPrefs.getSid());
        lotteryModel.setType(type);
        String userInfoJson = GsonHelper.getGson().toJson(lotteryModel);

        LogUtils.logVerbose(TAG, "用户信息ecode之前：" + userInfoJson);
        String userInfo = null;
        try {
            userInfo = URLEncoder.encode(userInfoJson, "UTF-8");
            LogUtils.logVerbose(TAG, "用户信息ecode之后：" + userInfo);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.logDebug(TAG, "getLotteryUserModel", e);
        }

        return userInfo;
    }

    /**
     * Called once from initData, before the first page loads.
     */
    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setJavaScriptEnabled(true);           //支持js
        webSettings.setSupportZoom(true);        //设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);         //设置出现缩放工具
        webSettings.setDisplayZoomControls(false); //不显示webview缩放按钮
        //扩大比例的缩放
        webSettings.setUseWideViewPort(true);            //设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true); //缩放至屏幕大小
        //设置支持HTML5的新特性和离线缓存
        webSettings.setAppCacheEnabled(true);//开启App Cache
        webSettings.setDomStorageEnabled(true);//开启Local Storage
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);//开启 Application Caches 功能
        webSettings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());//设置Application Caches 缓存目录
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheMaxSize(10 * 1024 * 1024);//设置 Application Caches 的缓存空间最大值
        webSettings.setAllowFileAccess(true);
        //5.0以上禁止混合内容加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        webSettings.setDefaultTextEncodingName("UTF-8");

        // Registers JsOperation under the name client, so page scripts call methods such as
        // client.getUserInfo(). Only methods annotated with @JavascriptInterface are reachable
        // from the page.
        webView.addJavascriptInterface(new JsOperation(), "client");
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding, so a page with an
            // invalid certificate is never shown.
            handler.cancel();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // The default response is kept as the fallback, so a marked url whose asset cannot be
            // opened still gets super's result.
            WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, url);
            // 带注入标记的请求改为返回assets中对应的js文件
            if (url != null && url.contains(INJECTION_TAG)) {
                try {
                    // Example: for a url ending in "**injection**js/bridge.js", the text after the
                    // 13-character marker, "js/bridge.js", is opened from assets and served as
                    // JavaScript.
                    String path = url.substring(url.indexOf(INJECTION_TAG) + INJECTION_TAG.length(), url.length());
                    webResourceResponse = new WebResourceResponse("application/javascript", "UTF8", context.getAssets().open(path));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return webResourceResponse;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: and sms: links open the dialer or a messaging app. A missing handler is only
            // logged, and the page is reloaded either way.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.logDebug(TAG, "shouldOverrideUrlLoading", e);
                }
                view.reload();
            } else if (url.startsWith("sms:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.logDebug(TAG, "shouldOverrideUrlLoading", e);
                }
                view.reload();
            } else {
                // Any other link stays in the WebView only when its host equals the starting url's
                // host, ignoring case. A link with no host, such as mailto:, gives null, fails the
                // match and goes to ACTION_VIEW.
                Uri target = Uri.parse(url);
                String startHost = Uri.parse(AppBrowserActivity.this.url).getHost();
                if (startHost != null && startHost.equalsIgnoreCase(target.getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logDebug(TAG, "shouldOverrideUrlLoading", e);
                    }
                }
            }
            // Returning true in every branch means WebView never follows a link on its own; each
            // branch above decides where the link goes.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the top bar here as well, for pages that finish without ever reporting 50 or
            // more in onProgressChanged.
            progressBar.setVisibility(View.GONE);
            LogUtils.logVerbose(TAG, "网页已经加载完毕");
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LogUtils.logVerbose(TAG, message);
            // Alerts are only logged. Confirming the result at once lets the script continue
            // without a dialog, and returning true stops WebView from showing its own.
            result.confirm();
            return true;
        }

        /**
         * 获取页面title
         *
         * @param view
         * @param title
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Empty titles are ignored, so the header and shareModel keep the values from the
            // previous page.
            if (!TextUtils.isEmpty(title)) {
                setTitleText(title);
                titleView.setText(title);

                // A fresh model is built for each title. Its link is the WebView's current url,
                // not the starting url.
                shareModel = new ShareModel();
                shareModel.setTitle(title);
                shareModel.setUrl(view.getUrl());
                shareModel.setDesc(getString(R.string.common_share_desc));

                LogUtils.logVerbose(TAG, "url链接 = " + url);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // The bar is hidden once loading reaches half, which is earlier than onPageFinished.
            // Nothing in this class sets it visible again for later pages.
            if (newProgress >= 50) {
                progressBar.setVisibility(View.GONE);
                LogUtils.logVerbose(TAG, "页面加载超过50%，关闭progressbar");
            }
        }
    }

    /**
     * Methods that page scripts call through the name "client". These calls arrive on a WebView
     * background thread, which is why the UI work is posted to the main thread.
     */
    public class JsOperation {
        @JavascriptInterface
        public void weixinShare(String data) {
            LogUtils.logVerbose(TAG, "接收到来自js的数据：" + data);
            if (!TextUtils.isEmpty(data)) {
                // The JSON is parsed into a ShareModel, whose title, content and url are read on
                // the UI thread. An empty string only shows a toast.
                final ShareModel shareData = GsonHelper.parseModel(data, ShareModel.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareHelper.shareToWeixinCircle(AppBrowserActivity.this, shareData.getTitle(), shareData.getContent(), shareData.getUrl());
                    }
                });
            } else {
                ToastUtils.showShortMessage("传入数据非法...");
            }
        }

        @JavascriptInterface
        public void login() {
            LogUtils.logVerbose(TAG, "js 调用 login");
            // Adds this activity to the application's temp-activity list before opening login.
            // BindMobileActivity calls finishTempActivities after a successful bind.
            HezubaApplication.getInstance().addTempActivity(AppBrowserActivity.this);
            openActivity(LoginActivity.class);
        }

        @JavascriptInterface
        public void register() {
            LogUtils.logVerbose(TAG, "js 调用 register");
            // Same registration as in login, so the browser is in the temp list while registration
            // is open.
            HezubaApplication.getInstance().addTempActivity(AppBrowserActivity.this);
            openActivity(RegistActivity.class);
        }

        @JavascriptInterface
        public void publish() {
            LogUtils.logVerbose(TAG, "js 调用 publish");
            // Posted through mainHandler rather than run inline. MainActivity receives the extra
            // "event" = 10, and this activity is not added to the temp list.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    openActivity(MainActivity.class, "event", 10);
                }
            });
        }

        @JavascriptInterface
        public void toMainPage() {
            HezubaApplication.getInstance().addTempActivity(AppBrowserActivity.this);
            openActivity(MainActivity.class);
            LogUtils.logVerbose(TAG, "js 调用 toMainPage");
        }

        @JavascriptInterface
        public String getUserInfo() {
            // Returns raw JSON holding the app version, sid and type, without URL encoding. The
            // sid is read from UserPrefs at call time, so it reflects a login made in the
            // meantime.
            LotteryUserModel lotteryModel = new LotteryUserModel();
            lotteryModel.setAppVersion(AppHelper.getInstance().getVersionName());
            lotteryModel.setSid(UserPrefs.getSid());
            lotteryModel.setType(type);
            String userInfoJson = GsonHelper.getGson().toJson(lotteryModel);

            return userInfoJson;
        }

        @JavascriptInterface
        public void showProgressBar() {
            LogUtils.logVerbose(TAG, "showProgressBar");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The null check covers calls that arrive after onDestroy has set the field to
                    // null.
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void hideProgressBar() {
            LogUtils.logVerbose(TAG, "hideProgressBar");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 点击更多触发分享事件
     *
     * @param view
     */
    @Event(R.id.iv_right)
    private void onRightMoreClickListener(View view) {
        // shareModel is filled by onReceivedTitle. The dialog is built once with the model current
        // at the first tap, and later titles do not reach the cached dialog.
        if (shareModel != null) {
            if (shareDialog == null) {
                shareDialog = new ShareDialog(AppBrowserActivity.this, shareModel);
            }
            shareDialog.show();
        } else {
            ToastUtils.showShort(getString(R.string.error_no_result));
        }
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is resumed and paused together with the activity.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logWarn(TAG, TAG + " onPause");
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logWarn(TAG, TAG + " onDestroy");
        // Dismisses a dialog that is still showing before destroying the WebView. The WebView must
        // not be used after destroy.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        webView.destroy();
    }
}
