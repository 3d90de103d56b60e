// Stand-in for the RateThisApp library (not served): a small working replacement. It keeps the
// install date, the launch count and an opt-out in preferences and shows the rate dialog once the
// configured days since install and launches are reached.
package com.kobakei.ratethisapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;

public class RateThisApp {
    static final String PREFS = "RateThisApp";
    static final String KEY_INSTALL_DATE = "install_date";
    static final String KEY_LAUNCH_TIMES = "launch_times";
    static final String KEY_OPT_OUT = "opt_out";

    private static Config config = new Config(7, 10);

    public static void init(Config newConfig) {
        config = newConfig;
    }

    /** Counts a launch; the first one records the install date. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    public static boolean showRateDialogIfNeeded(Activity activity) {
        if (!shouldShowRateDialog(activity)) return false;
        showRateDialog(activity);
        return true;
    }

    public static boolean shouldShowRateDialog(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_OPT_OUT, false)) return false;
        long installDate = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installDate);
        return prefs.getInt(KEY_LAUNCH_TIMES, 0) >= config.criteriaLaunchTimes
                && days >= config.criteriaInstallDays;
    }

    public static void showRateDialog(Activity activity) {
        SharedPreferences prefs = prefs(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(text(activity, config.titleId, "Rate this app"))
                .setMessage(text(activity, config.messageId, "Would you rate this app?"))
                .setPositiveButton(text(activity, config.yesButtonId, "Rate now"), (dialog, which) -> {
                    prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    Uri page = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
                    } catch (ActivityNotFoundException ignored) {
                        // no store or browser on this device
                    }
                })
                .setNegativeButton(text(activity, config.noButtonId, "No, thanks"),
                        (dialog, which) -> prefs.edit().putBoolean(KEY_OPT_OUT, true).apply())
                .setNeutralButton(text(activity, config.cancelButtonId, "Later"), (dialog, which) ->
                        prefs.edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                                .putInt(KEY_LAUNCH_TIMES, 0).apply());
        builder.show();
    }

    private static String text(Context context, int id, String fallback) {
        // Falls back to fixed English text, where the library uses its own translated string
        // resources.
        return id != 0 ? context.getString(id) : fallback;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class Config {
        final int criteriaInstallDays;
        final int criteriaLaunchTimes;
        int titleId;
        int messageId;
        int yesButtonId;
        int noButtonId;
        int cancelButtonId;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.criteriaInstallDays = criteriaInstallDays;
            this.criteriaLaunchTimes = criteriaLaunchTimes;
        }

        public void setTitle(int stringId) {
            titleId = stringId;
        }

        public void setMessage(int stringId) {
            messageId = stringId;
        }

        public void setYesButtonText(int stringId) {
            yesButtonId = stringId;
        }

        public void setNoButtonText(int stringId) {
            noButtonId = stringId;
        }

        public void setCancelButtonText(int stringId) {
            cancelButtonId = stringId;
        }
    }
}
