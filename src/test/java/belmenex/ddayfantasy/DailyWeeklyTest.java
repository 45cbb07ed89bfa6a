/*
 * Checks the daily and weekly cycle rows on ddaylist and ddaymain under Robolectric. Each test
 * writes the list, chart, start and work-slot files before building the activity. It then drives
 * the add popup and the AlertDialogs with their spinners and time pickers, and compares rows,
 * saved files, card texts and progress. Starts are taken from at, two hours ahead of the clock, so
 * remaining times are matched as 2:00 or 1:59 as the clock moves within the minute. weekly skips
 * the screens and calls dailyWeeklyInfo directly.
 */
package belmenex.ddayfantasy;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Daily and weekly rows. */
@RunWith(RobolectricTestRunner.class)
public class DailyWeeklyTest {
    String dir = RuntimeEnvironment.getApplication().getFilesDir() + "";
    _common c = new _common(RuntimeEnvironment.getApplication());
    /**
     * The instance initializer below moves at 120 minutes ahead when the test object is built.
     */
    Calendar at = getInstance(); // a start two hours from now

    { at.add(MINUTE, 120); }

    ddaylist list(String list, String chart, String dw, String work) {
        // The array holds name and content pairs, written before the activity is built so that it
        // reads them on setup.
        String[] f = {"ddaylist.txt", list, "dailyweeklychart.txt", chart, "dailyweekly.txt", dw, "dailyweeklywork.txt", work, "temp_widgetID.txt", "-1"};
        for (int i = 0; i < f.length; i += 2) c.writeToFile(dir, f[i], f[i + 1]);
        return Robolectric.buildActivity(ddaylist.class).setup().get();
    }

    String fmt(String p) { return new SimpleDateFormat(p, Locale.US).format(at.getTime()); }

    String read(String f) { return c.readFile(dir, f); }

