/*
 * Builds a WebView in onCreateView, turns on JavaScript and DOM storage, and loads the URL that
 * newInstance put in the fragment's arguments. A WebViewClient and a WebChromeClient hand URL
 * overrides, page starts, page finishes and title changes to the one listener set through
 * setListener. Each hand-off checks for a null listener, so events that come before setListener,
 * or with no listener at all, are dropped. The WebView exists only from onCreateView until
 * onDestroyView destroys it and clears the field, so outside that span getWebView returns null and
 * goBack returns false.
 */
package com.obrodor.lib.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Fragment holding one WebView that opens the URL given to newInstance; page events go to the
 * WebViewListener.
 */
public class WebViewFragment extends Fragment {

    public interface WebViewListener {
        /** Returns true when the listener handled the URL, so the WebView does not load it. */
        boolean shouldOverrideUrl(WebView webView, String url);

        void onPageStarted2(WebView view, String url, Bitmap favicon);

        void onPageFinished2(WebView view, String url);

        void onTitleChanged(String title);
    }

    /**
     * Bundle key that newInstance writes the URL under and onCreateView reads it back from.
     */
    private static final String ARG_URL = "url";

    private WebView webView;
    /**
     * Read at every WebView event rather than copied into the clients, so it can be set or
     * replaced after the view exists; null means no listener.
     */
    private WebViewListener listener;

    /**
     * The URL travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment, rather than in a field that would be lost.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Goes back in the WebView's history; false when there is no page to go back to.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no listener this returns false, and the WebView then loads the URL itself.
                return listener != null && listener.shouldOverrideUrl(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) {
                    listener.onPageStarted2(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onPageFinished2(view, url);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) {
                    listener.onTitleChanged(title);
                }
            }
        });
        // If there is no argument bundle or no URL in it, the WebView stays blank and nothing is
        // loaded.
        if (getArguments() != null && getArguments().getString(ARG_URL) != null) {
            webView.loadUrl(getArguments().getString(ARG_URL));
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // destroy frees the WebView. Clearing the field makes goBack return false and
            // getWebView return null until the next onCreateView.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
