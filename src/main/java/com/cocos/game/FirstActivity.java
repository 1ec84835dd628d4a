package com.cocos.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

/**
 * The launcher: asks for consent to the user agreement and the privacy policy once, then opens
 * the game. Consent is the String "1" under privacy_sp/privacy, as NativeBridge reads it.
 */
public class FirstActivity extends Activity {
    /** Where the policy pages are served; the setting tapsdk.http.baseUrl points it elsewhere. */
    private static final String PAGES = "https://game.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("1".equals(getSharedPreferences("privacy_sp", Context.MODE_PRIVATE).getString("privacy", "0"))) {
            enterGame();
            return;
        }
        setContentView(LayoutIds.activity_first);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(LayoutIds.dialog_privacy);
        dialog.setCancelable(false);
        String pages = System.getProperty("tapsdk.http.baseUrl", PAGES);
        ((WebView) dialog.findViewById(ViewIds.web_yhxy)).loadUrl(pages + "/agreement.html");
        ((WebView) dialog.findViewById(ViewIds.web_yszc)).loadUrl(pages + "/privacy.html");
        dialog.findViewById(ViewIds.btn_enter).setOnClickListener(v -> {
            getSharedPreferences("privacy_sp", Context.MODE_PRIVATE).edit().putString("privacy", "1").apply();
            dialog.dismiss();
            enterGame();
        });
        dialog.findViewById(ViewIds.btn_exit).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.show();
    }

    private void enterGame() {
        startActivity(new Intent(this, AppActivity.class).putExtras(getIntent()));
        finish();
    }
}
