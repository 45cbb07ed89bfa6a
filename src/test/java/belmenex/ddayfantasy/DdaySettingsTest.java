/*
 * Tests the entry editor by filling each field through its own dialog or popup and then comparing
 * ddaylist.txt line by line. It takes its context, _common, directory and file seeding from a
 * DdayListTest instance, and its click, rows, text and d helpers from DdayListTest's statics. fill
 * must run its steps in order, because each step acts on the latest dialog or popup. shown joins
 * the value views in VALS so that a reopened entry can be compared with what was entered.
 */
package belmenex.ddayfantasy;

import static belmenex.ddayfantasy.DdayListTest.*;
import static belmenex.ddayfantasy.R.id.*;
import static belmenex.ddayfantasy.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.*;
import android.widget.*;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DdaySettingsTest {
    /**
     * A fresh instance per test, used only for its fields, files() seeding and field().
     */
    DdayListTest l = new DdayListTest();
    _common c = l.c;
    String dir = l.dir;
    /**
     * fill uses VALS[1] and VALS[2] for the date dialogs and VALS[3] to VALS[7] for the popups,
     * and shown reads all eight.
     */
    static final int[] VALS = {ddaysettings001, ddaysettings011, ddaysettings021, ddaysettings031,
            ddaysettings081, ddaysettings091, ddaysettings101, ddaysettings111};

    static ActivityController<ddaysettings> open(int id) {
        return Robolectric.buildActivity(ddaysettings.class, new Intent().putExtra("ddayID", id)).setup();
    }

    static AlertDialog dialog(ddaysettings a, int id) {
        // Clicking opens the dialog, which is then fetched as the latest one shown.
        click(a.findViewById(id));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static View view(ddaysettings a, int id) {
        return shadowOf(dialog(a, id)).getView();
    }

    @Before
    public void files() {
        l.files();
    }

    /**
     * Fills every field through its own dialog or popup. Date kind 1 solar, 2 lunar, 3 lunar leap, 0 no end;
     * picks: menu item index (-1 none) for repeat, mode, card, count, calendar, then the colour swatch.
     */
    static void fill(ddaysettings a, String title, int sk, LocalDate s, int ek, LocalDate e, int... labels) {
        ((EditText) view(a, ddaysettings001)).setText(title);
        // The positive button confirms the typed title.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        for (int i = 0; i < 2; i++) {
            int k = i == 0 ? sk : ek;
            LocalDate d = i == 0 ? s : e;
            ViewGroup g = (ViewGroup) view(a, VALS[i + 1]);
            ((RadioGroup) g.getChildAt(0)).check(Math.max(k, 1));
            ((DatePicker) g.getChildAt(1)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
            // Kind 0 confirms with the neutral button; every other kind uses the positive button.
            click(ShadowAlertDialog.getLatestAlertDialog().getButton(k == 0 ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE));
        }
        for (int i = 0; i < 5; i++) {
            // A negative index leaves that popup's value as it already was.
            if (labels[i] < 0)
                continue;
            click(a.findViewById(VALS[i + 3]));
            PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
            // Selects the menu item by its position, not by id.
            shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().getItem(labels[i]));
        }
        // labels[5] is the index of the colour swatch among the dialog view's children.
        click(((ViewGroup) view(a, ddaysettings121)).getChildAt(labels[5]));
    }

    static LocalDate day(int n) {
        return LocalDate.now().plusDays(n);
    }

    String file() {
        return c.readFile(dir, "ddaylist.txt");
    }

    static void ok(ddaysettings a) {
        click(a.findViewById(ddaysettingsOK));
    }

    static String shown(ddaysettings a) {
        // Each value is followed by "|", including the last one.
        String r = "";
        for (int id : VALS)
            r += ((TextView) a.findViewById(id)).getText() + "|";
        return r;
    }

    @Test
    public void newEntriesSavedWithNextIdAndPickedCodesThenListed() {
        // A stored id of 3 means the next new entry is expected to get id 4.
        String old = "3\tOld\t20240101\t0\t1\t1R\t0\t0\t0\t0\t0\t111\t0\t01\tFF0000\t0\t0\t0\t\t";
        c.writeToFile(dir, "ddaylist.txt", old);
        ddaysettings a = open(-1).get();
        fill(a, "Trip", 1, day(-10), 1, day(20), 0, 1, 5, -1, 3, 4); // "Once" sets the count to "to the end"
        String fields = shown(a);
        ok(a);
        assertTrue(a.isFinishing());
        // The new line is appended after the old one with the next id, the picked codes and the
        // chosen colour.
        old += "4\tTrip\t" + d(-10, "yyyyMMdd") + "\t" + d(20, "yyyyMMdd") + "\t0\t0\t0\t0\t0\t0\t1\t101\t5\t10\t2196F3\t0\t0\t0\t\t";
        assertEquals(old, file());
        a = open(4).get(); // the once entry reopens with every field and saves a new end
        assertEquals(fields, shown(a));
        ((DatePicker) ((ViewGroup) view(a, ddaysettings021)).getChildAt(1)).updateDate(day(30).getYear(), day(30).getMonthValue() - 1, day(30).getDayOfMonth());
        // Confirms the changed end date; OK then saves the reopened entry over its old line.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        ok(a);
        // Only the end date changes in the stored line.
        old = old.replace(d(20, "yyyyMMdd"), d(30, "yyyyMMdd"));
        assertEquals(old, file());
        a = open(-1).get(); // lunar 2024.08.15 = solar 2024.09.17
        // The start uses kind 2 (lunar) and the end uses kind 0.
        fill(a, "Club", 2, LocalDate.of(2024, 8, 15), 0, day(0), 5, 4, 0, 2, 8, 0);
        ok(a);
        // The lunar start is stored as entered, 20240815, and the end is stored as "0".
        assertEquals(old + "5\tClub\t20240815\t0\t1\t100d\t0\t0\t0\t0\t4\t000\t2\t45\tFF0000\t0\t1\t0\t\t", file());
        Set<String> shown = new TreeSet<>();
        // A TreeSet sorts the strings, so the check does not depend on the list's order.
        for (View r : rows(Robolectric.buildActivity(ddaylist.class).setup().get()))
            shown.add(text(r, itemDdayTitle).split(" ")[0] + " " + text(r, itemDdayDday));
        // Club counts the solar start day as day 1, so its D+ is the days since 2024-09-17 plus
        // one.
        assertEquals("[Club D+" + (ChronoUnit.DAYS.between(LocalDate.of(2024, 9, 17), day(0)) + 1) + ", Trip D-30]", "" + shown);
    }

    @Test
    public void eachRefusalShowsItsMessageAndSavesNothing() {
        String stored = "0\tTrip\t20240101\t0\t1\t1R\t0\t0\t0\t0\t0\t111\t1\t01\tFF0000\t0\t0\t0\t\t";
        c.writeToFile(dir, "ddaylist.txt", stored);
        ddaysettings a = open(-1).get();
        int[][] cases = { // title, start kind, start day, end kind, end day, repeat, message
                {-1, 0, 0, 0, 0, 0, ddayinfo_msg_05}, {0, 1, 0, 1, 5, 3, ddayinfo_msg_01},
                {1, 1, 0, 0, 5, 0, ddayinfo_msg_02}, {1, 2, 0, 1, 5, 3, ddayinfo_msg_03},
                {1, 1, 5, 1, 5, 3, ddayinfo_msg_04}, {1, 1, 5, 1, 6, 3, 0}};
        for (int[] o : cases) {
            // A title code of -1 presses OK on the empty form without filling anything.
            if (o[0] >= 0)
                fill(a, o[0] == 0 ? "Trip" : "New", o[1], day(o[2]), o[3], day(o[4]), o[5], 0, 7, 1, 1, 0);
            // The reset makes sure the latest toast comes from this OK alone.
            ShadowToast.reset();
            ok(a);
            // A message of 0 marks the case expected to save, and the loop stops there.
            if (o[6] == 0)
                break;
            assertEquals(a.getString(o[6]), ShadowToast.getTextOfLatestToast());
            // A refused save leaves the file unchanged and keeps the editor open.
            assertEquals(stored, file());
            assertFalse(a.isFinishing());
        }
        assertTrue(a.isFinishing()); // the same fields with a later end are saved
        // After the accepted case, the stored entry and the new one make two records.
        assertEquals(2, c.readAllDdays(dir).length);
    }

    @Test
    public void editingALunarLeapEntryShowsAndSavesWhatWasStored() {
        ddaysettings a = open(-1).get(); // leap 2nd month of lunar 2023, day 15 = 20230165; end lunar 2030.01.01
        fill(a, "Moon", 3, LocalDate.of(2023, 2, 15), 2, LocalDate.of(2030, 1, 1), 3, 3, 2, 3, 2, 1);
        String shown = shown(a);
        // shown is also passed as the assertion message, so a failure prints the whole string.
        assertTrue(shown, shown.contains("|2023.02.15 (Wed) Lunar-leap|"));
        ok(a);
        // Star and alarm (fields 15 and 17) are set outside the editor so that re-saving has to
        // keep them.
        c.modifyDday(dir, 0, "0", new int[] {15, 17}, new String[] {"1", "1"});
        String stored = file();
        assertEquals("0\tMoon\t20230165\t20300101\t1\t1R\t0\t0\t0\t0\t3\t010\t3\t02\tFF9800\t1\t1\t1\t\t", stored);
        a = open(0).get();
        // Reopening must show exactly what was entered, leap marker included.
        assertEquals(shown, shown(a));
        ok(a);
        assertTrue(a.isFinishing());
        // Saving without changes writes back the identical line.
        assertEquals(stored, file());
    }

    @Test
    public void itemChosenInDdayselectIsAppliedOnResumeAndSaved() {
        ActivityController<ddaysettings> k = open(-1);
        fill(k.get(), "Pet", 1, day(-3), 0, day(0), 3, 2, 7, 1, 1, 0);
        click(k.get().findViewById(ddaysettings041));
        Intent i = shadowOf(k.get()).getNextStartedActivity();
        // The intent carries option, itemNo, backNo and mode, and missing extras read as -1.
        assertEquals(ddayselect.class.getName() + " 0 0 0 2", i.getComponent().getClassName() + " " + i.getIntExtra("option", -1)
                + " " + i.getIntExtra("itemNo", -1) + " " + i.getIntExtra("backNo", -1) + " " + i.getIntExtra("mode", -1));
        ddayselect s = Robolectric.buildActivity(ddayselect.class, i).setup().get();
        click(s.findViewById(ddayselectItem1));
        click(s.findViewById(ddayselectOK));
        // The picker stores "<option> <item>": option 0 and item 1.
        assertEquals("0 1", c.readFile(dir, "temp.txt"));
        // Resume applies temp.txt; OK then saves field 6 as "1" and empties temp.txt.
        k.pause().resume();
        ok(k.get());
        assertEquals("1", l.field(0, 6));
        assertEquals("", c.readFile(dir, "temp.txt"));
    }

    @Test
    public void helpDialogs() {
        ddaysettings a = open(-1).get();
        ShadowAlertDialog d = shadowOf(dialog(a, ddaysettings00help));
        // Title and message are concatenated so that one check covers each help dialog.
        assertEquals(a.getString(ddayinfo_help_02) + a.getString(ddayinfo_help_03), "" + d.getTitle() + d.getMessage());
        d = shadowOf(dialog(a, ddaysettings01help));
        assertEquals(a.getString(ddayinfo_help_00) + a.getString(ddayinfo_help_01), "" + d.getTitle() + d.getMessage());
    }
}
