package mobi.minoto.zonawifi.model;

/**
 * The data of a new reseller, filled step by step: step 1 sets the personal data and the path of
 * the profile photo, step 2 the address and city, step 3 the bank data and the agreement before
 * it sends everything. All fields stay null (setuju 0) until set.
 */
public class RegisterModel {
    String nama;
    String email;
    String gender;
    String noktp;
    String alamat;
    String kodepos;
    String kotaid;
    String notelp;
    /**
     * Local path of the profile photo file, uploaded as "pic_profile".
     */
    String pathProfPic;
    String bankId;
    String bankKotaId;
    String rekening;
    String cabang;
    int setuju;

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNoktp() {
        return noktp;
    }

    public void setNoktp(String noktp) {
        this.noktp = noktp;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getKodepos() {
        return kodepos;
    }

    public void setKodepos(String kodepos) {
        this.kodepos = kodepos;
    }

    public String getKotaid() {
        return kotaid;
    }

    public void setKotaid(String kotaid) {
        this.kotaid = kotaid;
    }

    public String getNotelp() {
        return notelp;
    }

    public void setNotelp(String notelp) {
        this.notelp = notelp;
    }

    public String getPathProfPic() {
        return pathProfPic;
    }

    public void setPathProfPic(String pathProfPic) {
        this.pathProfPic = pathProfPic;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankKotaId() {
        return bankKotaId;
    }

    public void setBankKotaId(String bankKotaId) {
        this.bankKotaId = bankKotaId;
    }

    public String getRekening() {
        return rekening;
    }

    public void setRekening(String rekening) {
        this.rekening = rekening;
    }

    public String getCabang() {
        return cabang;
    }

    public void setCabang(String cabang) {
        this.cabang = cabang;
    }

    public int getSetuju() {
        return setuju;
    }

    public void setSetuju(int setuju) {
        this.setuju = setuju;
    }
}
