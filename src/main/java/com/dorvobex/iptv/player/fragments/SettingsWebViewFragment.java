/*
 * Shows a web page inside the settings screen, chosen by the "req_tag" argument: the privacy
 * policy page, or the website page. The website page prefers the static dynamicWebUrl and
 * otherwise falls back to the support URL from the stored remote config. When a URL is found,
 * bindData configures and loads the WebView, and CustomWebViewClient shows the progress bar while
 * each page loads and hides it when the page finishes. When no URL is found, the WebView is hidden
 * and the progress bar is left showing instead. onPause clears dynamicWebUrl, so an override set
 * from outside applies only to the next time the page is shown.
 */
package com.dorvobex.iptv.player.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.SettingsFragmentActivity;
import com.dorvobex.iptv.player.models.RemoteConfigModel;
import com.dorvobex.iptv.player.utils.Config;
import com.dorvobex.iptv.player.utils.UtilMethods;

public class SettingsWebViewFragment extends Fragment {
    /**
     * Static, so it is shared by every instance and is set from outside this class. bindData reads
     * it only for the website tag, and onPause resets it to null.
     */
    public static String dynamicWebUrl = null;
    private RemoteConfigModel remoteConfig;
    private static final String ARG_PARAM1 = "req_tag";

    private String req_tag;
    private SettingsFragmentActivity mContext;
    private WebView webView;
    private TextView text_error;
    private ProgressBar progressBar;

    public SettingsWebViewFragment() {
        // Required empty public constructor
    }

    //        This method is to initialize fragment with arguments passed in bundle
    public static SettingsWebViewFragment newInstance(String param1) {
        SettingsWebViewFragment fragment = new SettingsWebViewFragment();
        Bundle args = new Bundle();
        // The tag stored under "req_tag" here is read back in onCreate and decides which URL
        // bindData loads.
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (SettingsFragmentActivity) getActivity();
        if (getArguments() != null) {
            req_tag = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_settings_web_view, container, false);
        bindViews(root);
        bindData();
        return root;
    }

    /**
     * bindViews() method is used for mapping views
     */
    private void bindViews(View root) {
        webView = root.findViewById(R.id.webView);
        progressBar = root.findViewById(R.id.progressBar);
        text_error = root.findViewById(R.id.text_error);
    }

    private void bindData() {
        UtilMethods.LogMethod("weburl_", String.valueOf(req_tag));
        remoteConfig = MyApplication.getInstance().getPrefManager().getRemoteConfig();
        String weburl = "";
        // If either the tag or the remote config is null, weburl stays "" and the else branch
        // below hides the WebView.
        if (req_tag != null && remoteConfig != null) {
            if (req_tag.equalsIgnoreCase(Config.SETTINGS_PRIVACY_POLICY)) {
                weburl = remoteConfig.getWeb_privacy_policy();
            } else if (req_tag.equalsIgnoreCase(Config.SETTINGS_WEBSITE)) {
                // A non-null dynamicWebUrl always wins, even when it is empty. Otherwise the
                // support URL is used if it is not "", else "". For example, with dynamicWebUrl
                // null and a support URL of "x", weburl becomes "x".
                weburl = dynamicWebUrl != null? dynamicWebUrl : !remoteConfig.getSupport_web().equals("")? remoteConfig.getSupport_web(): "";
            }
        }
        UtilMethods.LogMethod("weburl_", String.valueOf(weburl));
        // An empty weburl means no page is configured for this tag.
        if(!weburl.equalsIgnoreCase("")) {
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            webView.loadUrl(weburl);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.setHorizontalScrollBarEnabled(false);
            WebSettings webSettings = webView.getSettings();
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            // The custom client keeps followed links inside this WebView and toggles the progress
            // bar for each page load.
            webView.setWebViewClient(new CustomWebViewClient());
        }else {
            // With no URL, the progress bar stays visible in place of the page.
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps navigation inside this
            // WebView instead of handing the link to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The bar stays visible from this callback until onPageFinished hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the shared override means a later website request without a freshly set URL
        // falls back to the remote-config support URL.
        dynamicWebUrl = null;
    }
}
