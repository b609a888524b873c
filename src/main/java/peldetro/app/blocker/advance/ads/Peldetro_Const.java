/*
 * Holds app-wide ad settings as mutable static fields shared between screens. The ad ID fields
 * start empty and are overwritten by the splash screen's fetch only when the server reports
 * success, so readers see empty strings until then. HOST_URL is the base to which script names are
 * appended.
 */
package peldetro.app.blocker.advance.ads;

public class Peldetro_Const {

    public static final String DEVELOPER_ID = "Acme Apps";

    public static String FB_BANNER_PUB_ID = "";
    //Facebook Interstitial
    public static String FB_INTERSTITIAL_AD_PUB_ID_1 = "";
    public static String FB_INTERSTITIAL_AD_PUB_ID_2 = "";
    //Facebook Native
    public static String FB_NATIVE_PUB_ID_1 = "";
    public static String FB_NATIVE_PUB_ID_2 = "";
    //Reward_Ad
    public static String REWARD_VIDEO = "";
    //Admob Native
    public static String AD_MOB_NATIVE_PUB_ID_1 = "";
    public static String AD_MOB_NATIVE_PUB_ID_2 = "";
    // InterstitialAd
    public static String AD_MOB_INTERSTITIAL_AD_PUB_ID_1 = "";
    public static String AD_MOB_INTERSTITIAL_AD_PUB_ID_2 = "";
    // Banner Ad
    public static String AD_MOB_BANNER_AD_PUB_ID = "";

    public static String START_APP_ID = "";
    /**
     * Compared with "YES" by the splash screen to choose between the ad screen and the home
     * screen.
     */
    public static String AD_SCREEN_VISIBLE = "";

    public static String PRIVACY_POLICY = "http://acme-apps.example/2018/04/privacy-policy.html";

    public static String HOST_URL = "https://ads.acme-apps.example/prank_adservice/";

    public static boolean is_Ads_Active=true;
}
