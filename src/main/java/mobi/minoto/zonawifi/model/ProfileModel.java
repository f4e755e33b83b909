/*
 * Plain data holder for a user profile, with every field stored as a String and read or written
 * through a getter and setter pair. Several values come in id and name pairs, such as kota_id with
 * kota_name and bank_id with bank_name, and the images come in small and medium variants. Each
 * pair is stored independently. No method checks, converts or links the values, so keeping the
 * pairs consistent is left to whoever fills the object.
 */
package mobi.minoto.zonawifi.model;

/**
 * No constructor is declared, so each field starts as null.
 */
public class ProfileModel {
    String uid;
    String nama;
    String email;
    String kelamin;
    /**
     * Identifier-like values such as ktp_no, kode_pos, handphone and rekening are Strings, so
     * leading zeros and separators survive unchanged.
     */
    String ktp_no;
    String alamat;
    String kode_pos;
    /**
     * kota_id and kota_name are set separately, so updating one does not update the other.
     */
    String kota_id;
    String handphone;
    String bank_id;
    String bank_kota_id;
    String rekening;
    /**
     * Small and medium image values are independent fields, and either may be null while the other
     * is set.
     */
    String profile_image_small;
    String profile_image_medium;
    String ktp_image_small;
    String ktp_image_medium;
    String bank_cabang;
    String kota_name;
    String bank_name;
    String bank_kota_name;

    public String getUid() {
        return uid;
    }

    /**
     * Setters assign without validation, so an empty or null uid is stored as is.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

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

    public String getKelamin() {
        return kelamin;
    }

    public void setKelamin(String kelamin) {
        this.kelamin = kelamin;
    }

    public String getKtp_no() {
        return ktp_no;
    }

    public void setKtp_no(String ktp_no) {
        this.ktp_no = ktp_no;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getKode_pos() {
        return kode_pos;
    }

    public void setKode_pos(String kode_pos) {
        this.kode_pos = kode_pos;
    }

    public String getKota_id() {
        return kota_id;
    }

    public void setKota_id(String kota_id) {
        this.kota_id = kota_id;
    }

    public String getHandphone() {
        return handphone;
    }

    public void setHandphone(String handphone) {
        this.handphone = handphone;
    }

    public String getBank_id() {
        return bank_id;
    }

    public void setBank_id(String bank_id) {
        this.bank_id = bank_id;
    }

    public String getBank_kota_id() {
        return bank_kota_id;
    }

    public void setBank_kota_id(String bank_kota_id) {
        this.bank_kota_id = bank_kota_id;
    }

    public String getRekening() {
        return rekening;
    }

    public void setRekening(String rekening) {
        this.rekening = rekening;
    }

    public String getProfile_image_small() {
        return profile_image_small;
    }

    public void setProfile_image_small(String profile_image_small) {
        this.profile_image_small = profile_image_small;
    }

    public String getProfile_image_medium() {
        return profile_image_medium;
    }

    public void setProfile_image_medium(String profile_image_medium) {
        this.profile_image_medium = profile_image_medium;
    }

    public String getKtp_image_small() {
        return ktp_image_small;
    }

    public void setKtp_image_small(String ktp_image_small) {
        this.ktp_image_small = ktp_image_small;
    }

    public String getKtp_image_medium() {
        return ktp_image_medium;
    }

    public void setKtp_image_medium(String ktp_image_medium) {
        this.ktp_image_medium = ktp_image_medium;
    }

    public String getBank_cabang() {
        return bank_cabang;
    }

    public void setBank_cabang(String bank_cabang) {
        this.bank_cabang = bank_cabang;
    }

    public String getKota_name() {
        return kota_name;
    }

    public void setKota_name(String kota_name) {
        this.kota_name = kota_name;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_kota_name() {
        return bank_kota_name;
    }

    public void setBank_kota_name(String bank_kota_name) {
        this.bank_kota_name = bank_kota_name;
    }
}
