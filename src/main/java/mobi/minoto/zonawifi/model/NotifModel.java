/*
 * Plain holder whose package-private fields each have a getter and a setter that store values
 * unchecked; the int fields start at 0, so a new row reads as unread and unshaded until they are
 * set.
 */
package mobi.minoto.zonawifi.model;

/**
 * One notification row. status 0 is unread; kemana is the type that decides which page a tap
 * opens; abubg 1 marks a shaded row.
 */
public class NotifModel {
    String idnotif;
    String msg;
    String date;
    int status;
    int kemana;
    /**
     * Text id stored as given; it stays null for a notification that never had it set.
     */
    String idspot;
    int abubg;

    public String getIdnotif() {
        return idnotif;
    }

    public void setIdnotif(String idnotif) {
        this.idnotif = idnotif;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getKemana() {
        return kemana;
    }

    public void setKemana(int kemana) {
        this.kemana = kemana;
    }

    public String getIdspot() {
        return idspot;
    }

    public void setIdspot(String idspot) {
        this.idspot = idspot;
    }

    public int getAbubg() {
        return abubg;
    }

    public void setAbubg(int abubg) {
        this.abubg = abubg;
    }
}
