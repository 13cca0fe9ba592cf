/*
 * Shows a help web page in a WebView and offers two buttons: one steps back through the page
 * history or closes the screen, the other opens a customer conversation through KarmaSDK. The page
 * URL and an optional DataBean come from the launching intent's extras. The layout and view ids
 * are looked up by name at runtime. If loading fails, or the page title contains "404 Not Found",
 * the WebView is blanked and the error layout replaces the scroll view. onCreate must read the
 * extras first, then build the two clients, then bind the views, because setupViews attaches those
 * clients and loads webUrl.
 */
package com.jaltevia.faq;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jaltevia.bean.DataBean;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.KarmaSDK;

public class FaqActivity extends Activity {

    /**
     * Tag used for every log line written by this activity.
     */
    private String TAG = "KarmaFaqActivity";

    /**
     * Read once from the "webviewUrl" extra; setupViews loads it, and the URL-override callback
     * logs it.
     */
    private String webUrl;

    private WebView webView;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private ScrollView scrollView;
    private RelativeLayout errorLayout;
    private ImageButton goBackButton;
    private ImageButton serviceButton;

    private Resources resources;

    /**
     * Optional; null when the caller passed no "userInfo" extra, and handed on unchanged to the
     * service conversation.
     */
    private DataBean userInfo;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout id is resolved by name, so a layout called "karmafaq" must exist in this
        // package; getIdentifier returns 0 when it is absent, and getLayout then throws
        // Resources.NotFoundException.
        View mainView = inflater.inflate(resources.getLayout(resources.getIdentifier("karmafaq", "layout", getPackageName())), null);

        setContentView(mainView);

        // Order matters: setupViews attaches the clients built by setupWebViews and loads the
        // webUrl read by loadArguments.
        loadArguments();
        setupWebViews();
        setupViews();
    }

    private void loadArguments() {
        // Precondition: the intent must carry extras, because the result is used without a null
        // check.
        Bundle argument = getIntent().getExtras();
        webUrl = argument.getString("webviewUrl");

        // Missing or unset extras give null, which only changes the log line written below.
        userInfo = (DataBean) argument.getSerializable("userInfo");
        if (userInfo == null) {
            KarmaLog.logMessage(TAG, "外部未传参 DataBean");
        } else {
            KarmaLog.logMessage(TAG, "外部已传参 DataBean");
        }
    }


    private void setupWebViews() {

        // These callbacks run once the client is attached in setupViews; before then scrollView
        // and errorLayout are still null, hence their null checks.
        webViewClient = new WebViewClient() {

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // On API 21 and above the requested URL is loaded in this same WebView, and
                // returning true tells WebView the navigation is already handled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    KarmaLog.logMessage(TAG, "shouldOverrideUrlLoading-WebResourceRequest>20:"+webUrl);
                    webView.loadUrl(request.getUrl().toString());
                } else {
                    KarmaLog.logMessage(TAG, "shouldOverrideUrlLoading-WebResourceRequest<20:"+webUrl);
                    webView.loadUrl(request.toString());
                }
                return true;
            }

            @Override
            @Deprecated
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                KarmaLog.logMessage(TAG, "shouldOverrideUrlLoading-url:"+url);

                // Below API 26 the URL is loaded here and true is returned; from API 26 on,
                // returning false lets WebView load the URL itself, so links stay in this view
                // either way.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    webView.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                KarmaLog.logMessage(TAG, "onPageStarted-url:"+url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                KarmaLog.logMessage(TAG, "onPageFinished-url:"+url);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only logs the status and reason; unlike onReceivedError, an HTTP error status
                // does not switch to the error layout.
                int statusCode = errorResponse.getStatusCode();
                String reasonPhrase = errorResponse.getReasonPhrase();
                KarmaLog.logMessage(TAG, "onReceivedHttpError-访问出错:"+statusCode+","+reasonPhrase);
            }

            @Override
            @Deprecated
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                KarmaLog.logMessage(TAG, "onReceivedError-访问出错:"+errorCode+","+description + ",failingUrl:"+failingUrl);
                // Loading about:blank replaces the failed page before the error layout is shown.
                webView.loadUrl("about:blank");
                if (scrollView != null) {
                    scrollView.setVisibility(View.GONE);
                }
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        };

        webChromeClient = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                KarmaLog.logMessage(TAG, "收到标题" + title);
                // A page titled, for example, "404 Not Found" gets the same error handling as a
                // load error, even when no load error is reported.
                if ( title.contains("404 Not Found") ) {
                    webView.loadUrl("about:blank");
                    if (scrollView != null) {
                        scrollView.setVisibility(View.GONE);
                    }
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }


    /**
     * 加载布局初始化资源
     */
    private void setupViews() {
        // Any exception here, such as a null view from an id that is not found, is logged and
        // skips the rest of the setup, including the page load.
        try {

            scrollView = (ScrollView)findViewById(resources.getIdentifier("layout_scroll", "id", getPackageName()));
            errorLayout = (RelativeLayout) findViewById(resources.getIdentifier("layout_error", "id", getPackageName()));
            goBackButton = (ImageButton) findViewById(resources.getIdentifier("btn_goback", "id", getPackageName()));
            goBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Passing false means the activity finishes itself when there is no history to
                    // go back to.
                    goBackOrFinish(false);
                }
            });
            serviceButton = (ImageButton) findViewById(resources.getIdentifier("btn_gotoservice", "id", getPackageName()));
            serviceButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // userInfo may be null here.
                    KarmaSDK.getInstance().showCSConversation(FaqActivity.this, userInfo);
                }
            });

            webView = (WebView) findViewById(resources.getIdentifier("webView", "id", getPackageName()));
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);

            // Clearing the history before the first load means canGoBack stays false on the
            // starting page.
            webView.clearCache(true);
            webView.clearHistory();
            // A colour value of 0 is fully transparent, so the layout behind the WebView shows
            // through.
            webView.setBackgroundColor(0); // 设置背景色
            webView.getSettings().setNeedInitialFocus(true);
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setUseWideViewPort(true);

            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);

            KarmaLog.logMessage(TAG, "loadUrl:"+webUrl);
            webView.loadUrl(webUrl);


        } catch (Exception ex) {
            KarmaLog.logException(ex.toString());
        }
    }


    /**
     * Returns true only when it navigated back in the WebView. Back navigation needs the scroll
     * view visible, so once the error layout is showing, back closes the screen. When fromSystem
     * is true it never finishes the activity itself; onBackPressed then calls super, which
     * finishes it. With no history, the back button calls finish(), while the system back key
     * returns false.
     */
    private boolean goBackOrFinish(boolean fromSystem) {
        if (webView != null && webView.canGoBack() && scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
            KarmaLog.logMessage(TAG, "canGoback 可以返回上一层");
            webView.goBack();
            return true;
        } else {
            if (!fromSystem) {
                finish();
            }
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        if (!goBackOrFinish(true)) {
            // 系统默认会调用 finish activity
            super.onBackPressed();
        }
    }

}
