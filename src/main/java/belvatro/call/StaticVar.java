/*
 * Holds program-wide state as public static fields with starting values. Any code can read or
 * replace them directly, and no instance is needed because every member is static.
 */
package belvatro.call;

public class StaticVar {
    public static int incall = 0;
    public  static boolean screen=false;
    public static String wssPostUrl   = "http://post-host.example/";
    /**
     * A boxed Boolean rather than a primitive, so it can hold null, and unboxing it in a condition
     * would then throw NullPointerException.
     */
    public static Boolean callme      = true;
    public static String user         = "";
    public static String pass         = "";
    public static String hosts        = "";
    public static String wsUrl        = "";
    public static String domain       = "http://config-host.example/videotalk";
    public static String turn         = "";
    public static String appurl       = "https://play.google.com/store/apps/details?id=camtalk.app.com";
    public static String iid          = "0";
    public static boolean initiatorcheck=true;
    public static String block        = "";
    /**
     * Boxed Integer starting at 100000; kept apart from the primitive update field below, which
     * starts at 0.
     */
    public static Integer updates     = 100000;
    public static String notice       = "";
    public static String msg          = "";

    //----------------- Admob ------------------

    public static String admob_app_id             = "";
    public static String banner_home_footer       = "";
    public static String interstitial_full_screen = "";
    public static String encriptedkey = "";
    public static int update = 0;
    public static String rewarded_video = "";
    public static String mediaurl = "";

    /**
     * Stored as the text "1", not a number, so comparisons need string equality.
     */
    public static String intad="1";
    public static boolean first=true;
    public static boolean serverme    = true;
    public static int rwd=0;
    public static boolean ads=false;
    public static int rwd_host=10;
    public static String REPORTID="";

    public static String app_config="http://config-host.example/camtalk_rtc/app_config.php";
    public static String deviceid="";
    public static String version = "";
}
