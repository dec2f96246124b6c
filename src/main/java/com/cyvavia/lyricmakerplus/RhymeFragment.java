/*
 * Shows a rhyme-lookup web page in a WebView below an ad banner. The custom client keeps links to
 * the page's own host inside the WebView and hands every other link to whatever app handles
 * ACTION_VIEW.
 */
package com.cyvavia.lyricmakerplus;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class RhymeFragment extends Fragment {

    private class RhymeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();

            // The host must match exactly, so any other subdomain counts as external. The literal
            // comes first, so a link with no host, such as mailto, compares to null without
            // throwing.
            if ("m.rhymer.com".equals(host)) {
                // Let Web-View handle the url
                return false;
            } else {
                // Start new intent to handle external links
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w("RhymeWebView", "No app opens " + url);
                }
                // Returning true stops the WebView from loading the link, even when no app could
                // open it and only a warning was logged.
                return true;
            }
        }
    }

    public RhymeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rhyme, container, false);
        AdView mAdView = (AdView) rootView.findViewById(R.id.adViewThree);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("743CD40BA095577381DEE576CA161B42").build();
        mAdView.loadAd(adRequest);
        WebView webView = (WebView) rootView.findViewById(R.id.webView);
        webView.setWebViewClient(new RhymeWebViewClient());
        WebSettings webSettings = webView.getSettings();
        // JavaScript is on for the page itself; with multiple windows off, links that ask for a
        // new window load in this view.
        webSettings.setJavaScriptEnabled(true);
        webSettings.supportZoom();
        webSettings.setSupportMultipleWindows(false);
        // Loaded over https, so no one on the network can rewrite the page; the link check above
        // gets this host.
        webView.loadUrl("https://m.rhymer.com/");
        return rootView;
    }
}
