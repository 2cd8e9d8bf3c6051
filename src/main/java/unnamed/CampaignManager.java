/*
 * Observes campaign changes and relays them to an optional CampaignListener. Every callback first
 * reloads the campaign list from the repository for the current user, found through the
 * CampaignsController singleton. Only then does it forward the same argument to the listener, if
 * one is set, so the stored list is already refreshed when the listener runs.
 */
package unnamed;

import java.util.List;

public class CampaignManager implements CampaignObserver {

    private CampaignRepository repository;
    private CampaignCache campaignCache;
    private List<? extends CampaignItem> campaigns;
    private CampaignListener listener;
    private static CampaignManager instance = null;

    /**
     * Only the repository is set here; campaigns stays null until the first observer event
     * arrives.
     */
    public CampaignManager(CampaignRepository repository) {
        this.repository = repository;
    }

    public CampaignCache getCampaignCache() {
        return campaignCache;
    }

    @Override
    public void campaignAdded(CampaignDetail campaign) {
        // The current user's identifier is read directly, so getCurrentUser must return a user
        // here; the whole list is replaced rather than patched.
        campaigns = repository.getCampaigns(CampaignsController.getInstance().userManager.getCurrentUser().getIdentifier());
        if(listener != null) {
            listener.onCampaignAdded(campaign);
        }
    }

    @Override
    public void campaignRemoved(String s) {
        campaigns = repository.getCampaigns(CampaignsController.getInstance().userManager.getCurrentUser().getIdentifier());
        if(listener != null) {
            listener.onCampaignRemoved(s);
        }
    }

    @Override
    public void campaignRead(String s) {
        campaigns = repository.getCampaigns(CampaignsController.getInstance().userManager.getCurrentUser().getIdentifier());
        if(listener != null) {
            listener.onCampaignRead(s);
        }
    }

    @Override
    public void campaignSeen(String s) {
        campaigns = repository.getCampaigns(CampaignsController.getInstance().userManager.getCurrentUser().getIdentifier());
        if(listener != null) {
            listener.onCampaignSeen(s);
        }
    }

    @Override
    public void iconImageDownloaded(String s) {
        campaigns = repository.getCampaigns(CampaignsController.getInstance().userManager.getCurrentUser().getIdentifier());
        if(listener != null) {
            listener.onIconImageDownloaded(s);
        }
    }

    @Override
    public void coverImageDownloaded(String s) {
        campaigns = repository.getCampaigns(CampaignsController.getInstance().userManager.getCurrentUser().getIdentifier());
        if(listener != null) {
            listener.onCoverImageDownloaded(s);
        }
    }
}