    /**
     * The match is on the exact class, so subclasses are skipped. The walk is depth-first, so
     * get(0) is the first such view in layout order.
     */
    static <T extends View> List<T> all(View v, Class<T> k, List<T> out) { // views of exactly class k
        if (v.getClass() == k) out.add(k.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), k, out);
        return out;
    }

    static <T extends View> T find(AlertDialog d, Class<T> k) { return all(shadowOf(d).getView(), k, new ArrayList<>()).get(0); }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static View row(Activity a, int i) { return row((ListView) a.findViewById(R.id.ddaylistListView), i); }

    static View row(ListView l, int i) { return l.getAdapter().getView(i, null, l); }

    /** Add menu item 1 daily / 2 weekly: its dialog. */
    static AlertDialog menu(ddaylist a, int item) {
        // The add button opens a popup, and the test calls its listener directly with the item at
        // the given position.
        a.findViewById(R.id.ddaylistTop3).performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().getItem(item));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling the main looper runs the work the click posted before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void time(TimePicker t, int h, int m) { t.setHour(h); t.setMinute(m); }

    void setAt(AlertDialog d, boolean weekly) {
        // The spinner position is DAY_OF_WEEK - 1, so Sunday is 0.
        if (weekly) find(d, Spinner.class).setSelection(at.get(DAY_OF_WEEK) - 1);
        time(find(d, TimePicker.class), at.get(HOUR_OF_DAY), at.get(MINUTE));
        press(d, BUTTON_POSITIVE);
    }

    void assertRow(View row, String title, String dday) {
        assertEquals(title + fmt("yyyy.MM.dd (EEE) HH:mm"), text(row, R.id.itemDdayTitle) + text(row, R.id.itemDdayDate));
        assertTrue(text(row, R.id.itemDdayDday).matches(dday));
    }

    @Test public void addMenuSavesStartsAndAppendsRowsEvenToEmptyList() {
        // In these tests, "-" in the chart file goes with a hidden row and "0" with a shown one.
        // The list starts empty.
        ddaylist a = list("", "- -", "0730 Mon0000", "");
        setAt(menu(a, 1), false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ddaylistListView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ddaylistFirstDday).getVisibility());
        // Two hours of 24 is about 8.3% of the daily cycle.
        assertRow(row(a, 0), "Daily cycle", "2:00 \\(8\\.3%\\)|1:59 \\(8\\.2%\\)");
        setAt(menu(a, 2), true);
        // The daily start is saved as HHmm, then a space, then the weekly start as DayHHmm.
        assertEquals(fmt("HHmm") + " " + fmt("EEEHHmm"), read("dailyweekly.txt"));
        assertEquals("0 0", read("dailyweeklychart.txt"));
        // Two hours of the 10080-minute week is about 1.1%.
        assertRow(row(a, 1), "Weekly cycle", "(2:00|1:59) \\(1\\.1%\\)");
    }

    @Test public void weeklyDialogListsAddsAndDeletesWorkSlots() {
        AlertDialog d = menu(list("", "- -", "0000 Mon0000", "Mon09001730 Wed10001200"), 2);
        ListView slots = find(d, ListView.class);
        // Each work slot is saved as DayHHmmHHmm, and slots are separated by spaces.
        assertEquals("Mon 09:00 ~ 17:30", text(row(slots, 0), R.id.itemWeeklyddayTime));
        find(d, Button.class).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        // Position 5 is Friday, so 8:00 to 12:30 is appended as Fri08001230.
        find(add, Spinner.class).setSelection(5);
        List<TimePicker> t = all(shadowOf(add).getView(), TimePicker.class, new ArrayList<>());
        time(t.get(0), 8, 0);
        time(t.get(1), 12, 30);
        press(add, BUTTON_POSITIVE);
        assertEquals("Mon09001730 Wed10001200 Fri08001230", read("dailyweeklywork.txt"));
        assertEquals(3, slots.getCount());
        // Deleting a slot rewrites the file and the dialog's list at once.
        row(slots, 0).findViewById(R.id.itemWeeklyddayDelete).performClick();
        assertEquals("Wed10001200 Fri08001230", read("dailyweeklywork.txt").trim());
        assertEquals("Wed 10:00 ~ 12:00", text(row(slots, 0), R.id.itemWeeklyddayTime));
    }

    @Test public void deleteModeHidesDailyRowAgain() {
        ddaylist a = list("", "0 -", "0000 Mon0000", "");
        // The top button switches the list to delete mode, which shows each row's delete button.
        a.findViewById(R.id.ddaylistTop6).performClick();
        View del = row(a, 0).findViewById(R.id.itemDdayDelete);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE); // "Yes"
        assertEquals("- -", read("dailyweeklychart.txt"));
        assertEquals(0, ((ListView) a.findViewById(R.id.ddaylistListView)).getCount());
    }

    @Test public void tappingDailyRowOpensGraphCard() {
        // The daily start is at's HHmm, two hours ahead, which the card shows against a 24:00
        // cycle.
        ddaylist a = list("", "0 -", fmt("HHmm") + " Mon0000", "");
        row(a, 0).findViewById(R.id.itemDdayLayout).performClick();
        ddaymain m = Robolectric.buildActivity(ddaymain.class, shadowOf(a).getNextStartedActivity()).setup().get();
        View card = m.findViewById(R.id.ddaymainItemLayout);
        assertEquals("Daily cycle", text(card, R.id.ddaygraph3));
        String t = text(card, R.id.ddaygraph4) + " " + text(card, R.id.ddaygraph5);
        assertTrue(t, t.equals("2:00 / 24:00 8.3%") || t.equals("1:59 / 24:00 8.2%"));
    }

    @Test public void editOnDdaymainReopensWeeklyDialogAndUpdatesTexts() {
        list("", "- 0", "0000 Mon0000", "");
        // Opening ddaymain with the weekly id and editing brings back the weekly dialog.
        ddaymain m = Robolectric.buildActivity(ddaymain.class, new Intent().putExtra("ddayID", 100000001)).setup().get();
        ((ViewGroup) m.findViewById(R.id.ddaymainTitle).getParent().getParent()).getChildAt(1).performClick(); // edit
        setAt(ShadowAlertDialog.getLatestAlertDialog(), true);
        View v = m.getWindow().getDecorView();
        assertEquals(fmt("yyyy.MM.dd (EEE) HH:mm"), text(v, R.id.ddaymainDate));
        assertTrue(text(v, R.id.ddaymainDday).matches("(2:00|1:59) \\(1\\.1%\\)"));
        String card = text(v, R.id.ddaygraph4) + " " + text(v, R.id.ddaygraph5); // the card and its background redrawn too
        assertTrue(card, card.matches("(2:00|1:59) / 168:00 1\\.1%"));
        int level = ((android.graphics.drawable.LayerDrawable) v.findViewById(R.id.ddaymainBack).getBackground()).getDrawable(1).getLevel();
        // Drawable levels run 0 to 10000: 120 / 10080 of 10000 is about 119, and 119 minutes gives
        // about 118.
        assertTrue(level + "", level == 118 || level == 119);
    }

    /** Minute of the week (Sunday 00:00 = 0) as "DayHHmm". */
    String dhm(int m) {
        // This keeps negative offsets inside the week. -30 becomes 10050, which is day 10050 /
        // 1440 + 1 = 7 (Saturday) at 1410 minutes, so "Sat2330".
        m = (m % 10080 + 10080) % 10080;
        return c.getDOWtext(m / 1440 + 1, false) + String.format("%02d%02d", m % 1440 / 60, m % 60);
    }

    /** Weekly figures, the week having started 30 minutes ago; slots are {start from now, length}. */
    int[] weekly(TextView dday, int[]... slots) {
        while (true) {
            Calendar n = getInstance();
            int now = (n.get(DAY_OF_WEEK) - 1) * 1440 + n.get(HOUR_OF_DAY) * 60 + n.get(MINUTE);
            String work = "";
            // substring(3) drops the day letters from the end, so each slot is its start DayHHmm
            // followed by its end HHmm.
            for (int[] s : slots) work += dhm(now + s[0]) + dhm(now + s[0] + s[1]).substring(3) + " ";
            c.writeToFile(dir, "dailyweekly.txt", "0000 " + dhm(now - 30));
            c.writeToFile(dir, "dailyweeklywork.txt", work.trim());
            int[] r = c.dailyWeeklyInfo(dir, 2, null, dday, null);
            // If the minute changed during the call, the loop rebuilds the files and asks again,
            // so the slots stay exact relative to now.
            if (getInstance().get(MINUTE) == n.get(MINUTE)) return r;
        }
    }

    @Test public void weeklyFiguresCountOnlyWorkSlots() {
        // With no slots the whole week counts: 10080 minutes in total, 30 of them gone.
        assertArrayEquals(new int[] {10050, 10080}, weekly(null));
        // slots: across the week start (30 min left of it now, 60 at the week's end), past, ahead
        TextView dday = new TextView(RuntimeEnvironment.getApplication());
        // The first slot gives 60 minutes before the week start and 30 after, all still ahead. The
        // second, 10 minutes long, is already over. The third is 60 minutes ahead. That makes 150
        // minutes left of 190.
        assertArrayEquals(new int[] {150, 190}, weekly(dday, new int[] {-90, 120}, new int[] {-20, 10}, new int[] {60, 60}));
        // 150 / 190 is about 78.9%, and 150 minutes reads as 2:30.
        assertEquals("2:30 (78.9%)", dday.getText().toString());
    }
}
