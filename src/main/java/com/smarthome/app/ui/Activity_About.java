/*
 * Shows an about page in a WebView with JavaScript enabled. While the page loads, the action bar
 * shows a loading title, and the WebViewClient's onPageFinished callback switches it to the about
 * title.
 */
package com.smarthome.app.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altafen.smarthome.R;

public class Activity_About extends Activity_Base {
    WebView browser = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initView();
    }

    void initView() {
        setActionBarTitle("加载中");
        browser = (WebView) findViewById(R.id.webView1);
        // A WebViewClient keeps link clicks inside this WebView and provides the page-finished
        // hook.
        browser.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                setActionBarTitle("关于我们");
            }
        });
        browser.getSettings().setJavaScriptEnabled(true);
        browser.loadUrl("http://www.company.example/");
    }

}
