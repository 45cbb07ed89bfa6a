/*
 * Gives every screen one object for its shared work: text records in a directory, date arithmetic,
 * D-day figures, skin art and small dialogs. Dates travel as yyyymmdd text and are turned into UTC
 * day numbers for arithmetic. Lunar dates go through the platform's dangi calendar and back.
 * getNextDday finds an entry's next occurrence; the title, D-day text and progress rate are built
 * from it. The rate, in parts per million, feeds the clipped background and the graph bar. Dialogs
 * write their result into the given TextView or into the data files, and the daily and weekly rows
 * get their rate from dailyWeeklyInfo instead.
 */
package belmenex.ddayfantasy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.icu.util.ULocale;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Helpers every screen shares: the data files in the files directory, dates (solar and Korean
 * lunar, yyyymmdd, a leap-month date stored 50 lower), D-day texts and progress, skins, item art
 * and the small dialogs. Each method catches its own exceptions.
 */
public class _common {
    /**
     * Supplies strings, resources and package name, and is the parent of every view, dialog and
     * chooser built here.
     */
    Context context;

    /**
     * Per skin: 0 accent (Sunday, D-day text), 1 second accent (Saturday, titles), 2 unused, 3 row
     * and panel background.
     */
    static final int[][] VIEW_COLORS = {
            {0xFFFF8A80, 0xFF80D8FF, 0xFFFFFFFF, 0xFF37474F},
            {0xFFD81B60, 0xFF1E88E5, 0xFF000000, 0xFFFFF0F5},
            {0xFFE65100, 0xFF00838F, 0xFF000000, 0xFFFFF8E1},
            {0xFFC62828, 0xFF2E7D32, 0xFF000000, 0xFFF1F8E9},
            {0xFFAD1457, 0xFF283593, 0xFF000000, 0xFFE8EAF6},
            {0xFFBF360C, 0xFF4527A0, 0xFF000000, 0xFFF3E5F5}};
    /**
     * Indexed by getSkinNo, like the other skin tables, so skins 0 to 5 exist; a larger number
     * throws, and each caller catches it.
     */
    static final int[] SKIN_BACK = {R.drawable.back_id0, R.drawable.back_id1, R.drawable.back_id2,
            R.drawable.back_id3, R.drawable.back_id4, R.drawable.back_id5};
    static final int[] SKIN_BOX = {R.drawable.common_flatround_0, R.drawable.common_flatround_1,
            R.drawable.common_flatround_2, R.drawable.common_flatround_3, R.drawable.common_flatround_4,
            R.drawable.common_flatround_5};
    /**
     * Entry 0 is never looked up: setFontColor uses white for skin 0.
     */
    static final int[] SKIN_FONT = {0, R.color.skin1FontColor, R.color.skin2FontColor,
            R.color.skin3FontColor, R.color.skin4FontColor, R.color.skin5FontColor};
    /**
     * Indexed by Calendar's DAY_OF_WEEK minus one, so Sunday comes first.
     */
    static final int[] DOW_TEXT = {R.string.common_sun, R.string.common_mon, R.string.common_tue,
            R.string.common_wed, R.string.common_thu, R.string.common_fri, R.string.common_sat};
    /**
     * colorPicker shows one swatch per entry, in this order.
     */
    static final int[] PICK_COLORS = {0xFFFF0000, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3,
            0xFF9C27B0};

    public _common(Context context) {
        this.context = context;
    }

    //---------------------------------------------------------------- files and records

