/*
 * Holds one D-day entry's values in plain private fields behind getters and setters. It has no
 * checks, parsing or defaults of its own, so each field reads as null, 0 or false until its setter
 * runs. Dates and the repeat rule are kept as strings, and any parsing is left to callers. Each
 * setter overwrites its field with whatever it is given, null included.
 */
package belmenex.ddayfantasy;

public class dday_content {
    private String FP;
    private int id;
    private String title;
    private String start;
    private String end;
    private String repeat;
    /**
     * The flags and the int codes here are stored exactly as given. Nothing limits their range or
     * ties one field to another, so callers must keep any such rules themselves.
     */
    private boolean include;
    private int displayList;
    private boolean star;
    private boolean lunar;
    private int dailyOrWeekly;

    private boolean displayDeleteButton;
    private boolean alarm;
    private int widget;
    /**
     * Link back to a ddaylist. The class never sets it itself, so it stays null until setParent is
     * called, and getParent returns that same reference.
     */
    private ddaylist parent;

    public String getFP() {
        return FP;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getRepeat() {
        return repeat;
    }

    public boolean isInclude() {
        return include;
    }

    public int getDisplayList() {
        return displayList;
    }

    public boolean isStar() {
        return star;
    }

    public boolean isLunar() {
        return lunar;
    }

    public int getDailyOrWeekly() {
        return dailyOrWeekly;
    }

    public boolean isDisplayDeleteButton() {
        return displayDeleteButton;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public int getWidget() {
        return widget;
    }

    public ddaylist getParent() {
        return parent;
    }

    public void setFP(String FP) {
        this.FP = FP;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setInclude(boolean include) {
        this.include = include;
    }

    public void setDisplayList(int displayList) {
        this.displayList = displayList;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    public void setLunar(boolean lunar) {
        this.lunar = lunar;
    }

    public void setDailyOrWeekly(int dailyOrWeekly) {
        this.dailyOrWeekly = dailyOrWeekly;
    }

    public void setDisplayDeleteButton(boolean displayDeleteButton) {
        this.displayDeleteButton = displayDeleteButton;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public void setWidget(int widget) {
        this.widget = widget;
    }

    public void setParent(ddaylist parent) {
        this.parent = parent;
    }
}
