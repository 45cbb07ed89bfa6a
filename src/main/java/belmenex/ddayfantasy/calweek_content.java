/*
 * Holds one grid cell for calweek_adap. It carries the date as yyyymmdd and the shown year and
 * month, which tell whether the date belongs to that month. It also carries up to three dot
 * colours, a bold flag, a file path string and the calendar that handles taps. calendar.loadCal
 * fills the fields before the adapter reads them.
 */
package belmenex.ddayfantasy;

public class calweek_content {
    public int getDate() {
        return date;
    }
    public void setDate(int date) {
        this.date = date;
    }

    public String getEvent0Color() {
        return event0Color;
    }
    public String getEvent1Color() {
        return event1Color;
    }
    public String getEvent2Color() {
        return event2Color;
    }
    public void setEvent0Color(String color) {
        this.event0Color = color;
    }
    public void setEvent1Color(String color) {
        this.event1Color = color;
    }
    public void setEvent2Color(String color) {
        this.event2Color = color;
    }

    public int getYear() {
        return year;
    }
    public int getMonth() {
        return month;
    }
    public void setYear(int year) {
        this.year = year;
    }
    public void setMonth(int month) {
        this.month = month;
    }

    public String getFP() {
        return FP;
    }
    public void setFP(String fp) {
        this.FP = fp;
    }

    public calendar getParent() {
        return parent;
    }
    public void setParent(calendar parent) {
        this.parent = parent;
    }

    public boolean isBold() {
        return bold;
    }
    public void setBold(boolean bold) {
        this.bold = bold;
    }


    public int date;
    /**
     * Dot colours are strings starting with "#"; null means no event, and the adapter then hides
     * that dot.
     */
    public String event0Color;
    public String event1Color;
    public String event2Color;

    public int year;
    public int month;
    public String FP;
    public calendar parent;
    public boolean bold;
}
