package com.lordetor.rmcontrol;

import android.app.Application;
import android.content.Context;

import com.lordetor.rmcontrol.tools.LangUtils;
import com.lordetor.rmcontrol.tools.SpUtil;
import com.lordetor.rmcontrol.tools.Util;

import cn.com.heaton.blelibrary.ble.Ble;

/**
 * The application: sets up what the singletons need at start (preferences, the click sound, the
 * BLE library) and applies the stored language to the application's resources.
 */
public class AppJava extends Application {
    private static AppJava sApp;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        SpUtil.INSTANCE.setSp(getSharedPreferences("rmcontrol", MODE_PRIVATE));
        LangUtils.changeLanguage(this, LangUtils.getLang(this));
        Ble.init(this);
        Util.Companion.initSound();
    }

    public static Context getContext() {
        return sApp;
    }

    public static AppJava getApp() {
        return sApp;
    }
}
