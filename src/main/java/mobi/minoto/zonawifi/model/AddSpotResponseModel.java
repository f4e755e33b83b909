/*
 * Plain data holder for one spot record, with every field stored as a String and read or written
 * through a matching getter and setter pair. No method validates, converts or copies anything, so
 * a value keeps whatever text was set and stays null until some code fills it. The fields are
 * package-private, so other classes in this package can also touch them directly without the
 * accessors. Values that look numeric or date-like, such as the transaction counts and
 * installation dates, are kept as raw text, and any caller that compares or does arithmetic on
 * them must parse them first.
 */
package mobi.minoto.zonawifi.model;

/**
 * No constructor is declared, so the implicit no-argument constructor leaves every field null.
 */
public class AddSpotResponseModel {
    /**
     * Package-private like every field below, so code in mobi.minoto.zonawifi.model can bypass the
     * accessors.
     */
    String reseller_id;
    String product_id;
    String name;
    String address;
    String phone;
    String fax;
    String email;
    String company_name;
    String company_fax;
    /**
     * send_presentation and buy are text rather than booleans, so any yes/no meaning has to be
     * parsed by the reader.
     */
    String send_presentation;
    String buy;
    String billing_address;
    String subscription_period;
    /**
     * Both installation dates are unchecked strings, and nothing here enforces that the start
     * comes before the end.
     */
    String installation_date_start;
    String installation_date_end;
    String status;
    String image;
    /**
     * Counts are held as text, so comparing them as strings goes wrong: "9" sorts after "10",
     * which is why they need Integer parsing first.
     */
    String total_transaction;
    String target_transaction;
    String motivation_txt;
    String company_address;
    String company_phone;
    String npwp;
    String estimasi_komisi;

    /**
     * Like every accessor here, this returns or stores the reference as given, and a null set is
     * returned as null.
     */
    public String getEstimasi_komisi() {
        return estimasi_komisi;
    }

    public void setEstimasi_komisi(String estimasi_komisi) {
        this.estimasi_komisi = estimasi_komisi;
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

    public String getCompany_fax() {
        return company_fax;
    }

    public void setCompany_fax(String company_fax) {
        this.company_fax = company_fax;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTotal_transaction() {
        return total_transaction;
    }

    public void setTotal_transaction(String total_transaction) {
        this.total_transaction = total_transaction;
    }

    public String getTarget_transaction() {
        return target_transaction;
    }

    public void setTarget_transaction(String target_transaction) {
        this.target_transaction = target_transaction;
    }

    public String getMotivation_txt() {
        return motivation_txt;
    }

    public void setMotivation_txt(String motivation_txt) {
        this.motivation_txt = motivation_txt;
    }

    public String getCompany_address() {
        return company_address;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    /**
     * The accessor order differs from the field order, which has no effect on behaviour.
     */
    public String getNpwp() {
        return npwp;
    }

    public void setNpwp(String npwp) {
        this.npwp = npwp;
    }

    public String getCompany_phone() {
        return company_phone;
    }

    public void setCompany_phone(String company_phone) {
        this.company_phone = company_phone;
    }
}
