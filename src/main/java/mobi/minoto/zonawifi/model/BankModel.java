package mobi.minoto.zonawifi.model;

/**
 * One bank from the bank list, as shown in the registration spinner.
 */
public class BankModel {
    String bankId;
    String bankName;

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
