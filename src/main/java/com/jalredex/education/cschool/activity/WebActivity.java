/*
 * Shows a web page under a title bar. The launching intent supplies the URL as the "web" extra and
 * the heading as the "title" extra. Either extra may be absent, and then that part is left as the
 * layout defines it. The back control in the title bar closes the screen.
 */
package com.jalredex.education.cschool.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvodex.numberschool.R;
import com.jalredex.education.weex.util.StatusBarUtil;

public class WebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusBarUtil.StatusBarDarkLightColorLogic(this,0xFFF5C51E,Color.BLACK,true);
        Intent intent = this.getIntent();
        if (intent != null) {
            String web = intent.getStringExtra("web");
            if (web != null) {
                WebView wv = this.findViewById(R.id.web);
                // The page is loaded only when the "web" extra is present; without it the WebView
                // stays empty.
                wv.loadUrl(web);
            }
        }
        if (intent != null) {
            String title = intent.getStringExtra("title");
            if (title != null) {
                TextView tv = this.findViewById(R.id.title_content);
                tv.setText(title);
            }
        }
        View titleBack = this.findViewById(R.id.title_back);
        // finish() closes only this screen, so the user returns to whichever screen launched it.
        titleBack.setOnClickListener(v -> finish());
    }
}
