package mobi.minoto.zonawifi.model;

/**
 * One menu entry: an icon-font glyph, a title and an optional badge text.
 */
public class HomeItem {
    String icon;
    String title;
    String notif;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNotif() {
        return notif;
    }
}
