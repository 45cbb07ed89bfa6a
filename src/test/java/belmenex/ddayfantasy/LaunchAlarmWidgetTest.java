/*
 * Tests the splash screen, the daily alarm check and the home-screen widget provider dday_type0,
 * each on files written by seed. Time moves only by idling the main looper for set durations,
 * which runs the delayed tasks: the splash's three-second jump, the alarm check every ten seconds,
 * and the widget re-pushes. temp_widget.txt holds "widget:entry" pairs and temp_widgetID.txt the
 * widget waiting for a choice, with -1 for none. Widgets are created through
 * ShadowAppWidgetManager, and reload delivers a broadcast to a new provider and inflates its
 * RemoteViews so that the texts can be read.
 */
package belmenex.ddayfantasy;

import static android.appwidget.AppWidgetManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Launch, alarm notifications and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAlarmWidgetTest {
    Application ctx = RuntimeEnvironment.getApplication();
    String dir = ctx.getFilesDir() + "";
    _common c = new _common(ctx);
    String today = c.getNowDate(dir);

    String day(int n) { return c.nextDate(today, n, false) + ""; }

    /** dla: list display index, lunar, alarm. */
    static String rec(int id, String t, String start, String end, String inc, String rep, String dla) {
        // Character 0 of dla goes to field 12, character 1 to field 16 and character 2 to field
        // 17.
        return id + "\t" + t + "\t" + start + "\t" + end + "\t" + inc + "\t" + rep + "\t0\t0\t0\t0\t0\t111\t" + dla.charAt(0)
                + "\t01\tFF0000\t0\t" + dla.charAt(1) + "\t" + dla.charAt(2) + "\t\t";
    }

    void seed(String list, String widgets, String widgetId, String skin) {
        // Also resets dailyweeklychart.txt so that every test starts from the same chart state.
        String[] f = {"ddaylist.txt", list, "temp_widget.txt", widgets, "temp_widgetID.txt", widgetId, "skin.txt", skin, "dailyweeklychart.txt", "- -"};
        for (int i = 0; i < f.length; i += 2) c.writeToFile(dir, f[i], f[i + 1]);
    }

    /**
     * idleFor moves the looper clock forward and runs every task that falls due.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * Returns null when nothing was started, otherwise a short name such as ".ddaylist".
     */
    String next() { Intent i = shadowOf(ctx).getNextStartedActivity(); return i == null ? null : i.getComponent().getShortClassName(); }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static int vis(View v, int id) { return v.findViewById(id).getVisibility(); }

    @Test public void firstLaunchSeedsFilesAndLaterLaunchKeepsThem() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first launch writes the default daily/weekly, chart and skin files.
        assertEquals("0000 Mon0000 - - 0", c.readFile(dir, "dailyweekly.txt") + " " + c.readFile(dir, "dailyweeklychart.txt") + " " + c.readFile(dir, "skin.txt"));
        c.writeToFile(dir, "skin.txt", "3");
        // The second launch finds skin.txt already present and leaves the value 3 in place.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("3", c.readFile(dir, "skin.txt"));
    }

    @Test public void splashOpensListAfterThreeSecondsOrOnTapOnlyOnce() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2500); // setup() itself moves the clock a few ms
        assertNull(next());
        // 2500 plus 500 reaches the three-second delay, so the list opens and the splash finishes.
        idle(500);
        assertEquals(".ddaylist", next());
        assertTrue(m.isFinishing());
        m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(".ddaylist", next());
        // Waiting past the delay starts nothing more, so the list opens only once.
        idle(5000);
        assertNull(next());
    }

    @Test public void alarmCheckNotifiesEntriesDueTodayOncePerDay() {
        String moon = c.solarToLunar(today);
        seed(rec(1, "Moon", moon, moon, "0", "0", "511") // lunar once ending today
                + rec(2, "Rent", day(-30), "0", "0", "30d", "101") + rec(3, "Off", day(-30), "0", "0", "30d", "100")
                + rec(4, "Later", day(-29), "0", "0", "30d", "101") + rec(5, "Exam", day(-9), today, "0", "0", "501"), "", "-1", "0");
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        Robolectric.buildActivity(MainActivity.class).setup();
        // No notification appears before the check, which runs ten seconds after launch.
        idle(9500);
        assertEquals(0, shadowOf(nm).size());
        idle(500);
        Set<String> t = new TreeSet<>();
        for (Notification n : shadowOf(nm).getAllNotifications())
            t.add(n.extras.getString(Notification.EXTRA_TITLE) + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName());
        assertEquals("[D-day: Exam.ddaylist, D-day: Moon.ddaylist, D-day: Rent 30days.ddaylist]", t + "");
        // handler.txt stores the day that was checked, and handler_.txt the time of the check in
        // milliseconds.
        assertEquals(today, c.readFile(dir, "handler.txt"));
        assertTrue(System.currentTimeMillis() - Long.parseLong(c.readFile(dir, "handler_.txt")) < 60000);
        nm.cancelAll();
        idle(10000);
        assertEquals(0, shadowOf(nm).size()); // checked today already
        // Setting an older day makes the next ten-second cycle check again.
        c.writeToFile(dir, "handler.txt", "20200101");
        idle(10000);
        assertEquals(3, shadowOf(nm).size());
        nm.cancelAll(); // an empty list is checked, stamped and checked again later
        seed("", "", "-1", "0");
        c.writeToFile(dir, "handler.txt", "20200101");
        c.writeToFile(dir, "handler_.txt", "0");
        idle(10000);
        // The time stamp is updated even when there is nothing to notify.
        assertNotEquals("0", c.readFile(dir, "handler_.txt"));
        c.writeToFile(dir, "ddaylist.txt", rec(5, "Exam", day(-9), today, "0", "0", "501"));
        c.writeToFile(dir, "handler.txt", "20200101");
        idle(10000);
        // With Exam alone, the next check posts one notification.
        assertEquals(1, shadowOf(nm).size());
    }

    ShadowAppWidgetManager widgets() { return shadowOf(AppWidgetManager.getInstance(ctx)); }

    /** dday_adap's reload broadcast, delivered to a fresh provider as Android does. */
    View reload(int wid) {
        dday_type0 p = new dday_type0();
        p.onReceive(ctx, new Intent(ctx, dday_type0.class).putExtra(EXTRA_APPWIDGET_ID, wid));
        // views is the provider's RemoteViews, and apply inflates it into a real view tree.
        return p.views.apply(ctx, new FrameLayout(ctx));
    }

    @Test public void newWidgetShowsChooseLayoutAndItsTapOpensListInChooseMode() {
        seed("", "", "-1", "0");
        int wid = widgets().createWidget(dday_type0.class, R.layout.dday_type0);
        View v = widgets().getViewFor(wid);
        // A new widget with no linked entry hides the main layout and shows the prompt.
        assertEquals(View.GONE, vis(v, R.id.ddayType0_mainLayout));
        assertEquals("Tap to choose an entry", text(v, R.id.ddayType0_newLayoutInfo));
        v.findViewById(R.id.ddayType0_newLayout).performClick(); // broadcasts "loadDdayTag"
        // Idling delivers the broadcast, which records this widget as the one waiting for an
        // entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(wid + "", c.readFile(dir, "temp_widgetID.txt"));
        View l = Robolectric.buildActivity(ddaylist.class, shadowOf(ctx).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        // Opened from the widget, the list is in choose mode: Top1 is shown and the sort button
        // Top0 is hidden.
        assertEquals(View.VISIBLE, vis(l, R.id.ddaylist_top1));
        assertEquals(View.GONE, vis(l, R.id.ddaylist_top0));
    }

    @Test public void pickingRowLinksEntryClosesListAndReloadsWidget() {
        // Widget 3 is already linked, and widget 5 is waiting for an entry.
        seed(rec(7, "Trip", today, "0", "0", "100d", "100"), "3:1", "5", "0");
        ddaylist l = Robolectric.buildActivity(ddaylist.class).setup().get();
        ListView lv = l.findViewById(R.id.ddaylistListView);
        // The row is built straight from the adapter and its layout is tapped.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.itemDdayLayout).performClick();
        assertTrue(l.isFinishing());
        // The pair "5:7" is appended, and the waiting id goes back to -1.
        assertEquals("3:1 5:7 -1", c.readFile(dir, "temp_widget.txt") + " " + c.readFile(dir, "temp_widgetID.txt"));
        Intent b = shadowOf(ctx).getBroadcastIntents().get(0);
        // The first broadcast sent goes to dday_type0 for widget 5.
        assertEquals(".dday_type0 5", b.getComponent().getShortClassName() + " " + b.getIntExtra(EXTRA_APPWIDGET_ID, -1));
    }

    @Test public void linkedWidgetShowsEntryInSkin() {
        // Skin 2 changes the D-day text colour and the main background.
        seed(rec(7, "Trip", day(-50), "0", "1", "100d", "100"), "5:7", "-1", "2");
        View v = reload(5);
        assertEquals(View.VISIBLE, vis(v, R.id.ddayType0_mainLayout));
        assertEquals(View.GONE, vis(v, R.id.ddayType0_newLayout));
        assertEquals("Trip 100days D-49", text(v, R.id.ddayType0_title) + " " + text(v, R.id.ddayType0_dday));
        assertEquals(ctx.getColor(R.color.skin2FontColor), ((TextView) v.findViewById(R.id.ddayType0_dday)).getCurrentTextColor());
        assertEquals(R.drawable.back_id2, shadowOf(v.findViewById(R.id.ddayType0_mainLayout).getBackground()).getCreatedFromResId());
    }

    @Test public void widgetOfDeletedEntryShowsDeletedMessage() {
        // The widget is linked to id 9, which has no record.
        seed(rec(7, "Trip", today, "0", "0", "100d", "100"), "5:9", "-1", "0");
        View v = reload(5);
        assertEquals(View.VISIBLE, vis(v, R.id.ddayType0_newLayout));
        assertEquals(ctx.getString(R.string.widget_deleted), text(v, R.id.ddayType0_newLayoutInfo));
    }

    @Test public void widgetMatchesListRowForLunarEntry() {
        // A lunar entry that repeats yearly, starting 400 lunar days before today, with list flag
        // 3, lunar flag 1 and alarm 0.
        seed(rec(7, "Moon", c.nextDate(c.solarToLunar(today), -400, true) + "", "0", "0", "1y", "310"), "5:7", "-1", "0");
        ListView lv = Robolectric.buildActivity(ddaylist.class).setup().get().findViewById(R.id.ddaylistListView);
        View row = lv.getAdapter().getView(0, null, lv), w = reload(5);
        // The widget's title, date and D-day text must equal the list row's.
        assertEquals(text(row, R.id.itemDdayTitle) + text(row, R.id.itemDdayDate) + text(row, R.id.itemDdayDday),
                text(w, R.id.ddayType0_title) + text(w, R.id.ddayType0_date) + text(w, R.id.ddayType0_dday));
    }

    @Test public void eachWidgetKeepsItsOwnEntryThroughTapsAndHostUpdates() {
        seed(rec(7, "Trip", day(-50), "0", "1", "100d", "100") + rec(8, "Exam", day(-9), day(5), "0", "0", "500"), "", "-1", "0");
        int[] w = widgets().createWidgets(dday_type0.class, R.layout.dday_type0, 2);
        String[] rows = new String[2];
        for (int i = 0; i < 2; i++) { // tap unlinked widget i, pick row i
            widgets().getViewFor(w[i]).findViewById(R.id.ddayType0_newLayout).performClick();
            // Idling delivers the tap's broadcast before temp_widgetID.txt is read.
            idle(0);
            assertEquals(w[i] + "", c.readFile(dir, "temp_widgetID.txt"));
            ListView lv = Robolectric.buildActivity(ddaylist.class, shadowOf(ctx).getNextStartedActivity()).setup().get().findViewById(R.id.ddaylistListView);
            // Widget i takes row i, so the two widgets end up linked to different entries.
            View row = lv.getAdapter().getView(i, null, lv);
            rows[i] = text(row, R.id.itemDdayTitle) + text(row, R.id.itemDdayDate) + text(row, R.id.itemDdayDday);
            row.findViewById(R.id.itemDdayLayout).performClick();
            idle(0);
        }
        // The second pass checks that neither the host update nor the re-push swapped the entries
        // between the widgets.
        for (int k = 0; k < 2; k++) { // then the host's update with both ids, and its 2.5 s re-push
            for (int i = 0; i < 2; i++) {
                View v = widgets().getViewFor(w[i]);
                assertEquals(rows[i] + View.VISIBLE, text(v, R.id.ddayType0_title) + text(v, R.id.ddayType0_date) + text(v, R.id.ddayType0_dday) + vis(v, R.id.ddayType0_mainLayout));
            }
            new dday_type0().onReceive(ctx, new Intent(ACTION_APPWIDGET_UPDATE).putExtra(EXTRA_APPWIDGET_IDS, w));
            // 2600 ms lets the re-push due at 2.5 s run before the next check.
            idle(2600);
        }
    }

    @Test public void hostUpdateAfterAnEditIsNotUndoneByAnEarlierRepushLoop() {
        int wid = widgets().createWidget(dday_type0.class, R.layout.dday_type0);
        seed(rec(7, "Trip", day(-50), "0", "1", "100d", "100"), wid + ":7", "-1", "0");
        // This reload starts a re-push loop before the edit below.
        reload(wid);
        idle(1000);
        c.modifyDday(dir, 0, "7", new int[] {1}, new String[] {"Tour"});
        // The host update comes after the title change, so only the new title should end up on the
        // widget.
        new dday_type0().onReceive(ctx, new Intent(ACTION_APPWIDGET_UPDATE).putExtra(EXTRA_APPWIDGET_IDS, new int[] {wid}));
        idle(4100); // re-pushes at 2.5 s and 3.5 s, and at 5 s from a loop that outlived its provider
        assertEquals("Tour 100days", text(widgets().getViewFor(wid), R.id.ddayType0_title));
    }
}
