/*
 * Holds one row for caldate_adap: a title, a date string the adapter parses as a number, a tint
 * color, an entry id, and FP, which the adapter passes to _common where other code passes the
 * files directory.
 */
package belmenex.ddayfantasy;

public class caldate_content {
    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public String getFP() {
        return FP;
    }

    public int getDdayID() {
        return ddayID;
    }

    String title;
    String date;
    int color;
    int ddayID;
    String FP;

    public void setDate(String date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFP(String FP) {
        this.FP = FP;
    }

    public void setDdayID(int ddayID) {
        this.ddayID = ddayID;
    }
}
