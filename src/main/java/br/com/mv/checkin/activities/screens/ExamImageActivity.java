/*
 * Shows two tabs, an exam image and a report, each in its own WebView that is set up and loaded
 * when its tab is selected. Each load opens a progress dialog the user cannot cancel and schedules
 * its dismissal after a fixed delay, 3 s for the exam and 8 s for the report, without waiting for
 * the page to finish. The time and dialog fields carry that delay and dialog from the tab's load
 * method into load.
 */
package br.com.mv.checkin.activities.screens;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;

import br.com.mv.checkin.R;

public class ExamImageActivity extends AppCompatActivity{

    private int time = 3000;

    private ProgressDialog dialog;


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_exam_image);

            TabHost tab = (TabHost) findViewById(R.id.exams_tab_host);
            tab.setup();

            // create the tab Control Panel.
            TabHost.TabSpec examTab = tab.newTabSpec(this.getString(R.string.tab_exam));
            examTab.setContent(R.id.linear_exam_image);
            examTab.setIndicator(this.getString(R.string.tab_exam));
            tab.addTab(examTab);

            // create the tab Control Panel.
            TabHost.TabSpec laudoTab = tab.newTabSpec(this.getString(R.string.tab_laudo));
            laudoTab.setContent(R.id.linear_exam_laudo);
            laudoTab.setIndicator(this.getString(R.string.tab_laudo));
            tab.addTab(laudoTab);

            tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String s) {
                    if(s.equals(ExamImageActivity.this.getString(R.string.tab_exam)))
                        ExamImageActivity.this.examWebView();
                    else if(s.equals(ExamImageActivity.this.getString(R.string.tab_laudo)))
                        ExamImageActivity.this.laudoWebView();
                }
            });

            // The listener is attached after the tabs are added, so the first tab's page is loaded
            // here explicitly.
            this.examWebView();

        }


    private void examWebView(){
        time = 3000;

        // Indeterminate and not cancelable, so only the delayed dismiss in load closes it.
        dialog = ProgressDialog.show(ExamImageActivity.this, "Aviso",
                "Carregando", true, false);

        WebView webView = (WebView)findViewById(R.id.exam_web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport fits the page to the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setAppCacheEnabled(false);
        webView.loadUrl("https://203.0.113.30:1186/mconnect/pages/webviewer/integratormconnectMV.htm?acnumber=1963943");
        this.load();

    }

    private void laudoWebView(){
        // Set before load, which reads time when it posts the dismissal.
        time = 8000;

        dialog = ProgressDialog.show(ExamImageActivity.this, "Aviso",
                "Carregando", true, false);

        WebView webView = (WebView)findViewById(R.id.exam_web_view_laudo);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setAppCacheEnabled(false);
        // Only the report view gets built-in zoom controls.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=https://files.example/laudo/ac1204528.pdf");
        this.load();

    }

    private void load(){

        // Created on the main thread, the Handler posts to its looper; the runnable reads dialog
        // when it fires, so it dismisses whichever dialog was stored last.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                dialog.dismiss();
            }
        }, time);

        }
    }
