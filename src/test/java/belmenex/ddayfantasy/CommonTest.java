/*
 * Pins down the behaviour of _common on fixed dates: day stepping and differences, solar-lunar
 * conversion across a leap month, and next occurrences for each repeat code. It also covers D-day
 * texts in each mode, progress figures with their labels, and the tab-separated ddaylist.txt
 * records. setUp creates a fresh _common and reads today from it before each test. rel offsets
 * from that value, so the file-based tests do not depend on the run date.
 */
package belmenex.ddayfantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of _common the screens and the widget rest on: dates, lunar, cycles, D-day texts, progress, records. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    Context ctx;
    _common c;
    String dir, today;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        c = new _common(ctx);
        dir = ctx.getFilesDir().getPath();
        // getNowDate takes the files directory, and its result is the base for rel.
        today = c.getNowDate(dir);
    }

    String rel(int days) {
        // nextDate returns a yyyyMMdd int, and appending "" turns it into the text most _common
        // calls take.
        return c.nextDate(today, days, false) + "";
    }

    @Test
    public void dayArithmetic() {
        // Covers 2024's February 29, 2023 without one, year ends in both directions and a long
        // step. From 20240101, Jan 31 is +30, Feb 29 is +59, Mar 31 is +90, so +100 lands on
        // 20240410.
        assertEquals(20240229, c.nextDate("20240228", 1, false));
        assertEquals(20240301, c.nextDate("20240229", 1, false));
        assertEquals(20230301, c.nextDate("20230228", 1, false));
        assertEquals(20240101, c.nextDate("20231231", 1, false));
        assertEquals(20231231, c.nextDate("20240101", -1, false));
        assertEquals(20240229, c.nextDate("20240301", -1, false));
        assertEquals(20240410, c.nextDate("20240101", 100, false));
        // dateDif gives the absolute count of days between the two dates: 20240228 to 20240301 is
        // 2, and the same holds with the arguments swapped.
        assertEquals(2, c.dateDif("20240228", "20240301"));
        assertEquals(1, c.dateDif("20230228", "20230301"));
        assertEquals(1, c.dateDif("20231231", "20240101"));
        assertEquals(366, c.dateDif("20240101", "20250101"));
        assertEquals(366, c.dateDif("20250101", "20240101"));
        assertEquals(0, c.dateDif("20240101", "20240101"));
        // getDOW numbers the weekdays from Sunday 1 to Saturday 7.
        assertEquals(2, c.getDOW(20240101)); // Monday
        assertEquals(7, c.getDOW(20240210)); // Saturday
        assertEquals(1, c.getDOW(20240211)); // Sunday
        assertEquals("Sat", c.getDOWString(20240210, false));
    }

    @Test
    public void lunarCalendar() {
        assertEquals("20240101", c.solarToLunar("20240210"));
        assertEquals("20240210", c.lunarToSolar("20240101"));
        assertEquals("20240815", c.solarToLunar("20240917"));
        assertEquals("20240917", c.lunarToSolar("20240815"));
        // 2023: 2nd month from 20230220 (30 days), leap 2nd month from 20230322, 3rd month from 20230420
        assertEquals("20230151", c.solarToLunar("20230322"));
        // Conversion round-trips through the leap month, whose first day is written 20230151,
        // between lunar 20230230 and 20230301.
        assertEquals("20230322", c.lunarToSolar("20230151"));
        assertEquals("20230220", c.lunarToSolar("20230201"));
        assertEquals("20230230", c.solarToLunar("20230321"));
        assertEquals("20230301", c.solarToLunar("20230420"));
        // lunar stepping goes through the leap month and across the lunar year end
        assertEquals(20230151, c.nextDate("20230230", 1, true));
        assertEquals(20230230, c.nextDate("20230151", -1, true));
        assertEquals(20231230, c.nextDate("20240101", -1, true));
    }

    @Test
    public void cycles() {
        // day cycles: start + k*n, k >= 1, strictly after ref; include falls one day earlier
        assertEquals("20240410", c.getNextDday("20240101", "100d", "20231231", false, true, false));
        // A reference equal to an occurrence moves on to the next one: 20240410 + 100 days =
        // 20240719. With include, that becomes 20240718.
        assertEquals("20240410", c.getNextDday("20240101", "100d", "20240409", false, true, false));
        assertEquals("20240719", c.getNextDday("20240101", "100d", "20240410", false, true, false));
        assertEquals("20240409", c.getNextDday("20240101", "100d", "20240301", true, true, false));
        assertEquals("20240718", c.getNextDday("20240101", "100d", "20240409", true, true, false));
        assertEquals("20240131", c.getNextDday("20240101", "30d", "20240101", false, true, false));
        // month cycles keep the day, clamped to the month end; include does not move them
        assertEquals("20240229", c.getNextDday("20240131", "1m", "20240131", false, true, false));
        assertEquals("20240331", c.getNextDday("20240131", "1m", "20240229", true, true, false));
        assertEquals("20240731", c.getNextDday("20240131", "3m", "20240430", false, true, false));
        assertEquals("20250131", c.getNextDday("20240131", "6m", "20240731", false, true, false));
        // yearly cycles
        assertEquals("20230228", c.getNextDday("20200229", "1y", "20230101", false, true, false));
        assertEquals("20240229", c.getNextDday("20200229", "1Y", "20231231", true, true, false));
        assertEquals("20241231", c.getNextDday("20201231", "1R", "20231231", false, true, false));
        // lunar yearly cycle: dates in and out are lunar (Chuseok)
        assertEquals("20240815", c.getNextDday("20000815", "1y", "20240814", false, true, true));
        // A reference on the lunar day itself pushes the occurrence to the following lunar year.
        assertEquals("20250815", c.getNextDday("20000815", "1y", "20240815", false, true, true));
        // Repeat "0" has no next occurrence and yields the text "once".
        assertEquals("once", c.getNextDday("20240101", "0", "20240301", false, true, false));
    }

    @Test
    public void ddayTexts() {
        String s = "20240101", next = "20240410", end = "20240501", now = "20240405";
        // The int picks the text. Modes 0 and 1 count down to next: 20240410 - 20240405 gives D-5,
        // and the boolean does not change it here.
        assertEquals("D-5", c.ddayText(s, next, end, now, 0, false));
        assertEquals("D-5", c.ddayText(s, next, end, now, 1, true));
        assertEquals("D-day", c.ddayText(s, next, end, next, 1, false));
        assertEquals("D+2", c.ddayText(s, next, end, "20240412", 1, false));
        // Mode 2 counts from the start with the start as day 1: Jan 1 to Apr 5 is 95 days, so it
        // shows D+96. Mode 4 counts without the +1, so the start itself shows D-day.
        assertEquals("D+96", c.ddayText(s, next, end, now, 2, false));
        assertEquals("D+1", c.ddayText(s, next, end, s, 2, false));
        assertEquals("D-5 / D+96", c.ddayText(s, next, end, now, 3, false));
        assertEquals("D+95", c.ddayText(s, next, end, now, 4, false));
        assertEquals("D-day", c.ddayText(s, next, end, s, 4, false));
        // Mode 5 counts to the end: Apr 5 to May 1 is 26 days.
        assertEquals("D-26", c.ddayText(s, next, end, now, 5, false));
        TextView dday = new TextView(ctx), date = new TextView(ctx);
        // a lunar entry shows its next occurrence as a solar date
        c.displayDdayInfo(dday, date, "20000815", "0", "1y", false, dir, true, 1, true);
        // The expected value asks for the next lunar occurrence after yesterday's lunar date, so
        // an occurrence today counts, and then converts it back to solar.
        String n = c.lunarToSolar(c.getNextDday("20000815", "1y", c.nextDate(c.solarToLunar(today), -1, true) + "", false, true, true));
        assertEquals(n.substring(0, 4) + "." + n.substring(4, 6) + "." + n.substring(6) + " ("
                + c.getDOWString(Integer.parseInt(n), false) + ")", date.getText().toString());
        int d = c.dateDif(today, n);
        assertEquals(d == 0 ? "D-day" : "D-" + d, dday.getText().toString());
    }

    @Test
    public void progress() {
        TextView label = new TextView(ctx);
        // Progress comes back scaled so that 1000000 is 100%, and the label reads "D-remaining /
        // total (percent)".
        assertEquals(1000000, c.getDdayProgressInfo(dir, rel(10), rel(110), "0", false, false, null, null, null, label, false));
        assertEquals("D-100 / 100 (100.0%)", label.getText().toString());
        // A 100d entry started 25 days ago has 75 of its 100 days left, giving 750000.
        assertEquals(750000, c.getDdayProgressInfo(dir, rel(-25), "0", "100d", false, false, null, null, null, label, false));
        assertEquals("D-75 / 100 (75.0%)", label.getText().toString());
        // past its end a repeating entry has nothing ahead, though its next occurrence is 20 days away
        assertEquals(0, c.getDdayProgressInfo(dir, rel(-100), rel(-1), "30d", false, false, null, null, null, label, false));
        // The total is 120 because the next 30d step from 100 days ago is 4 * 30 = 120 days after
        // the start, which is today + 20.
        assertEquals("D-0 / 120 (0.0%)", label.getText().toString());
    }

    /**
     * The star flag is field 15 (0-based), the index used by modifyDday and readDday below.
     */
    static String rec(int id, String title, String start, String incl, String repeat, String star) {
        return id + "\t" + title + "\t" + start + "\t0\t" + incl + "\t" + repeat
                + "\t0\t0\t0\t0\t0\t111\t1\t01\tFF0000\t" + star + "\t0\t0\t\t";
    }

    @Test
    public void recordsAndTitles() {
        String start = rel(-150);
        String r0 = rec(0, "Trip", start, "1", "100d", "0"), r1 = rec(1, "Bday", rel(-1000), "0", "1y", "0");
        c.writeToFile(dir, "ddaylist.txt", r0 + r1);
        // The call changes only field 15 of record 1, and r0 stays byte for byte, as the next
        // assertion shows.
        c.modifyDday(dir, 0, "1", new int[] {15}, new String[] {"1"});
        assertEquals(r0 + rec(1, "Bday", rel(-1000), "0", "1y", "1"), c.readFile(dir, "ddaylist.txt"));
        assertEquals("1", c.readDday(dir, 1)[15]);
        // An id that is not in the file gives null.
        assertNull(c.readDday(dir, 7));
        // 100d with include from 150 days ago: next is the 200th day counting the start
        assertEquals("Trip 200days", c.getDdayTitle(0, dir, null));
        // For id 5, which is not in the file, the array supplies the title, repeat, start, include
        // flag and a last field. Without include, a start 149 days ago gives the same 200.
        assertEquals("Trip 200days", c.getDdayTitle(5, dir, new String[] {"Trip", "100d", start, "1", "0"}));
        assertEquals("Trip 200days", c.getDdayTitle(5, dir, new String[] {"Trip", "100d", rel(-149), "0", "0"}));
        // 1000 days is about 2.7 years, so the next yearly occurrence is the 3rd.
        assertEquals("Bday 3yrs", c.getDdayTitle(1, dir, null));
        assertEquals("Bday Birthday", c.getDdayTitle(5, dir, new String[] {"Bday", "1Y", rel(-1000), "0", "0"}));
        assertEquals("Bday", c.getDdayTitle(5, dir, new String[] {"Bday", "0", rel(-1000), "0", "0"}));
        // Id 100000001 stands for the weekly row, the id DailyWeeklyTest passes to ddaymain.
        assertEquals("Weekly cycle", c.getDdayTitle(100000001, dir, null));
    }
}
