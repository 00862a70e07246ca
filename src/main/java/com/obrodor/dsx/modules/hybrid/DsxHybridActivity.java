package com.obrodor.dsx.modules.hybrid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.H5ShareInfo;
import com.obrodor.dsx.beans.HybridTitle;
import com.obrodor.dsx.beans.HybridTitleItem;
import com.obrodor.dsx.beans.ShareInfo;
import com.obrodor.dsx.modules.share.ShareSheetDialog;
import com.obrodor.dsx.util.ActivityRouter;
import com.obrodor.dsx.util.DsxUtils;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.share.ShareUtils;
import com.obrodor.lib.Logger;
import com.obrodor.lib.web.WebViewFragment;
import com.obrodor.lib.serializable.Parser;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DsxHybridActivity extends BaseActivity implements WebViewFragment.WebViewListener {
    /**
     * Created on first launch; after recreation it is looked up again by its tag, so a restored
     * activity reuses the existing fragment rather than adding a second one.
     */
    private WebViewFragment webViewFragment;
    private TextView titleView;
    /**
     * Title-bar config sent by the page via open_type 100. It is null until then and reset on
     * every page start, and null means the default back behaviour applies and right-button clicks
     * do nothing.
     */
    private HybridTitle hybridTitle;
    /**
     * Payload of the most recent share request, read by the share-sheet callbacks when a target is
     * picked.
     */
    private ShareInfo shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hybrid);

        // A null state means a fresh launch, so a new fragment is built from the intent's URL.
        // Otherwise the fragment manager has already restored it.
        if (savedInstanceState == null) {
            webViewFragment = WebViewFragment.newInstance(getHybridUrl(getIntent()));
            getSupportFragmentManager().beginTransaction().add(R.id.hybrid_content, webViewFragment, "WebViewFragment").commit();
        } else {
            webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("WebViewFragment");
        }

        // The listener is set again on every creation, because the restored fragment instance is
        // only found here and must be wired to this activity.
        if (null != webViewFragment) {
            webViewFragment.setListener(this);
        }

        initTitleView();
    }

    abstract protected String getHybridUrl(Intent intent);

    /**
     * Fallback for scheme links that handleOpenType does not claim. It routes through
     * ActivityRouter and always reports the URL as handled, so the WebView never loads it;
     * subclasses can override it.
     */
    protected boolean handleOpenBundle(Bundle open_bundle) {
        ActivityRouter.routeByOpenType(this, open_bundle);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Builds the centred title: one line, ellipsized at the end, bold 16dp, with 20dp side
     * padding. Its width is capped at screen width less 100dp, so a long title is truncated
     * instead of overlapping the title bar's side items.
     */
    private void initTitleView() {
        titleView = new TextView(this);
        titleView.setMaxLines(1);
        titleView.setPadding(AndroidUtils.dpToPx(this, 20), 0, AndroidUtils.dpToPx(this, 20), 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(ContextCompat.getColor(this, R.color.dsx_dark_222));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(lp);
        titleView.setMaxWidth(ScreenUtil.screenWidth() - AndroidUtils.dpToPx(this, 100));

        setTitleContent(titleView);
    }

    /**
     * Text takes priority over image. An item with neither removes any existing right-side view.
     */
    protected void setTitleItem(HybridTitleItem hybridTitleItem) {
        if (!TextUtils.isEmpty(hybridTitleItem.text)) {
            addTextTitle(hybridTitleItem.text);
        } else if (!TextUtils.isEmpty(hybridTitleItem.image)) {
            addImageTitle(hybridTitleItem.image);
        } else {
            setTitleRightContent(null);
        }
    }

    /**
     * The image arrives as base64 and is decoded by DsxUtils. The view is 40dp square with 10dp
     * padding on every side, which leaves a 20dp area for the bitmap, and it sits 6dp from the
     * right edge.
     */
    protected void addImageTitle(String base64Data) {
        ImageView imgView = new ImageView(this);
        imgView.setImageBitmap(DsxUtils.decodeBase64Bitmap(base64Data));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                AndroidUtils.dpToPx(this, 40),
                AndroidUtils.dpToPx(this, 40)
        );
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.rightMargin = AndroidUtils.dpToPx(this, 6);
        final int padding = AndroidUtils.dpToPx(this, 10);
        imgView.setPadding(padding, padding, padding, padding);
        imgView.setOnClickListener(clickListener);
        imgView.setLayoutParams(lp);

        setTitleRightContent(imgView);
    }

    protected void addTextTitle(String text) {
        TextView titleRightTxt = new TextView(this);
        titleRightTxt.setText(text);
        titleRightTxt.setPadding(AndroidUtils.dpToPx(this, 20), AndroidUtils.dpToPx(this, 10), 0, AndroidUtils.dpToPx(this, 10));
        titleRightTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleRightTxt.setTextColor(ContextCompat.getColor(this, R.color.dsx_blue_5f4aff));
        RelativeLayout.LayoutParams titleRightLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleRightLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleRightTxt.setLayoutParams(titleRightLp);
        // Both right-side views share one listener, and the action is looked up at click time, so
        // it always follows the latest hybridTitle.
        titleRightTxt.setOnClickListener(clickListener);

        setTitleRightContent(titleRightTxt);
    }

    private View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        protected void doClick(View view) {
            // Does nothing until the page has supplied a right item with a non-empty action.
            if (null == hybridTitle || null == hybridTitle.right || TextUtils.isEmpty(hybridTitle.right.action)) {
                return;
            }
            Logger.log("h5 right click action: " + hybridTitle.right.action);

            // "close" is handled natively. Any other action is treated as a JavaScript function
            // name and called with one empty-string argument.
            if (hybridTitle.right.action.equals("close")) {
                finish();
            } else {
                callJavascript(hybridTitle.right.action, "");
            }
        }
    };

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        if (url.startsWith("dashixiong://")) {
            String newUrl = url.substring(13);
            Logger.log("dsx url: " + url);
            // query parameters of the custom scheme become bundle entries
            Bundle bundle = new Bundle();
            if (newUrl.contains("?")) {
                String[] split = newUrl.split("\\?");
                if (split.length > 1) {
                    String[] split1 = split[1].split("\\&");
                    for (String aSplit1 : split1) {
                        // Only pairs that split into exactly two parts are kept. For example
                        // "a=b=c" (three parts) and "a=" (the trailing empty part is dropped) are
                        // both skipped. Values stay URL-encoded here; handleOpenType decodes them.
                        String[] split2 = aSplit1.split("\\=");
                        if (split2.length == 2) {
                            bundle.putString(split2[0], split2[1]);
                        }
                    }
                }
            }

            // When open_type is not a handled number, the bundle goes to handleOpenBundle, whose
            // result decides whether the URL is consumed.
            if (!handleOpenType(bundle)) {
                return handleOpenBundle(bundle);
            }

            return true;
        }

        return false;
    }

    /**
     * Returns true when the bundle was handled by one of the numbered open types. It returns false
     * when open_type is missing or rejected by AndroidUtils.isNumeric, or when its value is not
     * 100, 101 or 102.
     */
    public boolean handleOpenType(Bundle bundle) {
        final String open_type = bundle.getString("open_type");
        if (!AndroidUtils.isNumeric(open_type)) {
            return false;
        }

        switch (Integer.valueOf(open_type)) {
            case 100:
                String navigation = bundle.getString("dsx_navigation");
                if (!TextUtils.isEmpty(navigation)) {
                    // The config is URL-decoded and then parsed as JSON into HybridTitle. A right
                    // item, if present, replaces the right-side view at once.
                    hybridTitle = Parser.parse(URLDecoder.decode(navigation), HybridTitle.class);
                    if (null != hybridTitle && null != hybridTitle.right) {
                        setTitleItem(hybridTitle.right);
                    }
                    return true;
                }
                // without navigation data, falls through to the log handling
            case 101:
                String log = bundle.getString("log");
                if (!TextUtils.isEmpty(log)) {
                    // decode log
                    String url_decode = URLDecoder.decode(log);
                    try {
                        // Expects an object with a "path" event name and an optional
                        // "business_content" object. Every key of that object is logged as a
                        // string parameter, and an empty path logs nothing.
                        JSONObject jsonObject = new JSONObject(url_decode);
                        String path = jsonObject.optString("path");
                        if (!TextUtils.isEmpty(path)) {
                            JSONObject business_content = jsonObject.optJSONObject("business_content");
                            if (null != business_content) {
                                Bundle eventBundle = new Bundle();
                                Iterator<String> iterator = business_content.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    eventBundle.putString(key, business_content.optString(key));
                                }
                                AnalyticsManager.logEvent(path, eventBundle);
                            } else {
                                AnalyticsManager.logEvent(path);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            case 102:
                final String shareData = bundle.getString("share");
                if (!TextUtils.isEmpty(shareData)) {
                    openShare(shareData);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * The share JSON is URL-decoded and mapped to ShareInfo: sub_title becomes text and the base64
     * icon_data becomes a bitmap. The field is written before the sheet opens, so each target
     * callback reads the current payload.
     */
    protected void openShare(String shareData) {
        String decode = URLDecoder.decode(shareData);
        H5ShareInfo shareInfo = Parser.parse(decode, H5ShareInfo.class);
        if (null == shareInfo) {
            return;
        }
        this.shareInfo = new ShareInfo();
        this.shareInfo.title = shareInfo.title;
        this.shareInfo.text = shareInfo.sub_title;
        this.shareInfo.url = shareInfo.url;
        this.shareInfo.imageData = DsxUtils.decodeBase64Bitmap(shareInfo.icon_data);

        ShareSheetDialog sheetDialog = new ShareSheetDialog();
        sheetDialog.show(getSupportFragmentManager(), new ShareSheetDialog.ShareSheetListener() {
            @Override
            public void onWeChatShare() {
                if (null != DsxHybridActivity.this.shareInfo) {
                    ShareUtils.shareInfoToWechat(DsxHybridActivity.this.shareInfo);
                }
            }

            @Override
            public void onWeChatCircleShare() {
                if (null != DsxHybridActivity.this.shareInfo) {
                    ShareUtils.shareInfoToWechatMoments(DsxHybridActivity.this.shareInfo);
                }
            }

            @Override
            public void onQqShare() {
                if (null != DsxHybridActivity.this.shareInfo) {
                    ShareUtils.shareInfoToQQ(DsxHybridActivity.this.shareInfo);
                }
            }

            @Override
            public void onQqZoneShare() {
                if (null != DsxHybridActivity.this.shareInfo) {
                    ShareUtils.shareInfoToQZone(DsxHybridActivity.this.shareInfo);
                }
            }
        });
    }


    @Override
    public void onPageFinished2(WebView view, String url) {

    }

    /**
     * Clears the previous page's title config and right button, so back and right-button behaviour
     * return to the defaults until the new page sends open_type 100.
     */
    @Override
    public void onPageStarted2(WebView view, String url, Bitmap favicon) {
        hybridTitle = null;
        setTitleRightContent(null);
    }

    @Override
    public void onTitleChanged(String title) {
        Logger.log("receive webview title: " + title);
        // Titles that start with "http" and the literal "undefined" are shown as empty, like null
        // or empty titles.
        if (!TextUtils.isEmpty(title)) {
            if (title.startsWith("http")) {
                title = "";
            }
            if (title.equals("undefined")) {
                title = "";
            }
        } else {
            title = "";
        }

        titleView.setText(title);
    }



    /**
     * Builds and runs "javascript:name(args)" when the WebView exists and does nothing otherwise.
     * Each argument is URL-encoded and wrapped in double quotes. For example, jsMethod "f" with
     * params "a b" and "c" gives javascript:f("a+b","c"), and a single empty param gives
     * javascript:f(""). The returned value is only logged.
     */
    protected void callJavascript(String jsMethod, String... params) {
        final WebView webView = getWebView();

        if (null != webView) {
            String temp = "";
            if (null != params && params.length > 0) {
                StringBuilder halfJoin = new StringBuilder();
                for (String param : params) {
                    halfJoin.append(",")
                            .append("\"")
                            .append(URLEncoder.encode(param))
                            .append("\"");
                }
                // Drops the leading comma that the loop puts before the first argument.
                temp = halfJoin.substring(1);
            }

            final String script = "javascript:" + jsMethod + "(" + temp + ")";
            Logger.log("notifyHybrid script:" + script);
            webView.evaluateJavascript(script, new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    handleResponse((String) value);
                }

                public void handleResponse(String value) {
                    Logger.log("receive response from h5: " + value);
                }
            });
        }
    }


    /**
     * With no left action, the fragment's goBack result decides whether back is consumed. "close"
     * falls back to the base handling. Any other action is handed to the page as a JavaScript call
     * and consumes the back press.
     */
    @Override
    protected boolean shouldInterceptBack() {
        if (null == hybridTitle || null == hybridTitle.left || TextUtils.isEmpty(hybridTitle.left.action)) {
            if (null != webViewFragment) {
                return webViewFragment.goBack();
            } else {
                return super.shouldInterceptBack();
            }
        } else {
            if (hybridTitle.left.action.equals("close")) {
                return super.shouldInterceptBack();
            } else {
                callJavascript(hybridTitle.left.action, "");
                return true;
            }
        }
    }

    /**
     * Null while there is no fragment; callers check for it.
     */
    protected WebView getWebView() {
        return null != webViewFragment ? webViewFragment.getWebView() : null;
    }
}
