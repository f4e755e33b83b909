/*
 * Plain holder for a spot's form data: every field is a package-private String, null until its
 * setter is called, and each accessor stores or returns the value unchanged, with no parsing and
 * no check across fields. Other classes in the model package can read and write the fields
 * directly as well as through the accessors.
 */
package mobi.minoto.zonawifi.model;

/**
 * One spot saved offline in tbl_addspot and waiting to be sent. The product id is one field,
 * written through setProduct_id and read through getProductId.
 */
public class SpotModel {
    /**
     * id and frontId are two separate strings; nothing here derives one from the other.
     */
    String id;
    String product_id;
    String name;
    String address;
    String phone;
    String fax;
    String email;
    String company_name;
    String company_address;
    String npwp;
    String company_fax;
    String company_phone;
    String send_presentation;
    /**
     * Named buying here, while HistoryModel has a field named buy; code that copies between the
     * two classes has to pair these names by hand.
     */
    String buying;
    /**
     * Separate from address and company_address; none of them is copied into another.
     */
    String billing_address;
    String subscription_period;
    /**
     * Installation dates are free text; no format and no order between start and end is enforced.
     */
    String installation_date_start;
    String installation_date_end;
    /**
     * Holds a path to a local file, not the image data, so only the path string travels with this
     * object.
     */
    String spot_image_path;
    /**
     * Latitude and longitude stay strings; a caller that needs numbers must parse them and deal
     * with a null or malformed value.
     */
    String lat;
    String lon;
    String frontId;
    /**
     * Text as given; nothing here fills it in, so it stays null until setCreatedDate runs.
     */
    String createdDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_address() {
        return company_address;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    public String getNpwp() {
        return npwp;
    }

    public void setNpwp(String npwp) {
        this.npwp = npwp;
    }

    public String getCompany_fax() {
        return company_fax;
    }

    public void setCompany_fax(String company_fax) {
        this.company_fax = company_fax;
    }

    public String getCompany_phone() {
        return company_phone;
    }

    public void setCompany_phone(String company_phone) {
        this.company_phone = company_phone;
    }

    public String getSend_presentation() {
        return send_presentation;
    }

    public void setSend_presentation(String send_presentation) {
        this.send_presentation = send_presentation;
    }

    public String getBuying() {
        return buying;
    }

    public void setBuying(String buying) {
        this.buying = buying;
    }

    public String getBilling_address() {
        return billing_address;
    }

    public void setBilling_address(String billing_address) {
        this.billing_address = billing_address;
    }

    public String getSubscription_period() {
        return subscription_period;
    }

    public void setSubscription_period(String subscription_period) {
        this.subscription_period = subscription_period;
    }

    public String getInstallation_date_start() {
        return installation_date_start;
    }

    public void setInstallation_date_start(String installation_date_start) {
        this.installation_date_start = installation_date_start;
    }

    public String getInstallation_date_end() {
        return installation_date_end;
    }

    public void setInstallation_date_end(String installation_date_end) {
        this.installation_date_end = installation_date_end;
    }

    public String getSpot_image_path() {
        return spot_image_path;
    }

    public void setSpot_image_path(String spot_image_path) {
        this.spot_image_path = spot_image_path;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getFrontId() {
        return frontId;
    }

    public void setFrontId(String frontId) {
        this.frontId = frontId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
