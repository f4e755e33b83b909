/*
 * Plain data holder: each field has a getter and a setter that return or store the value as is,
 * with no parsing, trimming or null check, so the getter of a text field that was never set
 * returns null. The fields are package-private, so other classes in the model package can also
 * read and write them without the accessors. Because the class is Serializable, any field added
 * later must also be of a serializable type, or handing the object on as an extra fails with
 * NotSerializableException.
 */
package mobi.minoto.zonawifi.model;

import java.io.Serializable;

/**
 * One sales history entry (a spot the reseller sold). Every value is text as the server sends it;
 * abu2 1 marks a shaded row. Serializable so a screen can hand it to the next as an extra.
 */
public class HistoryModel implements Serializable {
    /**
     * Declared explicitly so Java does not compute the stream version from the shape of the class;
     * changing this number makes objects serialized before the change fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id and reseller_id are separate text fields; nothing here ties an entry to a reseller beyond
     * storing whatever value it is given.
     */
    String id;
    String reseller_id;
    String product_id;
    /**
     * Kept as text; a caller that sums or compares these values has to parse them itself, since
     * nothing here does.
     */
    String estimasi_komisi;
    String name;
    String address;
    String phone;
    String fax;
    String email;
    String company_name;
    String company_phone;
    String company_fax;
    String company_address;
    String npwp;
    String send_presentation;
    String buy;
    /**
     * The two installation dates are independent strings; nothing checks their format or that the
     * start comes before the end.
     */
    String installation_date_start;
    String installation_date_end;
    String subscription_period;
    String billing_address;
    /**
     * status and status_desc are set separately and nothing here keeps them in step, so a caller
     * that changes one has to set the other itself if the two are to agree.
     */
    String status;
    String cancel_reason;
    /**
     * image, image_medium_url and image_small_url are three separate strings; setting one does not
     * fill in the others.
     */
    String image;
    String created_date;
    String modified_date;
    String status_desc;
    String image_medium_url;
    String image_small_url;
    /**
     * Defaults to 0, so a freshly built entry shows unshaded until setAbu2(1) is called; any other
     * value is stored unchecked.
     */
    int abu2;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReseller_id() {
        return reseller_id;
    }

    public void setReseller_id(String reseller_id) {
        this.reseller_id = reseller_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getEstimasi_komisi() {
        return estimasi_komisi;
    }

    public void setEstimasi_komisi(String estimasi_komisi) {
        this.estimasi_komisi = estimasi_komisi;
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

    public String getCompany_phone() {
        return company_phone;
    }

    public void setCompany_phone(String company_phone) {
        this.company_phone = company_phone;
    }

    public String getCompany_fax() {
        return company_fax;
    }

    public void setCompany_fax(String company_fax) {
        this.company_fax = company_fax;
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

    public String getSend_presentation() {
        return send_presentation;
    }

    public void setSend_presentation(String send_presentation) {
        this.send_presentation = send_presentation;
    }

    public String getBuy() {
        return buy;
    }

    public void setBuy(String buy) {
        this.buy = buy;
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

    public String getSubscription_period() {
        return subscription_period;
    }

    public void setSubscription_period(String subscription_period) {
        this.subscription_period = subscription_period;
    }

    public String getBilling_address() {
        return billing_address;
    }

    public void setBilling_address(String billing_address) {
        this.billing_address = billing_address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getModified_date() {
        return modified_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public void setStatus_desc(String status_desc) {
        this.status_desc = status_desc;
    }

    public String getImage_medium_url() {
        return image_medium_url;
    }

    public void setImage_medium_url(String image_medium_url) {
        this.image_medium_url = image_medium_url;
    }

    public String getImage_small_url() {
        return image_small_url;
    }

    public void setImage_small_url(String image_small_url) {
        this.image_small_url = image_small_url;
    }

    public int getAbu2() {
        return abu2;
    }

    public void setAbu2(int abu2) {
        this.abu2 = abu2;
    }
}
