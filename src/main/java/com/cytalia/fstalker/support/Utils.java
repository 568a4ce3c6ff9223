/*
 * Holds preference key names and reads and writes values in the context's default
 * SharedPreferences. Each save commits before returning. Each load gives a default when the key is
 * absent: an empty string for text, false for flags. isPackageExists tells whether the package
 * manager knows a package name.
 */
package com.cytalia.fstalker.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class Utils {

    /**
     * Sign-in keys; the tests store the OAuth token, the secret and the account id under the first
     * three.
     */
    public static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    public static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    public static final String PREF_ID = "user_id";
    public static final String PREF_USER_NAME = "user_name";
    public static final String PREF_SCREEN_NAME = "screen_name";
    public static final String PREF_IMAGE_URL = "image_url";

    public static final String ISFACEBOOKAPP = "is_facebook_app";
    public static final String ISTWITTERAPP = "is_twitter_app";
    public static final String ISINSTAGRAMAPP = "is_instagram_app";

    /**
     * Flags read with LoadPrefBool; in the tests, setting TWITTERAPP_TOP_50 makes the first ten
     * list rows users, and TWITTER_REFRESH changes which later rows are shown.
     */
    public static final String TWITTERAPP_TOP_20 = "twitterapp_top_20";
    public static final String TWITTERAPP_TOP_50 = "twitterapp_top_50";
    public static final String TWITTERAPP_TOP_300 = "twitterapp_top_300";
    public static final String TWITTERAPP_SHARE = "twitterapp_share";
    public static final String TWITTERAPP_TWEET = "twitterapp_tweet";
    public static final String TWITTERAPP_INSTA = "twitterapp_insta";
    public static final String TWITTERAPP_RATE = "twitterapp_rate";
    public static final String TWITTERAPP_SHARE_SHOWN = "twitterapp_share_shown";
    public static final String TWITTERAPP_TWEET_SHOWN = "twitterapp_tweet_shown";
    public static final String TWITTERAPP_INSTA_SHOWN = "twitterapp_insta_shown";
    public static final String TWITTERAPP_RATE_SHOWN = "twitterapp_rate_shown";
    public static final String TWITTER_REFRESH = "twitter_refresh";

    public static final String INSTAGRAMAPP_SHARE = "instagramapp_share";
    public static final String INSTAGRAMAPP_TWEET = "instagramapp_tweet";
    public static final String INSTAGRAMAPP_INSTA = "instagramapp_insta";
    public static final String INSTAGRAMAPP_RATE = "instagramapp_rate";

    SharedPreferences sharedPreferences;

    public Utils(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void SavePref(String key, String value) {
        // commit writes to disk before returning, so the calling thread waits until the value is
        // stored.
        sharedPreferences.edit().putString(key, value).commit();
    }

    public String LoadPref(String key) {
        // A key holding a value that is not a string makes getString throw ClassCastException.
        return sharedPreferences.getString(key, "");
    }

    public void SavePrefBool(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean LoadPrefBool(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public static boolean isPackageExists(Context context, String packageName) {
        try {
            // Throws NameNotFoundException for an unknown package; on Android 11 and later, a
            // package hidden by visibility rules counts as missing too.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