    public String readFile(String dir, String name) {
        // Any failure, including a missing file, gives "", so callers that split see a single ""
        // item.
        try {
            InputStream in = new FileInputStream(new File(dir, name));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the file, which stops the loop; with a non-empty
            // buffer it never returns 0.
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            in.close();
            // Decoding happens once, after all bytes are gathered, so a multi-byte character split
            // across two reads still decodes whole.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public void writeToFile(String dir, String name, String text) {
        try {
            // false replaces the whole file. Android's default charset is UTF-8, which matches
            // readFile.
            FileWriter w = new FileWriter(new File(dir, name), false);
            w.write(text);
            w.close();
        } catch (Exception e) {}
    }

    /**
     * Records of ddaylist.txt; may hold "" items.
     */
    public String[] readAllDdays(String dir) {
        // split drops trailing empty strings, so the "\t\t" after the last record leaves no empty
        // tail. An empty file still yields one "" record.
        return readFile(dir, "ddaylist.txt").split("\t\t");
    }

    /**
     * Fields of the record with this id, or null when there is none.
     */
    public String[] readDday(String dir, int id) {
        // A missing file or a record too short to index throws and ends in null, like a missing
        // id.
        try {
            for (String r : readAllDdays(dir)) {
                // Without a limit, split drops trailing empty fields, so the array can be shorter
                // than the stored record. Callers that index high fields, such as 16, then throw
                // into their own catch.
                String[] f = r.split("\t");
                // The id is matched as text, so a stored "07" does not match id 7.
                if (f[0].equals(id + ""))
                    return f;
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * {start, end, repeat, list display index, "I" when the start day counts, "L" when lunar}.
     */
    public String[] readDdayInfo(String dir, int id) {
        try {
            String[] f = readDday(dir, id);
            // Field map: 2 start, 3 end, 5 repeat, 12 display index, 4 include flag, 16 lunar
            // flag. A missing record gives f null, and the resulting exception returns null.
            return new String[] {f[2], f[3], f[5], f[12], f[4].equals("1") ? "I" : "", f[16].equals("1") ? "L" : ""};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets fields[i] to values[i] in every record whose field keyField equals key.
     */
    public void modifyDday(String dir, int keyField, String key, int[] fields, String[] values) {
        try {
            String out = "";
            for (String r : readAllDdays(dir)) {
                // Blank items, such as the single "" from an empty file, are not written back.
                if (r.equals(""))
                    continue;
                // The -1 limit keeps trailing empty fields, so each record keeps its field count
                // after the rewrite.
                String[] f = r.split("\t", -1);
                if (f[keyField].equals(key))
                    for (int i = 0; i < fields.length; i++)
                        f[fields[i]] = values[i];
                // Each record is terminated with "\t\t" again, the separator readAllDdays splits
                // on.
                out += TextUtils.join("\t", f) + "\t\t";
            }
            // The file is rewritten even when no record matched. An exception in the loop skips
            // this write, so the file stays as it was.
            writeToFile(dir, "ddaylist.txt", out);
        } catch (Exception e) {}
    }

    /**
     * The title, then for a repeating entry the count its next occurrence reaches. dv holds
     * {title, repeat, start, include 1/0, lunar 1/0}; without it they come from the record.
     */
    public String getDdayTitle(int id, String dir, String[] dv) {
        // Exactly 100000000 is the daily row and gets ddaylist_add_01. Every higher id gets
        // ddaylist_add_02.
        if (id >= 100000000)
            return context.getString(id == 100000000 ? R.string.ddaylist_add_01 : R.string.ddaylist_add_02);
        String title = "";
        try {
            if (dv == null) {
                String[] d = readDday(dir, id);
                // Record fields 1 title, 5 repeat, 2 start, 4 include, 16 lunar, in dv's order.
                dv = new String[] {d[1], d[5], d[2], d[4], d[16]};
            }
            title = dv[0];
            String repeat = dv[1], start = dv[2];
            boolean include = dv[3].equals("1"), lunar = dv[4].equals("1");
            // The search starts from yesterday, and getNextDday returns the first occurrence
            // strictly after it, so an occurrence falling today is the one counted.
            String next = getNextDday(start, repeat, yesterday(dir, lunar), include, true, lunar);
            int[] s = ymd(start), n = ymd(next);
            // Example: start 20240101, repeat "100d", include. getNextDday gives 20240409, 99 days
            // later, and adding 1 gives "title 100" plus the day unit.
            if (repeat.endsWith("d"))
                return title + " " + (dateDif(solar(start, lunar), solar(next, lunar)) + (include ? 1 : 0)) + context.getString(R.string.common_day);
            // "1y", "1Y" and month repeats go through getNextDday's 12-month or n-month branch;
            // only the label differs.
            if (repeat.equals("1y"))
                return title + " " + (n[0] - s[0]) + context.getString(R.string.common_year0);
            if (repeat.equals("1Y"))
                return title + " " + context.getString(R.string.common_year1);
            if (repeat.endsWith("m"))
                return title + " " + ((n[0] - s[0]) * 12 + n[1] - s[1]) + context.getString(R.string.common_month0);
        } catch (Exception e) {}
        // Repeat "0" gives "once", ymd then throws, and the bare title is returned.
        return title;
    }

    //---------------------------------------------------------------- dates

    public String getNowDate(String dir) {
        // Today in the device's default time zone.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    static Calendar cal(String date) {
        // Example: 20240315 becomes year 2024, month index 2, day 15.
        int v = Integer.parseInt(date.trim());
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear zeroes the time fields, so the millis fall exactly at UTC midnight and day()
        // divides evenly. The calendar is lenient, so 20240230 rolls over to March 1.
        c.clear();
        c.set(v / 10000, v % 10000 / 100 - 1, v % 100);
        return c;
    }

    static int toInt(Calendar c) {
        // Inverse of cal: year, month and day packed back into yyyymmdd.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    static long day(String date) {
        // Days since the epoch. Subtracting two of them gives a day count that no time zone or
        // daylight change can disturb.
        return cal(date).getTimeInMillis() / 86400000L;
    }

    static String fromDay(long day) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Inverse of day: day 0 is 19700101.
        c.setTimeInMillis(day * 86400000L);
        return toInt(c) + "";
    }

    /**
     * {year, month, day} of a date, a leap-month date decoded (month part + 1, day part - 50).
     */
    static int[] ymd(String date) {
        int v = Integer.parseInt(date.trim()), d = v % 100;
        // Example: leap month 4, day 22 of 2023 is stored as 20230422 - 50 = 20230372. The day
        // part 72 is at least 50, so this returns {2023, 4, 22}. Regular days are 1 to 31, so they
        // never reach 50.
        return (d >= 50) ? new int[] {v / 10000, v % 10000 / 100 + 1, d - 50} : new int[] {v / 10000, v % 10000 / 100, d};
    }

    String solar(String date, boolean lunar) {
        // Converts to solar only when the entry is lunar; solar dates pass through unchanged.
        return lunar ? lunarToSolar(date) : date;
    }

    /**
     * Yesterday in the entry's own calendar, the reference getNextDday counts from.
     */
    String yesterday(String dir, boolean lunar) {
        String now = getNowDate(dir);
        // Stepping back through nextDate converts to solar, subtracts, then converts back, so
        // lunar month ends are crossed correctly.
        return nextDate(lunar ? solarToLunar(now) : now, -1, lunar) + "";
    }

    public int nextDate(String date, int days, boolean lunar) {
        try {
            // The arithmetic is done on the solar equivalent, then converted back for lunar
            // entries. Example: ("20240301", -1, false) gives 20240229.
            Calendar c = cal(solar(date, lunar));
            c.add(Calendar.DAY_OF_MONTH, days);
            return Integer.parseInt(lunar ? solarToLunar(toInt(c) + "") : toInt(c) + "");
        } catch (Exception e) {
            // 0 also results when a lunar conversion yields "", since parseInt fails on it.
            return 0;
        }
    }

    /**
     * Days between the two dates, never negative.
     */
    public int dateDif(String a, String b) {
        try {
            // Both arguments must be solar; lunar callers convert first.
            return (int) Math.abs(day(a) - day(b));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 1 Sunday to 7 Saturday.
     */
    public int getDOW(int solarDate) {
        try {
            return cal(solarDate + "").get(Calendar.DAY_OF_WEEK);
        } catch (Exception e) {
            // Unparsable input counts as Sunday.
            return 1;
        }
    }

    public String getDOWtext(int dow, boolean b) {
        try {
            // A dow outside 1 to 7 indexes past the table and gives "".
            return context.getString(DOW_TEXT[dow - 1]);
        } catch (Exception e) {
            return "";
        }
    }

    public String getDOWString(int date, boolean b) {
        return getDOWtext(getDOW(date), b);
    }

    /**
     * The platform's Korean lunisolar calendar, on GMT so a date's millis fall on that same day.
     */
    android.icu.util.Calendar dangi() {
        // The "calendar=dangi" locale keyword selects the Korean lunisolar calendar.
        android.icu.util.Calendar c = android.icu.util.Calendar.getInstance(new ULocale("ko_KR@calendar=dangi"));
        c.setTimeZone(android.icu.util.TimeZone.getTimeZone("GMT"));
        return c;
    }

    public String solarToLunar(String solarDate) {
        try {
            android.icu.util.Calendar c = dangi();
            // Adding 43200000 ms, twelve hours, puts the instant at noon, away from either day
            // boundary.
            c.setTimeInMillis(cal(solarDate).getTimeInMillis() + 43200000L);
            int leap = c.get(android.icu.util.Calendar.IS_LEAP_MONTH) == 1 ? 50 : 0;
            // The code subtracts 2333 from the extended year and lunarToSolar adds it back, so the
            // stored year stays on the same scale. MONTH is zero-based, and a leap month is marked
            // by taking 50 off the day part.
            return ((c.get(android.icu.util.Calendar.EXTENDED_YEAR) - 2333) * 10000 + (c.get(android.icu.util.Calendar.MONTH) + 1) * 100 + c.get(android.icu.util.Calendar.DAY_OF_MONTH) - leap) + "";
        } catch (Exception e) {
            return "";
        }
    }

    public String lunarToSolar(String lunarDate) {
        try {
            int[] d = ymd(lunarDate);
            android.icu.util.Calendar c = dangi();
            c.clear();
            c.set(android.icu.util.Calendar.EXTENDED_YEAR, d[0] + 2333);
            c.set(android.icu.util.Calendar.MONTH, d[1] - 1);
            // The leap flag comes from the raw day part, because ymd has already decoded the month
            // and day.
            c.set(android.icu.util.Calendar.IS_LEAP_MONTH, Integer.parseInt(lunarDate.trim()) % 100 >= 50 ? 1 : 0);
            c.set(android.icu.util.Calendar.DAY_OF_MONTH, d[2]);
            // The GMT midnight millis divide evenly into a day number, which fromDay writes as
            // solar yyyymmdd.
            return fromDay(c.getTimeInMillis() / 86400000L);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * y.m.d with the day held to the month's last day, in the solar or the lunar calendar.
     */
    String clampDate(int y, int m, int d, boolean lunar) {
        int max;
        if (lunar) {
            android.icu.util.Calendar c = dangi();
            c.clear();
            c.set(android.icu.util.Calendar.EXTENDED_YEAR, y + 2333);
            c.set(android.icu.util.Calendar.MONTH, m - 1);
            c.set(android.icu.util.Calendar.DAY_OF_MONTH, 1);
            // The leap flag is left cleared, so this is the regular month's length, 29 or 30.
            max = c.getActualMaximum(android.icu.util.Calendar.DAY_OF_MONTH);
        } else {
            // Example: (2024, 2, 31, false) gives a maximum of 29 and returns "20240229".
            max = new GregorianCalendar(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        // The result is never leap-encoded, so month cycles always land in regular months.
        return (y * 10000 + m * 100 + Math.min(d, max)) + "";
    }

    /**
     * First occurrence after ref, start + k cycles with k >= 1, in the entry's calendar; "once" for
     * repeat 0. With include a day cycle falls a day earlier (the start counts as day 1); month
     * cycles keep the day, held to the month's end.
     */
    public String getNextDday(String start, String repeat, String ref, boolean include, boolean b, boolean lunar) {
        try {
            if (repeat.equals("0"))
                return "once";
            // ref is in the entry's calendar; it becomes a solar day number for every comparison
            // below.
            long r = day(solar(ref, lunar));
            int len = repeat.length();
            if (repeat.endsWith("d")) {
                int n = Integer.parseInt(repeat.substring(0, len - 1));
                // Moving the base back a day makes the start itself day 1, so a 100-day cycle
                // lands on day 100.
                long s = day(solar(start, lunar)) - (include ? 1 : 0);
                // floorDiv + 1 is the smallest k with s + k*n > r, and max keeps at least one
                // cycle after the start. Example: s 100, n 30, r 145 gives k 2, day 160. With r
                // 90, floorDiv gives -1, so k becomes 1, day 130. If r equals an occurrence, the
                // next one is taken.
                String next = fromDay(s + Math.max(1, Math.floorDiv(r - s, (long) n) + 1) * n);
                return lunar ? solarToLunar(next) : next;
            }
            // Every repeat other than "0", "…d" or "…m" is treated as 12 months, which covers "1y"
            // and "1Y".
            int n = repeat.endsWith("m") ? Integer.parseInt(repeat.substring(0, len - 1)) : 12;
            int[] s = ymd(start), f = ymd(ref);
            // k starts about one cycle before ref so that the loop only steps forward a few times.
            // Example: start 20230131, "1m", ref 20240314 gives 14 months, so k starts at 13. t 13
            // gives 20240229, which is not after ref; k 14 gives 20240331, which is returned.
            for (int k = Math.max(1, ((f[0] - s[0]) * 12 + f[1] - s[1]) / n - 1); ; k++) {
                int t = s[1] - 1 + k * n;
                String c = clampDate(s[0] + t / 12, t % 12 + 1, s[2], lunar);
                // c rises with k, so the loop ends once c passes ref. A failed conversion throws
                // instead and returns "".
                if (day(solar(c, lunar)) > r)
                    return c;
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "D-N" before target, "D-day" on it, "D+N" after it.
     */
    String dText(String target, String now) {
        long g = day(target) - day(now);
        // Example: target 3 days ahead gives "D-3", 2 days past gives "D+2", the same day gives
        // "D-day".
        return g > 0 ? "D-" + g : g == 0 ? "D-day" : "D+" + (-g);
    }

    /**
     * Days since start, plus 1 when the start counts as day 1; before the start, the days to it.
     */
    String since(String start, String now, int plus) {
        // Example: start today with plus 1 gives "D+1", with plus 0 gives "D-day" through dText.
        // With a start 5 days ahead and plus 1, g is -4, so dText gives "D-5".
        long g = day(now) - day(start) + plus;
        return g > 0 ? "D+" + g : dText(start, now);
    }

    /**
     * D-day text of solar dates for a list display index: 0 and 1 to next, 2 since start counting
     * it, 3 both, 4 since start without it, 5 to the end.
     */
    public String ddayText(String start, String next, String end, String now, int display, boolean include) {
        try {
            if (display == 2)
                return since(start, now, 1);
            if (display == 3)
                return dText(next, now) + " / " + since(start, now, 1);
            if (display == 4)
                return since(start, now, 0);
            if (display == 5)
                return dText(end, now);
            // Every other index, 0 and 1 included, shows the days to the next occurrence.
            return dText(next, now);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "yyyy.mm.dd (DOW)" of a solar date.
     */
    String dateLabel(String date) {
        // Needs 8 digits; a shorter string throws into the caller's catch.
        return date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8) + " (" + getDOWString(Integer.parseInt(date), false) + ")";
    }

    /**
     * {start, next occurrence (the end for once), end (0 = none), today} as solar days.
     */
    long[] span(String dir, String start, String end, String repeat, boolean include, boolean lunar) {
        // yesterday as the reference makes an occurrence falling today the one used.
        String next = getNextDday(start, repeat, yesterday(dir, lunar), include, true, lunar);
        if (next.equals("once"))
            next = end;
        // Indices 0 to 3 are start, next, end and today, all solar day numbers; an end of "0"
        // becomes 0.
        return new long[] {day(solar(start, lunar)), day(solar(next, lunar)), (end == null || end.equals("0")) ? 0 : day(solar(end, lunar)), day(getNowDate(dir))};
    }

    public void displayDdayInfo(TextView dday, TextView date, String start, String end, String repeat, boolean include, String dir, boolean b, int display, boolean lunar) {
        try {
            long[] s = span(dir, start, end, repeat, include, lunar);
            // fromDay turns the solar day numbers back into text, so lunar entries are shown by
            // their solar dates.
            String next = fromDay(s[1]);
            date.setText(dateLabel(next));
            dday.setText(ddayText(fromDay(s[0]), next, s[2] == 0 ? "0" : fromDay(s[2]), fromDay(s[3]), display, include));
        } catch (Exception e) {}
    }

    /**
     * Share of the period (start to next occurrence, or to the end for once) still ahead, 1000000 =
     * all of it; label, when given, "D-n / total (p%)".
     */
    public int getDdayProgressInfo(String dir, String start, String end, String repeat, boolean include, boolean lunar, TextView a, TextView b, TextView c, TextView label, boolean x) {
        try {
            long[] s = span(dir, start, end, repeat, include, lunar);
            long total = s[1] - s[0], ahead;
            // Before the start the whole period is ahead. Past an end date nothing is left.
            // Otherwise it is the days to the next occurrence, never below 0.
            if (s[3] < s[0])
                ahead = total;
            else if (s[2] != 0 && s[3] > s[2])
                ahead = 0;
            else
                ahead = Math.max(0, s[1] - s[3]);
            // Parts per million. Example: total 100 and ahead 25 give 250000, labelled "D-25 / 100
            // (25.0%)"; the integer divisions keep tenths of a percent. A period of zero days
            // gives 0.
            int rate = total <= 0 ? 0 : (int) (ahead * 1000000 / total);
            if (label != null)
                label.setText("D-" + ahead + " / " + total + " (" + rate / 1000 / 10.0 + "%)");
            return rate;
        } catch (Exception e) {
            // Failure reports the whole period as still ahead.
            return 1000000;
        }
    }

    /**
     * getDdayProgressInfo for a stored entry; for the daily and weekly rows, their time ahead.
     */
    public int getRate(int id, String dir, boolean b) {
        try {
            if (id >= 100000000) {
                // 100000000 minus 99999999 gives type 1, daily; 100000001 gives type 2, weekly.
                // With null views it only computes.
                int[] dw = dailyWeeklyInfo(dir, id - 99999999, null, null, null);
                // {ahead, whole} minutes. A null result from a failure throws here and becomes
                // 1000000.
                return (int) (dw[0] * 1000000L / dw[1]);
            }
            String[] i = readDdayInfo(dir, id);
            return getDdayProgressInfo(dir, i[0], i[1], i[2], i[4].equals("I"), i[5].equals("L"), null, null, null, null, b);
        } catch (Exception e) {
            return 1000000;
        }
    }

    /**
     * Length in days of the entry's period (start to next occurrence, or to the end for once).
     */
    public int ddayContentPeriod(dday_content c, String dir) {
        try {
            long[] s = span(dir, c.getStart(), c.getEnd(), c.getRepeat(), c.isInclude(), c.isLunar());
            // Next occurrence minus start. For once this is the end minus the start.
            return (int) (s[1] - s[0]);
        } catch (Exception e) {
            return 0;
        }
    }

    //---------------------------------------------------------------- skin and art

    public int getSkinNo(String dir) {
        try {
            // A missing file parses "" and fails, giving skin 0. The number is not range-checked;
            // callers index the skin tables inside their own catch.
            return Integer.parseInt(readFile(dir, "skin.txt").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public int getViewColor(String dir, int i) {
        try {
            // Example: skin 2 and index 3 give 0xFFFFF8E1.
            return VIEW_COLORS[getSkinNo(dir)][i];
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    public void setFontColor(TextView tv, String dir) {
        try {
            int skin = getSkinNo(dir);
            // Skin 0 is white text; the others take their colour resource.
            tv.setTextColor(skin == 0 ? Color.WHITE : context.getResources().getColor(SKIN_FONT[skin]));
        } catch (Exception e) {}
    }

    public void setBackMain(LinearLayout back, String dir) {
        try {
            back.setBackgroundResource(SKIN_BACK[getSkinNo(dir)]);
        } catch (Exception e) {}
    }

    /**
     * The skin's box for rows and buttons (item), or its panel colour (panel).
     */
    public void setLayoutBack(LinearLayout layout, boolean item, boolean panel, String dir) {
        try {
            // item takes priority over panel; with both false the background is left as it is.
            if (item)
                layout.setBackgroundResource(SKIN_BOX[getSkinNo(dir)]);
            else if (panel)
                layout.setBackgroundColor(getViewColor(dir, 3));
        } catch (Exception e) {}
    }

    /**
     * Drawable of item no for option 0 character (per mode, -1 plain), 1 background, 2 graph, 3
     * game; common_tp past the option's count.
     */
    public int getItemImg(int option, int no, int mode) {
        try {
            // The item counts are string resources holding numbers; parseInt reads them.
            int[] count = {R.string.app_char_count, R.string.app_back_count, R.string.app_graph_count, R.string.app_game_count};
            String[] name = {"char_", "back_", "graph_", "game_"};
            if (no < 0 || no >= Integer.parseInt(context.getString(count[option])))
                return R.drawable.common_tp;
            // Example: option 0, no 3, mode 2 gives "char_3_2"; option 1, no 3 gives "back_3".
            String res = name[option] + no + ((option == 0 && mode >= 0) ? "_" + mode : "");
            // getIdentifier returns 0 when no drawable has that name; only out-of-range numbers
            // and exceptions map to common_tp.
            return context.getResources().getIdentifier(res, "drawable", context.getPackageName());
        } catch (Exception e) {
            return R.drawable.common_tp;
        }
    }

    public void getBackChar(int no, int mode, ImageView iv) {
        try {
            iv.setImageResource(getItemImg(0, no, mode));
        } catch (Exception e) {}
    }

    /**
     * rate (1000000 = all) of a drawable, filled from the given edge.
     */
    Drawable clipped(int res, int gravity, int orientation, int rate) {
        ClipDrawable clip = new ClipDrawable(context.getResources().getDrawable(res), gravity, orientation);
        // ClipDrawable levels run 0 to 10000, so dividing by 100 maps the rate: 1000000 gives
        // 10000, full; 250000 gives 2500, a quarter.
        clip.setLevel(rate / 100);
        return clip;
    }

    /**
     * The skin background with the entry's background item (field 7; backNo when id < 0) rising
     * to rate; -64 takes the entry's own rate, or full.
     */
    public void setBackForDday(LinearLayout back, int id, int backNo, int rate, String dir) {
        try {
            // Only stored entries read field 7. The daily and weekly ids keep the backNo passed
            // in, and so do negative ids.
            if (id >= 0 && id < 100000000)
                backNo = Integer.parseInt(readDday(dir, id)[7]);
            // -64 marks "use the entry's rate". Any id of 0 or more asks getRate, which also
            // handles the daily and weekly ids.
            if (rate == -64)
                rate = (id >= 0) ? getRate(id, dir, false) : 1000000;
            // The skin background is the bottom layer, and the item grows from the bottom over it
            // as the rate rises.
            back.setBackground(new LayerDrawable(new Drawable[] {context.getResources().getDrawable(SKIN_BACK[getSkinNo(dir)]),
                    clipped(getItemImg(1, backNo, -1), Gravity.BOTTOM, ClipDrawable.VERTICAL, rate)}));
        } catch (Exception e) {}
    }

    /**
     * Graph style graphNo (an entry's field 8, the daily/weekly row's chart token) showing rate.
     */
    public void displayGraphOnView(ProgressBar pb, int id, int graphNo, int rate, String dir) {
        try {
            // The chart file holds two tokens, daily then weekly, indexed by id - 100000000. A "-"
            // token fails to parse and the bar is left unchanged.
            if (id >= 100000000)
                graphNo = Integer.parseInt(readFile(dir, "dailyweeklychart.txt").split(" ")[id - 100000000]);
            else if (id >= 0)
                graphNo = Integer.parseInt(readDday(dir, id)[8]);
            if (rate == -64)
                rate = getRate(id, dir, false);
            // 0xFFBDBDBD is the grey track. The clip starts fully open; the ProgressBar then sets
            // the level of the layer tagged as progress from progress/max.
            LayerDrawable ld = new LayerDrawable(new Drawable[] {new ColorDrawable(0xFFBDBDBD),
                    clipped(getItemImg(2, graphNo, -1), Gravity.LEFT, ClipDrawable.HORIZONTAL, 10000)});
            ld.setId(0, android.R.id.background);
            ld.setId(1, android.R.id.progress);
            pb.setProgressDrawable(ld);
            // A maximum of 1000000 lets the rate in parts per million be used directly as the
            // progress.
            pb.setMax(1000000);
            pb.setProgress(rate);
        } catch (Exception e) {}
    }

    public int getGameInfoImg(int no) {
        return getItemImg(3, no, -1);
    }

    public void getGameInfo(int no) {
        try {
            // no indexes the game_info array; an index past its end throws, and no dialog opens.
            showDialog(context.getString(R.string.game_info_title), context.getResources().getStringArray(R.array.game_info)[no], context.getString(R.string.common_OK), null);
        } catch (Exception e) {}
    }

    /**
     * Fills a card. Base card (no graph): title, start and end as the display code's digits say,
     * and the share amount[0]/amount[1]. Graph card: an entry's title, progress label and dates,
     * or a daily/weekly row's figures (amount), with the graph bar.
     */
    public void displayInfo(View v, int id, String[] dday, TextView t0, TextView t1, TextView t2, String[] info, int[] amount, View x, View y, ProgressBar graph, String dir) {
        try {
            if (graph == null) {
                // Field 11 is a display code: character 0 shows the title, 1 the start, and 2 the
                // end when one is set. Example: "101" shows title, percent and end.
                String code = dday[11];
                boolean lunar = dday[16].equals("1");
                // amount[0]*1000/amount[1] gives tenths of a percent: 1 of 3 gives 333, shown as
                // 33.3%. A zero amount[1] throws and leaves the card unchanged.
                t0.setText((code.charAt(0) == '1' ? getDdayTitle(id, dir, null) + " " : "") + (amount[0] * 1000L / amount[1]) / 10.0 + "%");
                t1.setText(dateLabel(solar(dday[2], lunar)));
                t2.setText(dday[3].equals("0") ? "" : dateLabel(solar(dday[3], lunar)));
                t1.setVisibility(code.charAt(1) == '1' ? View.VISIBLE : View.GONE);
                t2.setVisibility(code.charAt(2) == '1' && !dday[3].equals("0") ? View.VISIBLE : View.GONE);
                return;
            }
            t0.setText(getDdayTitle(id, dir, null));
            int rate;
            // info has readDdayInfo's layout. Without it, amount holds the daily or weekly {ahead,
            // whole} minutes.
            if (info != null) {
                rate = getDdayProgressInfo(dir, info[0], info[1], info[2], info[4].equals("I"), info[5].equals("L"), null, null, null, t1, false);
                // A throwaway TextView takes the D-day text, so t2 receives only the date label.
                displayDdayInfo(new TextView(context), t2, info[0], info[1], info[2], info[4].equals("I"), dir, false, Integer.parseInt(info[3]), info[5].equals("L"));
            } else {
                rate = (int) (amount[0] * 1000000L / amount[1]);
                t1.setText(hoursMinutes(amount[0]) + " / " + hoursMinutes(amount[1]));
                t2.setText(rate / 1000 / 10.0 + "%");
            }
            // The 0 passed as graphNo is replaced by the record's or chart file's value for any id
            // of 0 or more.
            displayGraphOnView(graph, id, 0, rate, dir);
        } catch (Exception e) {}
    }

    //---------------------------------------------------------------- dialogs and actions

    public void showDialog(String title, String message, String ok, DialogInterface.OnClickListener onOk) {
        try {
            // A null onOk makes the button just close the dialog.
            new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(ok, onOk).show();
        } catch (Exception e) {}
    }

    /**
     * Text dialog; OK puts the text into target.
     */
    public void editText(String hint, final TextView target, String dir) {
        try {
            final EditText et = new EditText(context);
            et.setHint(hint);
            // When the target shows the hint text itself, the field starts empty so the hint shows
            // instead.
            if (!target.getText().toString().equals(hint))
                et.setText(target.getText());
            new AlertDialog.Builder(context).setView(et).setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton(R.string.common_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int w) {
                            target.setText(et.getText().toString());
                        }
                    }).show();
        } catch (Exception e) {}
    }

    /**
     * Date dialog, solar, lunar or lunar leap (and "no end date" for the end); writes
     * "yyyy.mm.dd (DOW)" plus " "+common_lunar or common_lunarLeap, as ddaysettings reads it.
     */
    public void ddaySettingsSetDate(final TextView target, String dir, boolean start) {
        try {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            final RadioGroup kind = new RadioGroup(context);
            kind.setOrientation(RadioGroup.HORIZONTAL);
            int[] labels = {R.string.common_solar, R.string.common_lunar, R.string.common_lunarLeap};
            for (int i = 0; i < 3; i++) {
                RadioButton rb = new RadioButton(context);
                // Button ids 1 to 3 stand for solar, lunar and leap; the OK handler subtracts 1 to
                // get the kind.
                rb.setId(i + 1);
                rb.setText(labels[i]);
                kind.addView(rb);
            }
            // Solar starts checked, so one kind is always selected.
            kind.check(1);
            final DatePicker picker = new DatePicker(context);
            layout.addView(kind);
            layout.addView(picker);
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(layout).setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton(R.string.common_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int w) {
                            try {
                                int k = kind.getCheckedRadioButtonId() - 1;
                                int y = picker.getYear(), m = picker.getMonth() + 1, dd = picker.getDayOfMonth();
                                String text = y + "." + (m < 10 ? "0" : "") + m + "." + (dd < 10 ? "0" : "") + dd;
                                // A leap pick takes 50 off the day part, the encoding ymd and
                                // lunarToSolar read back.
                                String stored = (y * 10000 + m * 100 + dd - (k == 2 ? 50 : 0)) + "";
                                String sol = (k == 0) ? stored : lunarToSolar(stored);
                                // The weekday comes from the solar equivalent, while the text
                                // keeps the numbers as picked. A failed lunar conversion throws
                                // and the target is not changed.
                                target.setText(text + " (" + getDOWString(Integer.parseInt(sol), false) + ")"
                                        + (k == 1 ? " " + context.getString(R.string.common_lunar) : k == 2 ? " " + context.getString(R.string.common_lunarLeap) : ""));
                            } catch (Exception e) {}
                        }
                    });
            // Only the end date gets the "no end date" button.
            if (!start)
                builder.setNeutralButton(R.string.datedialog02, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) {
                        target.setText(R.string.datedialog02);
                    }
                });
            builder.show();
        } catch (Exception e) {}
    }

    /**
     * A few colours; a pick sets target's background colour.
     */
    public void colorPicker(final View target, String dir) {
        try {
            LinearLayout row = new LinearLayout(context);
            final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.colorpicker_title).setView(row).create();
            for (final int color : PICK_COLORS) {
                View swatch = new View(context);
                swatch.setBackgroundColor(color);
                swatch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        target.setBackgroundColor(color);
                        dialog.dismiss();
                    }
                });
                // Each swatch takes an equal share of the width and a height of 120 pixels.
                row.addView(swatch, new LinearLayout.LayoutParams(0, 120, 1));
            }
            dialog.show();
        } catch (Exception e) {}
    }

    /**
     * Tapping anchor pops the menu; a pick puts the item's title into target.
     */
    public void setSimplePopup(final View anchor, final int menu, final TextView target) {
        try {
            anchor.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A new menu is inflated on each tap.
                    PopupMenu popup = new PopupMenu(context, anchor);
                    popup.getMenuInflater().inflate(menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            target.setText(item.getTitle());
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        } catch (Exception e) {}
    }

    public void share(String subject, String text) {
        try {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
            send.putExtra(Intent.EXTRA_TEXT, text);
            // The chooser lets the user pick the app that receives the text.
            context.startActivity(Intent.createChooser(send, subject));
        } catch (Exception e) {}
    }

    //---------------------------------------------------------------- daily and weekly rows

    TimePicker timePicker(int hhmm) {
        TimePicker tp = new TimePicker(context);
        tp.setIs24HourView(true);
        // Example: 930 gives hour 9, minute 30.
        tp.setHour(hhmm / 100);
        tp.setMinute(hhmm % 100);
        return tp;
    }

    static String hhmm(TimePicker tp) {
        int t = tp.getHour() * 100 + tp.getMinute();
        // Pads to four digits: 905 gives "0905", 5 gives "0005".
        return (t < 1000 ? "0" : "") + (t < 100 ? "0" : "") + (t < 10 ? "0" : "") + t;
    }

    Spinner daySpinner(int dow) {
        String[] days = new String[7];
        for (int i = 0; i < 7; i++)
            days[i] = getDOWtext(i + 1, false);
        Spinner sp = new Spinner(context);
        sp.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, days));
        // Position dow - 1 selects the day, so 1 is Sunday.
        sp.setSelection(dow - 1);
        return sp;
    }

    /**
     * 1 Sunday to 7 Saturday for a day text; 0 when none matches.
     */
    int dowOf(String text) {
        // Day texts are matched against the current string resources, so a stored day text counts
        // only if it equals one of them exactly.
        for (int i = 1; i <= 7; i++)
            if (getDOWtext(i, false).equals(text))
                return i;
        return 0;
    }

    /**
     * Work slots of dailyweeklywork.txt ("day text" + HHmmHHmm each).
     */
    ArrayList<weeklydday_content> readWork(String dir) {
        ArrayList<weeklydday_content> list = new ArrayList<>();
        for (String t : readFile(dir, "dailyweeklywork.txt").split(" ")) {
            // Tokens of 8 characters or fewer, such as the "" from an empty file, are skipped.
            if (t.length() <= 8)
                continue;
            // The last 8 characters are HHmmHHmm. Example: a day text followed by 09001800 gives
            // hm 9001800, so start 9:00 and end 18:00.
            int hm = Integer.parseInt(t.substring(t.length() - 8));
            weeklydday_content w = new weeklydday_content();
            w.setFP(dir);
            w.setWeekOfDay(dowOf(t.substring(0, t.length() - 8)));
            w.setStartHour(hm / 1000000);
            w.setStartMin(hm / 10000 % 100);
            w.setEndHour(hm / 100 % 100);
            w.setEndMin(hm % 100);
            list.add(w);
        }
        return list;
    }

    /**
     * Dialog for the daily start time, or the weekly start day and time with the work slots. OK
     * saves it, shows the row and refreshes the list, or ddaymain's date and D-day text.
     */
    public void weeklyDdaySettings(final boolean daily, final String dir, BaseAdapter adap, ArrayList<dday_content> list, final TextView date, final TextView dday, final Activity fromList, final Activity fromMain) {
        try {
            // The file holds the daily token "HHmm", then the weekly token, a day text plus
            // "HHmm".
            final String[] dw = readFile(dir, "dailyweekly.txt").split(" ");
            String t = dw[daily ? 0 : 1];
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The daily token has no day text, and an unmatched text gives 0, so max selects
            // Sunday.
            final Spinner day = daySpinner(Math.max(1, dowOf(t.substring(0, t.length() - 4))));
            final TimePicker time = timePicker(Integer.parseInt(t.substring(t.length() - 4)));
            if (!daily)
                layout.addView(day);
            layout.addView(time);
            if (!daily) {
                final ArrayList<weeklydday_content> work = readWork(dir);
                final weeklydday_adap workAdap = new weeklydday_adap(context, work);
                ListView slots = new ListView(context);
                slots.setAdapter(workAdap);
                Button add = new Button(context);
                add.setText(R.string.dailyweekly_03);
                add.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        LinearLayout l = new LinearLayout(context);
                        l.setOrientation(LinearLayout.VERTICAL);
                        final Spinner d = daySpinner(2);
                        // A new slot starts at the spinner's position 2 with 09:00 to 18:00.
                        final TimePicker from = timePicker(900), to = timePicker(1800);
                        l.addView(d);
                        l.addView(from);
                        l.addView(to);
                        new AlertDialog.Builder(context).setTitle(R.string.dailyweekly_03).setView(l).setNegativeButton(R.string.common_cancel, null)
                                .setPositiveButton(R.string.common_OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface di, int w) {
                                        // The new token is appended and the result trimmed, so the
                                        // first slot gets no leading space. The list is then
                                        // reloaded from the file.
                                        writeToFile(dir, "dailyweeklywork.txt", (readFile(dir, "dailyweeklywork.txt") + " " + getDOWtext(d.getSelectedItemPosition() + 1, false) + hhmm(from) + hhmm(to)).trim());
                                        work.clear();
                                        work.addAll(readWork(dir));
                                        workAdap.notifyDataSetChanged();
                                    }
                                }).show();
                    }
                });
                TextView label = new TextView(context);
                label.setText(R.string.dailyweekly_02);
                layout.addView(label);
                layout.addView(slots, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 360));
                layout.addView(add);
            }
            new AlertDialog.Builder(context).setTitle(daily ? R.string.dailyweekly_00 : R.string.dailyweekly_01).setView(layout)
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton(R.string.common_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int w) {
                            try {
                                if (daily)
                                    dw[0] = hhmm(time);
                                else
                                    dw[1] = getDOWtext(day.getSelectedItemPosition() + 1, false) + hhmm(time);
                                writeToFile(dir, "dailyweekly.txt", dw[0] + " " + dw[1]);
                                String[] chart = readFile(dir, "dailyweeklychart.txt").split(" ");
                                int i = daily ? 0 : 1;
                                // A "-" token becomes graph style 0, which displayGraphOnView can
                                // parse.
                                if (chart[i].equals("-"))
                                    chart[i] = "0";
                                writeToFile(dir, "dailyweeklychart.txt", chart[0] + " " + chart[1]);
                                // instanceof is false for null, so a missing activity skips its
                                // refresh.
                                if (fromList instanceof ddaylist) {
                                    fromList.findViewById(R.id.ddaylistListView).setVisibility(View.VISIBLE);
                                    fromList.findViewById(R.id.ddaylistFirstDday).setVisibility(View.GONE);
                                    ((ddaylist) fromList).loadDdayList();
                                }
                                if (fromMain instanceof ddaymain) {
                                    // Type 1 is daily and type 2 weekly, refilling ddaymain's date
                                    // and D-day texts.
                                    dailyWeeklyInfo(dir, daily ? 1 : 2, date, dday, null);
                                    ddaymain m = (ddaymain) fromMain;
                                    m.displayLayout(m.viewOption);
                                    setBackForDday(m.back, m.ddayID, 0, -64, dir);
                                }
                            } catch (Exception e) {}
                        }
                    }).show();
        } catch (Exception e) {}
    }

    /**
     * Minutes as "H:MM".
     */
    static String hoursMinutes(long minutes) {
        // Example: 125 gives "2:05".
        return minutes / 60 + ":" + (minutes % 60 < 10 ? "0" : "") + minutes % 60;
    }

    static long overlap(long a1, long a2, long b1, long b2) {
        // The length shared by the ranges [a1, a2) and [b1, b2), or 0 when they don't meet.
        // Example: (10, 20, 15, 30) gives 5.
        return Math.max(0, Math.min(a2, b2) - Math.max(a1, b1));
    }

    /**
     * type 1 daily, 2 weekly: {minutes still ahead, whole period} until the next start; with work
     * slots the weekly figures count only the slots' time. Fills date (next start) and dday.
     */
    public int[] dailyWeeklyInfo(String dir, int type, TextView date, TextView dday, View x) {
        try {
            String t = readFile(dir, "dailyweekly.txt").split(" ")[type - 1];
            int hm = Integer.parseInt(t.substring(t.length() - 4));
            // Minutes per period: 1440 for a day, 10080 for a week.
            int unit = (type == 1) ? 1440 : 10080;
            Calendar now = Calendar.getInstance();
            // Weekly minutes are counted from Sunday 00:00 in local time; daily ones from
            // midnight.
            int nowMin = (type == 1 ? 0 : (now.get(Calendar.DAY_OF_WEEK) - 1) * 1440) + now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            int startMin = (type == 1 ? 0 : (dowOf(t.substring(0, t.length() - 4)) - 1) * 1440) + hm / 100 * 60 + hm % 100;
            // The double modulo keeps the result in 0 to unit-1 even when now is before the start.
            // Example: start 09:00 and now 08:30 give -30, then 1410 passed and 30 ahead.
            int passed = ((nowMin - startMin) % unit + unit) % unit;
            // ahead runs from 1 to unit; right at the start it is the whole period.
            long ahead = unit - passed, whole = unit;
            Calendar next = (Calendar) now.clone();
            // The next start is now plus the minutes ahead; only its date, with the stored time,
            // is shown.
            next.add(Calendar.MINUTE, (int) ahead);
            if (type == 2) {
                long slotAhead = 0, slotWhole = 0;
                for (weeklydday_content w : readWork(dir)) {
                    // The length wraps past midnight: 22:00 to 02:00 gives 240. Equal times give
                    // 0.
                    int from = w.getStartHour() * 60 + w.getStartMin(), len = ((w.getEndHour() * 60 + w.getEndMin() - from) % 1440 + 1440) % 1440;
                    // The slot's start, in minutes after the period start, in 0 to unit-1.
                    long s = (((w.getWeekOfDay() - 1) * 1440 + from - startMin) % unit + unit) % unit;
                    slotWhole += len;
                    // Counts the part of the slot still ahead in this period. The second overlap
                    // shifts back by one period a slot that runs past the period's end. Example: s
                    // 10000 and len 240 add up to 80 minutes before the end and 160 after the
                    // wrap.
                    slotAhead += overlap(passed, unit, s, s + len) + overlap(passed, unit, s - unit, s + len - unit);
                }
                // With no slots, or slots of zero length, the whole period stays the measure.
                if (slotWhole > 0) {
                    ahead = slotAhead;
                    whole = slotWhole;
                }
            }
            if (date != null)
                date.setText(dateLabel(toInt(next) + "") + " " + String.format("%02d:%02d", hm / 100, hm % 100));
            if (dday != null)
                dday.setText(hoursMinutes(ahead) + " (" + (ahead * 1000 / whole) / 10.0 + "%)");
            return new int[] {(int) ahead, (int) whole};
        } catch (Exception e) {
            // getRate turns this null into a full rate.
            return null;
        }
    }
}
