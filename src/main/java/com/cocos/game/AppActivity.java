package com.cocos.game;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.plugin.NativeBridge;
import com.plugin.SdkInitHelper;
import com.plugin.TaptapAdMgr;

/**
 * The game's activity, reached after consent: the game's scripts call NativeBridge on it. A gift
 * code and an invite id come in as the extras "code" and "inviteId".
 */
public class AppActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeBridge.mMainActivity = this;
        NativeBridge.code = getIntent().getStringExtra("code");
        NativeBridge.inviteId = getIntent().getStringExtra("inviteId");
        SdkInitHelper.init(this);
    }

    @Override
    protected void onDestroy() {
        TaptapAdMgr.GetInstance().destroy(this);
        super.onDestroy();
    }
}
