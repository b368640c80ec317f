package com.lordetor.rmcontrol.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's language: stored once chosen, otherwise the system's. Each language of the map has
 * its labels in res/values-<code>.
 */
public class LangUtils {
    private static final String SP_LANG = "lang";
    private static final String KEY_LANG = "lang";

    /** Display name to language code, in the order the dialog lists them. */
    public static Map<String, String> getLangMap() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("English", "en");
        map.put("中文", "zh");
        return map;
    }

    public static String getLang(Context context) {
        String lang = context.getSharedPreferences(SP_LANG, Context.MODE_PRIVATE).getString(KEY_LANG, "");
        return TextUtils.isEmpty(lang) ? Locale.getDefault().getLanguage() : lang;
    }

    public static void setLang(Context context, String lang) {
        context.getSharedPreferences(SP_LANG, Context.MODE_PRIVATE).edit().putString(KEY_LANG, lang).apply();
    }

    /** Switches the resources of this context to the language. */
    @SuppressWarnings("deprecation")
    public static void changeLanguage(Context context, String lang) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(new Locale(lang));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** A context whose resources are in the language, for an activity's attachBaseContext. */
    public static Context attachBaseContext(Context context, String lang) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(lang));
        return context.createConfigurationContext(config);
    }

    /** Stores the chosen language and applies it to the context and to the application. */
    public static void onChangeLanguage(Context context, String lang) {
        if (TextUtils.isEmpty(lang)) {
            return;
        }
        setLang(context, lang);
        changeLanguage(context, lang);
        changeLanguage(context.getApplicationContext(), lang);
    }
}
