package belmenex.ddayfantasy;

/**
 * Holder for one work slot of the weekly row. weekOfDay runs 1 (Sunday) to 7 (Saturday); FP is the
 * files-directory path passed to _common.
 */
public class weeklydday_content {
    public String getFP() {
        return FP;
    }

    public int getWeekOfDay() {
        return weekOfDay;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    String FP;
    int weekOfDay;
    int startHour;
    int startMin;
    int endHour;
    int endMin;

    public void setFP(String FP) {
        this.FP = FP;
    }

    public void setWeekOfDay(int weekOfDay) {
        this.weekOfDay = weekOfDay;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }
}
