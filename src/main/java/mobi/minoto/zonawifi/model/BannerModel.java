package mobi.minoto.zonawifi.model;

/**
 * One home banner as the server sends it. goto_page names the screen a tap opens, goto_url the
 * address it opens when it leads out of the app.
 */
public class BannerModel {
    String id;
    String title;
    String image;
    String goto_url;
    String goto_page;
    String modified_date;
    String image_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGoto_url() {
        return goto_url;
    }

    public void setGoto_url(String goto_url) {
        this.goto_url = goto_url;
    }

    public String getGoto_page() {
        return goto_page;
    }

    public void setGoto_page(String goto_page) {
        this.goto_page = goto_page;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
