/*
 * Acts as the process-wide entry point that the SDK core calls through SdkCore.Provider.
 * onApplicationLaunched only initializes ApplicationUtil, while install creates the core and
 * campaign singletons, records whether this is a first launch, stores the credentials and copies
 * the recognized options out of configMap. It also forwards CampaignObserver events to a static
 * listener when one is set. Property and enabled checks are answered by delegating to the user
 * manager. Each call to the two factory methods builds a new feature handler or action executor.
 * The only instance is built through the holder class.
 */
package unnamed;

import android.app.Application;

import com.helpshift.executors.ActionExecutor;
import com.helpshift.executors.CampaignActionExecutor;

import java.util.Map;

public class SdkFacade implements SdkCore.Provider, CampaignObserver {

    /**
     * Static and read at each event, so whatever listener is set there receives the events of
     * every forwarding callback below.
     */
    private static CampaignListener listener;

    /**
     * The JVM initializes this holder on the first getInstance call, which builds the single
     * instance once, lazily and without explicit locking.
     */
    static class SingletonHolder {
        private static final SdkFacade instance = new SdkFacade();
    }

    private SdkFacade() {

    }

    public static SdkFacade getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void onApplicationLaunched(Application application, String apiKey, String domainName, String appId, Map configMap) {
        ApplicationUtil.init(application);

    }

    @Override
    public void install(Application application, String apiKey, String domainName, String appId, Map configMap) {
        // Each getInstance call here runs for its side effect of creating the singleton, so all of
        // them exist in this order before any settings are written below.
        DataStore.getInstance();
        CoreController.getInstance();
        CoreSettings.getInstance();
        SessionManager.getInstance();
        CampaignsController controller = CampaignsController.getInstance();
        CampaignsSync.getInstance();

        // First launch flag is set only when the SDK was not installed before
        if (CoreSettings.getInstance().config.isInstalled()) {
            CoreSettings.getInstance().firstLaunchFlag.set(Boolean.valueOf(false));
        } else {
            CoreSettings.getInstance().firstLaunchFlag.set(Boolean.valueOf(true));
        }

        // Init Core Configurations
        CoreSettings.getInstance().config.setCredentials(apiKey, domainName, appId);

        // Notification behavior configurations
        if (configMap.get("notificationSound") != null &&
                configMap.get("notificationSound") instanceof Integer) {
            // A key that is missing or not an Integer leaves its notification setter uncalled;
            // e.g. a String "x" for notificationSound is ignored. configMap itself must be
            // non-null, since get is called on it directly.
            CoreSettings.getInstance().config.setNotificationSound((Integer) configMap.get("notificationSound"));
        }
        if (configMap.get("notificationIcon") != null &&
                configMap.get("notificationIcon") instanceof Integer) {
            CoreSettings.getInstance().config.setNotificationIcon((Integer) configMap.get("notificationIcon"));
        }
        if (configMap.get("largeNotificationIcon") != null &&
                configMap.get("largeNotificationIcon") instanceof Integer) {
            CoreSettings.getInstance().config.setLargeNotificationIcon((Integer) configMap.get("largeNotificationIcon"));
        }

        // Init SDK Library Configurations
        // SDK Type
        if (configMap.get("sdkType") != null &&
                configMap.get("sdkType") instanceof String) {
            controller.libraryConfig.setSdkType((String) configMap.get("sdkType"));
        } else {
            // Any sdkType that is not a String, including a missing key, falls back to "android";
            // e.g. an Integer 5 gives "android".
            controller.libraryConfig.setSdkType("android");
        }
        // Disable branding
        if (configMap.get("disableHelpshiftBranding") != null &&
                configMap.get("disableHelpshiftBranding") instanceof Boolean) {
            CoreSettings.getInstance().config.setBrandingDisabled((Boolean) configMap.get("disableHelpshiftBranding"));
        } else {
            // Unlike the notification keys, branding and polling are always written, defaulting to
            // false when the key is missing or not a Boolean, so a repeated install resets them.
            CoreSettings.getInstance().config.setBrandingDisabled(false);
        }
        // Inbox polling
        if (configMap.get("enableInboxPolling") != null &&
                configMap.get("enableInboxPolling") instanceof Boolean) {
            CoreSettings.getInstance().config.setInboxPollingEnabled((Boolean) configMap.get("enableInboxPolling"));
        } else {
            CoreSettings.getInstance().config.setInboxPollingEnabled(false);
        }
    }

    /**
     * The answer comes wholly from the controller's user manager; nothing is cached here.
     */
    public boolean hasProperty(String name, String type, String value) {
        return CampaignsController.getInstance().userManager.hasProperty(name, type, value);
    }

    public boolean isCampaignsEnabled() {
        return CampaignsController.getInstance().userManager.isCampaignsEnabled();
    }

    /**
     * Unlike CampaignManager, these callbacks reload no campaign list; they only pass the argument
     * through to the listener when one is set.
     */
    @Override
    public void campaignRemoved(String s) {
        if(listener != null) {
            listener.onCampaignRemoved(s);
        }
    }

    @Override
    public void campaignAdded(CampaignDetail campaign) {
        if(listener != null) {
            listener.onCampaignAdded(campaign);
        }
    }

    @Override
    public void campaignRead(String s) {
        if(listener != null) {
            listener.onCampaignRead(s);
        }
    }

    @Override
    public void campaignSeen(String s) {
        if(listener != null) {
            listener.onCampaignSeen(s);
        }
    }

    @Override
    public void iconImageDownloaded(String s) {
        if(listener != null) {
            listener.onIconImageDownloaded(s);
        }
    }

    @Override
    public void coverImageDownloaded(String s) {
        if(listener != null) {
            listener.onCoverImageDownloaded(s);
        }
    }

    @Override
    public FeatureHandler getFeatureHandler() {
        // A new handler is created on every call.
        return new CampaignsFeatureHandler();
    }

    @Override
    public ActionExecutor getActionExecutor() {
        return new CampaignActionExecutor();
    }

}
