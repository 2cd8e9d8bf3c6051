/*
 * Plain holder whose four public fields are set by the constructor, in the order link, icon URL,
 * title, description.
 */
package unnamed;

/**
 * What ShareConfig.share hands to the share screen: link, picture, title and description.
 */
public class ShareData {
    public String link;
    public String iconUrl;
    public String title;
    public String description;

    public ShareData(String link, String iconUrl, String title, String description) {
        this.link = link;
        this.iconUrl = iconUrl;
        this.title = title;
        this.description = description;
    }
}
