/*
 * Decides whether stats should be active by matching the device's locale strings against a fixed
 * allow-list. shouldActivateStats picks the check by API level: on Android N and later it scans
 * the whole user locale list, and before that it tests only the single default Locale.
 */
package peldetro.app.blocker.advance.screenblock.Misc;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.RequiresApi;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StatsHelper {

    /**
     * Matching is exact equality on Locale.toString(), so "en_US" matches but "en_CA" and plain
     * "en" do not; entries such as "zh_TW_#Hant" are the form toString gives a locale that carries
     * a script.
     */
    private static List<String> acceptedLocales = Arrays.asList(
            "ko", "ko_KR", "ko_KP",
            "ja", "ja_JP",
            "zh", "zh_CN_#Hans", "zh_HK_#Hans", "zh_MO_#Hans", "zh_SG_#Hans", "zh__#Hans", "zh_HK_#Hant", "zh_MO_#Hant", "zh_TW_#Hant", "zh__#Hant",
            "as_IN", "bn_IN", "brx_IN", "en_IN", "gu_IN", "hi", "hi_IN", "kn_IN", "ks_IN", "kok_IN", "ml", "ml_IN", "mr", "mr_IN", "ne_IN", "or", "or_IN", "pa_IN", "ta_IN", "te", "te_IN", "bo_IN", "ur_IN",
            "chr_US", "en_US", "haw_US", "lkt_US", "es_US",
            "kw_GB", "en_GB", "gd_GB", "cy_GB"
    );

    public static boolean shouldActivateStats() {
        // LocaleList exists only from API 24, so older devices take the single-locale path.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return checkLanguageN();
        } else {
            return checkLanguage();
        }
    }

    private static boolean checkLanguage() {
        Locale locale = Locale.getDefault();
        // For example, a default locale of en_GB prints "en_GB" and returns true, while fr_FR
        // returns false.
        return acceptedLocales.contains(locale.toString());
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static boolean checkLanguageN() {
        LocaleList localeList = LocaleList.getDefault();
        // Returns on the first matching entry at any position, so [fr_FR, en_GB] yields true at
        // index 1; an empty list yields false.
        for (int i = 0; i < localeList.size(); i++) {
            if (acceptedLocales.contains(localeList.get(i).toString())) {
                return true;
            }
        }
        return false;
    }

    public static void activateStats(Context context) {}

    public static void registerUser(Context context, int birthYear, int gender) {}

    public static void deactivateStats(Context context) {}
}
