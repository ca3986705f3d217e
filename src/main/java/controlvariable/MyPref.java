/*
 * Shared-preference key names kept in one place so writers and readers agree; StartActivity stores
 * an icon resource id under pref_icon.
 */
package controlvariable;

public class MyPref {
    //controlling vaviable
    public static final String pref_send_notify = "pref_send_notify";
    public static final String dont_show_again = "dont_show_again";
    public static final String pref_chat_times = "pref_chat_times"; //control times user chat
    public static final String read_detail_times = "read_detail_times";
    public static final String pref_icon = "pref_icon";
    public static final String pref_strUserInfo = "pref_strUserInfo";
}
