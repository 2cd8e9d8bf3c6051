/*
 * Names the in-process broadcasts for sign-in, sign-out, profile change and main tab switch, and
 * sends each one through BroadcastSender, so only receivers registered in this process for a
 * matching action get them. Only the tab switch carries any data.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.solnono.android.main.MainTab;

/**
 * The account and navigation broadcasts that screens register for through
 * BaseActivity.addReceiver.
 */
public class AccountBroadcasts {

    public static final String ACTION_LOGIN = "solmero.com.action.LOGIN";
    public static final String ACTION_LOGOUT = "solmero.com.action.LOGOUT";
    public static final String ACTION_UPDATE_PROFILE = "solmero.com.action.UPDATE_PROFILE";
    public static final String ACTION_SWITCH_MAIN_TAB = "com.solmero.lender.SWITCH_MAIN_TAB";

    public static void sendLoginBroadcast(Context context) {
        BroadcastSender.send(context, new Intent(ACTION_LOGIN));
    }

    public static void sendLogoutBroadcast(Context context) {
        BroadcastSender.send(context, new Intent(ACTION_LOGOUT));
    }

    public static void sendProfileUpdateBroadcast(Context context) {
        BroadcastSender.send(context, new Intent(ACTION_UPDATE_PROFILE));
    }

    /**
     * The main screen switches to the tab whose name is in the "event" extra.
     */
    public static void sendSwitchTabBroadcast(Context context, MainTab tab) {
        // The tab travels as its enum constant's name string, not its ordinal.
        BroadcastSender.send(context, new Intent(ACTION_SWITCH_MAIN_TAB).putExtra("event", tab.name()));
    }
}
