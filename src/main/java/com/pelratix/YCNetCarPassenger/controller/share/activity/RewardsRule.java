/*
 * Shows the rewards rule page in a WebView. onCreate sets the layout and title, then initViews
 * finds the WebView and initWebView loads the page, keeps followed links inside the same view and
 * reports load progress in the title until it reaches 100.
 */
package com.pelratix.YCNetCarPassenger.controller.share.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;

public class RewardsRule extends BaseTitleActivity {

    private WebView ruleView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_rule);
        initHead("奖励规则", false,"");
        initViews();
        initEvents();
    }


    @Override
    public void initViews() {
        ruleView = (WebView) findViewById(R.id.rule_wb);
        // Runs from initViews so ruleView is already found before it is configured.
        initWebView();
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void confirmClick(View view) {

    }

    private void initWebView() {
        progressBar = (ProgressBar) findViewById(R.id.rule_pb);
        ruleView.loadUrl("http://api.ridehail.example:8888/html/");
        ruleView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        ruleView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                RewardsRule.this.setTitle("页面加载中，请稍候..." + newProgress
                        + "%");
                // Activity progress runs from 0 to 10000, so the 0 to 100 value is scaled by 100;
                // e.g. 45 becomes 4500.
                RewardsRule.this.setProgress(newProgress * 100);
                // At 100 the title goes back to the app name and the progress bar is hidden.
                if (newProgress == 100) {
                    RewardsRule.this.setTitle(R.string.app_name);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
