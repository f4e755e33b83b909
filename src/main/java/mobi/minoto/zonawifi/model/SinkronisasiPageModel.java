/*
 * Holds one row of synchronisation page data: an id, an int abubg and several text values. It
 * exposes a getter and setter pair for most fields. Every field is package-private and starts at
 * its default value, null or 0.
 */
package mobi.minoto.zonawifi.model;

public class SinkronisasiPageModel {
    String id;
    /**
     * The only primitive field, so it reads 0 rather than null until it is set.
     */
    int abubg;
    String namaTransaksi;
    String tgl;

    String alamat;
    /**
     * lamaBerlangganan, mulaiPasang and selesaiPasang are unparsed text with no format check.
     */
    String lamaBerlangganan;
    String mulaiPasang;
    String selesaiPasang;

    String namaVenue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAbubg() {
        return abubg;
    }

    public void setAbubg(int abubg) {
        this.abubg = abubg;
    }

    public String getNamaTransaksi() {
        return namaTransaksi;
    }

    public void setNamaTransaksi(String namaTransaksi) {
        this.namaTransaksi = namaTransaksi;
    }

    public String getTgl() {
        return tgl;
    }

    public void setTgl(String tgl) {
        this.tgl = tgl;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getLamaBerlangganan() {
        return lamaBerlangganan;
    }

    public void setLamaBerlangganan(String lamaBerlangganan) {
        this.lamaBerlangganan = lamaBerlangganan;
    }

    public String getMulaiPasang() {
        return mulaiPasang;
    }

    public void setMulaiPasang(String mulaiPasang) {
        this.mulaiPasang = mulaiPasang;
    }

    public String getSelesaiPasang() {
        return selesaiPasang;
    }

    public void setSelesaiPasang(String selesaiPasang) {
        this.selesaiPasang = selesaiPasang;
    }

    public String getNamaVenue() {
        return namaVenue;
    }

    /**
     * These two fields sit between accessor methods and have none of their own, so only code in
     * this package can read or set them.
     */
    String created_date;
    String front_id;

    public void setNamaVenue(String namaVenue) {
        this.namaVenue = namaVenue;
    }
}
