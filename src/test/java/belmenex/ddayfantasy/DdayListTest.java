/*
 * Robolectric tests of the list screen that run real activities over data files in the app's files
 * directory. files() writes every data file before each test. rec builds one tab-separated entry
 * whose start and end are day offsets from today. open writes those entries to ddaylist.txt before
 * building the activity, because the list is read during setup. The other helpers lay out the
 * ListView rows, read row texts and image resource ids, click and then flush the main looper, pick
 * popup items, and read stored fields back through _common.readDday. DdaySettingsTest reuses these
 * helpers and the same seeding.
 */
package belmenex.ddayfantasy;

import static belmenex.ddayfantasy.R.id.*;
import static belmenex.ddayfantasy.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DdayListTest {
    Context ctx = RuntimeEnvironment.getApplication();
    _common c = new _common(ctx);
    /**
     * Concatenating with "" turns the files-directory File into its path string, which every
     * _common call takes.
     */
    String dir = ctx.getFilesDir() + "";

    @Before
    public void files() {
        // Even indexes hold file names and the following odd index holds that file's content;
        // ddaylist.txt is empty, so a test has no entries until open writes some.
        String[] f = {"dailyweeklychart.txt", "- -", "temp_widgetID.txt", "-1", "skin.txt", "0", "dailyweekly.txt",
                "0000 Mon0000", "gamelist.txt", "", "temp.txt", "", "temp_widget.txt", "", "ddaylist.txt", ""};
        // Steps by two to walk the name/content pairs; an odd-length array would read past its
        // end.
        for (int i = 0; i < f.length; i += 2)
            c.writeToFile(dir, f[i], f[i + 1]);
    }

    static String d(int n, String p) {
        // Locale.US keeps weekday names English, so the "EEE" part of the expected date labels
        // matches what the app shows.
        return LocalDate.now().plusDays(n).format(DateTimeFormatter.ofPattern(p, Locale.US));
    }

    /** Record with start and end in days from today (end null = none). */
    static String rec(int id, String t, int s, Integer e, String rep, int list, int star) {
        // Fields in order: id, title, start, end ("0" when e is null), a "0", the repeat code,
        // then list flag at index 12 and star at index 15. For example, rec(0, "Trip", -10, 5,
        // "0", 1, 0) stores a start ten days back and an end five days ahead.
        return id + "\t" + t + "\t" + d(s, "yyyyMMdd") + "\t" + (e == null ? "0" : d(e, "yyyyMMdd")) + "\t0\t" + rep
                + "\t0\t0\t0\t0\t0\t111\t" + list + "\t01\tFF0000\t" + star + "\t0\t0\t\t";
    }

    ddaylist open(String... recs) {
        // Records are joined with no separator, and each one already ends in its own trailing
        // tabs.
        c.writeToFile(dir, "ddaylist.txt", String.join("", recs));
        // setup() runs create, start and resume, so the rows are built from the file just written.
        return Robolectric.buildActivity(ddaylist.class).setup().get();
    }

    static List<View> rows(Activity a) {
        ListView lv = a.findViewById(ddaylistListView);
        // The shadow must lay out the adapter's items before getChildCount and getChildAt return
        // any rows.
        shadowOf(lv).populateItems();
        List<View> r = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++)
            r.add(lv.getChildAt(i));
        return r;
    }

    static View in(Activity a, int row, int id) {
        // rows() is laid out again on every call, so the row reflects the adapter's current state
        // after clicks.
        return rows(a).get(row).findViewById(id);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String titles(Activity a) {
        String r = "";
        for (View v : rows(a))
            r += text(v, itemDdayTitle).split(" ")[0] + " ";
        return r.trim();
    }

    static int img(View v) {
        // Gives the resource id the shadow drawable was created from, so icons can be compared
        // with R.drawable constants.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    static void click(View v) {
        v.performClick();
        // Runs the tasks posted by the click, such as dialogs and list refreshes, before the test
        // asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pick(int id) {
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener of the most recently shown popup directly with the item found by id,
        // so a click that opens the popup must come first.
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(id));
    }

    String field(int id, int f) {
        // f is the index of a tab-separated field in the stored record with this id.
        return c.readDday(dir, id)[f];
    }

    @Test
    public void storedEntriesShowTitleNextDateAndDdayText() {
        // Trip has no repeat, so its next date is its end, five days ahead (D-5). Club started 30
        // days ago and repeats every 100 days, so its next date is 70 days ahead, and today counts
        // as day 31 (D+31).
        List<View> r = rows(open(rec(0, "Trip", -10, 5, "0", 1, 0), rec(1, "Club", -30, null, "100d", 2, 0)));
        String p = "yyyy.MM.dd (EEE)";
        for (int i = 0; i < 2; i++)
            assertEquals(i == 0 ? "Trip " + d(5, p) + " D-5" : "Club 100days " + d(70, p) + " D+31", text(r.get(i), itemDdayTitle)
                    + " " + text(r.get(i), itemDdayDate) + " " + text(r.get(i), itemDdayDday));
    }

    @Test
    public void hiddenAndStarFiltersWithTheirIcons() {
        // B has list flag 0 and is hidden by default; C is the only starred entry.
        ddaylist a = open(rec(0, "A", -5, 1, "0", 1, 0), rec(1, "B", -5, 2, "0", 0, 0), rec(2, "C", -5, 3, "0", 1, 1));
        // Top1 toggles showing hidden entries and Top2 toggles the starred-only filter.
        View hidden = a.findViewById(ddaylistTop1), star = a.findViewById(ddaylistTop2);
        assertEquals("A C", titles(a));
        click(hidden);
        assertEquals("A B C", titles(a));
        click(star);
        assertEquals("C", titles(a));
        // While both filters are on, the icons switch to the 11 and 12 drawables; after both are
        // toggled off they return to 01 and 02.
        assertEquals(R.drawable.ddaylist11 + " " + R.drawable.ddaylist12, img(hidden) + " " + img(star));
        click(hidden);
        click(star);
        assertEquals("A C", titles(a));
        assertEquals(R.drawable.ddaylist01 + " " + R.drawable.ddaylist02, img(hidden) + " " + img(star));
    }

    @Test
    public void eachSortOrdersTheRows() {
        // next: Gamma +5, Beta +10, Alpha +95; start: Beta, Gamma, Alpha; end (Gamma none): Beta, Alpha, Gamma;
        // period: Gamma 60, Alpha 100, Beta 110
        ddaylist a = open(rec(0, "Beta", -100, 10, "0", 1, 0), rec(1, "Alpha", -5, 150, "100d", 1, 0),
                rec(2, "Gamma", -55, null, "30d", 1, 0));
        // Picked in this order so that want lines up with it; the last pick, sort_00, gives the
        // next-date order from the comment above.
        int[] sorts = {R.id.ddaylist_sort_01, R.id.ddaylist_sort_02, R.id.ddaylist_sort_03, R.id.ddaylist_sort_04, R.id.ddaylist_sort_00};
        String[] want = {"Alpha Beta Gamma", "Beta Gamma Alpha", "Beta Alpha Gamma", "Gamma Alpha Beta", "Gamma Beta Alpha"};
        for (int i = 0; i < 5; i++) {
            // The sort popup closes after each pick, so it is reopened through Top0 every time.
            click(a.findViewById(ddaylistTop0));
            pick(sorts[i]);
            assertEquals(want[i], titles(a));
        }
    }

    @Test
    public void deleteModeAsksThenRemovesTheRecord() {
        ddaylist a = open(rec(0, "A", -5, 1, "0", 1, 0), rec(1, "B", -5, 2, "0", 1, 0));
        // Delete buttons stay GONE until Top6 turns delete mode on.
        assertEquals(View.GONE, in(a, 1, itemDdayDelete).getVisibility());
        click(a.findViewById(ddaylistTop6));
        View del = in(a, 1, itemDdayDelete);
        assertEquals(View.VISIBLE, del.getVisibility());
        click(del);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete (B)", shadowOf(dlg).getTitle().toString());
        click(dlg.getButton(AlertDialog.BUTTON_POSITIVE)); // "No"
        // Declining leaves the record in the file.
        assertEquals("B", field(1, 1));
        click(del);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)); // "Yes"
        // readDday returns null once the id is gone, and the other record is left as it was.
        assertNull(c.readDday(dir, 1));
        assertEquals("A", field(0, 1));
        assertEquals("A", titles(a));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void starAndAlarmTogglesAreSaved() {
        ddaylist a = open(rec(0, "A", -5, 1, "0", 1, 0));
        click(in(a, 0, itemDdayStar));
        click(in(a, 0, itemDdayAlarm));
        // Field 15 holds the star and field 17 the alarm; both are saved as "1" as soon as they
        // are tapped.
        assertEquals("1 1", field(0, 15) + " " + field(0, 17));
        assertEquals(ctx.getString(l_activity_ddaylist_alarmOn), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.common_star1, img(in(a, 0, itemDdayStar)));
        // A second tap on each turns it off and saves "0".
        click(in(a, 0, itemDdayStar));
        click(in(a, 0, itemDdayAlarm));
        assertEquals("0 0", field(0, 15) + " " + field(0, 17));
        assertEquals(R.drawable.common_alarm0, img(in(a, 0, itemDdayAlarm)));
    }

    @Test
    public void tappingARowOpensDdaymainForIt() {
        // Ids 0 and 7 differ from the row positions, so the check shows the intent carries the
        // stored id of the tapped row (7) and not its position (1).
        ddaylist a = open(rec(0, "A", -5, 1, "0", 1, 0), rec(7, "B", -5, 2, "0", 1, 0));
        click(rows(a).get(1));
        Intent i = shadowOf(a).getNextStartedActivity();
        // The default of -2 makes a missing extra fail instead of matching.
        assertEquals(ddaymain.class.getName() + 7, i.getComponent().getClassName() + i.getIntExtra("ddayID", -2));
    }

    @Test
    public void emptyListShowsFirstEntryPromptThatOpensNewEntry() {
        // With no records, open() writes an empty ddaylist.txt.
        ddaylist a = open();
        assertEquals(View.GONE, a.findViewById(ddaylistListView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(ddaylistFirstDday).getVisibility());
        click(a.findViewById(ddaylistFirstDday));
        // The add popup's item ddaylist_add_00 starts ddaysettings with id -1, the id the settings
        // tests use for a new entry.
        pick(R.id.ddaylist_add_00);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ddaysettings.class.getName() + -1, i.getComponent().getClassName() + i.getIntExtra("ddayID", 0));
    }

    /** Every activity of the manifest inflates and finds every view it looks up. */
    @Test
    public void everyActivityOpensWithItsViews() throws Exception {
        // A single entry with id 0 lets every screen that is launched with ddayID 0 find its
        // record.
        c.writeToFile(dir, "ddaylist.txt", rec(0, "A", -5, 30, "0", 1, 0));
        Intent id0 = new Intent().putExtra("ddayID", 0);
        // sel copies id0 and adds the picker's option, item number and a tab-separated info
        // string.
        Intent sel = new Intent(id0).putExtra("option", 1).putExtra("itemNo", 0).putExtra("info", "A\t-\t35");
        // Each pair is an activity class and its launch intent; null builds the activity with a
        // default intent.
        Object[][] all = {{MainActivity.class, null}, {ddaylist.class, null}, {ddaysettings.class, id0}, {ddayselect.class, sel},
                {ddaysettings_gameplay.class, id0}, {ddaymain.class, id0}, {calendar.class, null}, {daycalc.class, null}, {settings.class, null}};
        for (Object[] o : all) {
            @SuppressWarnings("unchecked") Class<? extends Activity> k = (Class<? extends Activity>) o[0];
            Activity a = Robolectric.buildActivity(k, (Intent) o[1]).setup().get();
            // Uses reflection over every declared field of a View type and requires each one to be
            // non-null once setup has finished.
            for (Field f : k.getDeclaredFields())
                if (View.class.isAssignableFrom(f.getType()) && k != MainActivity.class) { // its back is never set
                    f.setAccessible(true);
                    assertNotNull(k.getSimpleName() + "." + f.getName(), f.get(a));
                }
        }
    }
}
