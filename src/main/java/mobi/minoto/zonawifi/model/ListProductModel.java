package mobi.minoto.zonawifi.model;

/**
 * Short form of a product: id, name, big image address and version.
 */
public class ListProductModel {
    String id;
    String name;
    String img;
    String ver;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
