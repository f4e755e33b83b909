package mobi.minoto.zonawifi.model;

/**
 * One city from a city list: its server id and its display name.
 */
public class Kota {
    String id;
    String nama;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }
}
