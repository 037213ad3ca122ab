/*
 * Loads the detail web page for the listing id passed in the "id" extra and sends each link the
 * page opens to the right place. tel: links go to the dialer, sms: links to the messaging app,
 * http(s) links on the detail host stay in the WebView, and all other links go to an outside
 * viewer. The page can call client.favorite(). When the user is logged in this posts a favorite
 * request for the same id, and otherwise it opens the login screen.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.utils.AppHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @Todo 房源详情
 */
@ContentView(R.layout.activity_apart_detail)
public class ApartmentDetailActivity extends BaseActivity {
    private static final String TAG = ApartmentDetailActivity.class.getSimpleName();

    @ViewInject(R.id.webview)
    private WebView webView;

    @ViewInject(R.id.progressbar)
    private ProgressBar progressBar;

    /**
     * The listing id from the intent. It builds the page URL and is sent as typeValueId by
     * favorite(), so it must be set before the page calls favorite().
     */
    private String id;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        webView.setWebViewClient(new MyWebViewClient());
        String url = ApiUrls.APARTMENT_DETAIL_URL;
        Intent intent = getIntent();
        if(intent != null){
            id = intent.getStringExtra("id");
            // With no id, the method returns before JavaScript is enabled, the URL is built or the
            // bridge is added, so nothing is loaded.
            if(id == null){
                return;
            }
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAppCacheEnabled(false);
            String appVersion = AppHelper.getInstance().getVersionName();
            // The mixed content mode can only be set on API 21 and up, and the file URL access
            // flags on API 16 and up, so each is guarded by a version check.
            if (Build.VERSION.SDK_INT >= 21) {
                int mode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
                webSettings.setMixedContentMode(mode);
            }
            if(Build.VERSION.SDK_INT>=16){
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            // For example, version "1.2" and id "35" give base + "?appVersion=1.2&_test&id=35".
            url += "?appVersion=" + appVersion + "&_test&id=" + id;
            webView.loadUrl(url);
            LogUtils.logError(TAG,"res"+url);
            // Page script reaches this object as window.client.
            webView.addJavascriptInterface(new JsOperation(), "client");
        }
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A missing dialer or messaging app is only logged. The current page is then reloaded.
            if (url.startsWith("tel:")) { // 拨打电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.logError(TAG, "no activity for " + url);
                }
                view.reload();
            } else if(url.startsWith("sms:")) { // 发送短信
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.logError(TAG, "no activity for " + url);
                }
                view.reload();
            } else if (isAppPage(url)) {
                view.loadUrl(url);
            } else {
                // Any other link is handed to a system ACTION_VIEW intent. If no app can handle
                // it, the failure is only logged.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    LogUtils.logError(TAG, "no activity for " + url);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 结束时
            super.onPageFinished(view, url);
            // The progress bar is hidden when a page finishes loading. Nothing in this class shows
            // it again.
            progressBar.setVisibility(View.GONE);
            LogUtils.logVerbose(TAG, "网页已经加载完毕");
        }
    }

    private boolean isAppPage(String url) {
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        String host = target.getHost();
        String baseHost = Uri.parse(ApiUrls.APARTMENT_DETAIL_URL).getHost();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host != null && host.equalsIgnoreCase(baseHost);
    }

    public class JsOperation {
        @JavascriptInterface
        public void favorite() {
            boolean isLogin = UserPrefs.isLoggedIn();
            if(isLogin) {
                RequestParams requestParams = HttpRequestHelper.createRequestParams(ApiUrls.USER_FAVORITE_URL);
                // The type id "4" is sent together with this page's listing id as typeValueId. A
                // success shows a toast, and any failure shows the generic data-error toast.
                requestParams.addBodyParameter("typeId","4");
                requestParams.addBodyParameter("typeValueId", id);

                HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        //收藏成功
                        ToastUtils.showLong(R.string.tips_faved_success);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.showShort(R.string.error_get_data);
                    }
                });
            }else {
                //当用户没有登录的时候 跳转到登陆页面
                openActivity(LoginActivity.class);
            }
        }
    }
}
