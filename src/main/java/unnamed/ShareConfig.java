/*
 * Keeps share settings in static fields filled by configure and opens SettingShareActivity to
 * share a ShareData item. share first checks the app name, logo URL and app URL; if any is null it
 * shows a toast instead, so configure must run before share.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.solmero.android.share.SettingShareActivity;
import com.solmero.android.widgets.popup.SmartToast;
import com.solnono.android.R;

public class ShareConfig {
    /**
     * Package-private; set only through configure and passed to the share screen as intent extras.
     */
    static String weiboAppKey;
    static String wechatAppId;
    static String qqAppId;
    public static String appName;
    public static String appLogoUrl;
    public static String appUrl;
    public static int shareSource;

    public static void share(final Activity activity, ShareData shareInfo) {
        // Only these three are required; null platform keys are passed through as null extras.
        if (appName == null || appLogoUrl == null || appUrl == null) {
            SmartToast.show(activity, activity.getString(R.string.drshare_shareApi_defaultIsNull));
            return;
        }
        // The item's title, description, icon URL and link plus the three platform ids travel as
        // extras; appName, appUrl, appLogoUrl and shareSource are not put on the intent.
        Intent intent = new Intent(activity, SettingShareActivity.class);
        intent.putExtra("title", shareInfo.title);
        intent.putExtra("description", shareInfo.description);
        intent.putExtra("icon_url", shareInfo.iconUrl);
        intent.putExtra("link", shareInfo.link);
        intent.putExtra("weibo_app_key", weiboAppKey);
        intent.putExtra("wechat_app_id", wechatAppId);
        intent.putExtra("qq_app_id", qqAppId);
        activity.startActivity(intent);
    }

    public static void configure(String weiboAppKey, String wechatAppId, String qqAppId, String appName, String appUrl, String appLogoUrl, int shareSource) {
        ShareConfig.weiboAppKey = weiboAppKey;
        ShareConfig.wechatAppId = wechatAppId;
        ShareConfig.qqAppId = qqAppId;
        ShareConfig.appName = appName;
        ShareConfig.appUrl = appUrl;
        ShareConfig.appLogoUrl = appLogoUrl;
        ShareConfig.shareSource = shareSource;
    }
}
