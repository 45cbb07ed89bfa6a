/*
 * Drives the calendar, ddaylist, daycalc and settings screens under Robolectric against a d-day
 * file that is rewritten before each test. It then checks view texts, colours, visibility and the
 * intents the screens start. Every seeded date is derived from today as _common reports it, so the
 * assertions hold whatever day the tests run. The static helpers read texts, click views, pop
 * started intents, unwrap share choosers and read dot tints. The tests share only the files in the
 * app's files directory.
 */
package belmenex.ddayfantasy;

import static belmenex.ddayfantasy.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** Calendar, day calculator, skins, share and the privacy link. */
@RunWith(RobolectricTestRunner.class)
public class CalendarCalcSkinTest {
  Application cx = RuntimeEnvironment.getApplication();
  _common c = new _common(cx);
  String dir = cx.getFilesDir() + "", today = c.getNowDate(dir);
  LocalDate now = LocalDate.parse(today, DateTimeFormatter.BASIC_ISO_DATE);
  /**
   * eDay is another day of this month: 2 when today is the 1st, otherwise 1. first is the weekday
   * of the month's 1st with Sunday as 0 (getValue gives Sunday 7, and 7 % 7 = 0), which is the
   * number of grid cells before day 1. If the 1st is a Wednesday, first is 3 and today's cell sits
   * at index 3 + dd - 1.
   */
  int dd = now.getDayOfMonth(), eDay = dd == 1 ? 2 : 1, first = now.withDayOfMonth(1).getDayOfWeek().getValue() % 7;

  /**
   * d and lun return the date n days from today as yyyyMMdd text, solar and lunar respectively.
   */
  String d(int n) { return c.nextDate(today, n, false) + ""; }
  String lun(int n) { return c.solarToLunar(d(n)); }
  /**
   * The English locale makes weekday names such as Mon match the app's texts.
   */
  String fmt(int n, String p) { return now.plusDays(n).format(DateTimeFormatter.ofPattern(p, Locale.ENGLISH)); }
  /** Entry id n: title letter n (0 = A), colour nnnnnn. */
  static String rec(int n, String start, String end, String rep, String cal, int lunar) {
    return n + "\t" + (char) ('A' + n) + "\t" + start + "\t" + end + "\t1\t" + rep + "\t0\t0\t0\t0\t0\t111\t1\t" + cal
        + "\t" + String.format("%06d", n * 111111) + "\t0\t" + lunar + "\t0\t\t";
  }
  static String t(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }
  static String t(Activity a, int id) { return t(a.getWindow().getDecorView(), id); }
  static void click(Activity a, int... ids) { for (int id : ids) a.findViewById(id).performClick(); }
  static void set(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }
  static <T extends Activity> T start(Class<T> k) { return Robolectric.buildActivity(k).setup().get(); }
  static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }
  /**
   * Compares by the resource id the background was inflated from, so the tests check against
   * R.drawable ids rather than drawable objects.
   */
  static int bg(Activity a, int id) { return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId(); }
  /**
   * Clicks the first view whose text matches; with no match, get(0) throws and fails the test.
   */
  static void tap(Activity a, String text) {
    ArrayList<View> l = new ArrayList<>();
    a.getWindow().getDecorView().findViewsWithText(l, text, View.FIND_VIEWS_WITH_TEXT);
    l.get(0).performClick();
  }
  /**
   * Reads the private colour filter of the dot's BitmapDrawable by reflection. A dot with no
   * background counts as tint 0.
   */
  static int tint(View cell, int dot) throws Exception {
    Field f = BitmapDrawable.class.getDeclaredField("mBlendModeFilter");
    f.setAccessible(true);
    Object d = cell.findViewById(dot).getBackground();
    return d == null ? 0 : ((BlendModeColorFilter) f.get(d)).getColor();
  }
  /**
   * Builds a fresh row view for each adapter position and appends the text plus ';', so an empty
   * list yields "".
   */
  static String rows(ListView l, int id) {
    String s = "";
    for (int i = 0; i < l.getCount(); i++) s += t(l.getAdapter().getView(i, null, l), id) + ";";
    return s;
  }
  /** Subject|text of the ACTION_SEND inside the chooser the activity started. */
  static String sent(Activity a) {
    Intent i = next(a), s = i.getParcelableExtra(Intent.EXTRA_INTENT);
    // Concatenating both actions checks the outer chooser and the wrapped ACTION_SEND in one
    // assertion.
    assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_SEND, i.getAction() + s.getAction());
    return s.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + s.getStringExtra(Intent.EXTRA_TEXT);
  }

  /**
   * Runs before every test, so each one starts from the same six entries. E starts last year in
   * this month on day eDay, so its first yearly anniversary is this month's day eDay.
   */
  @Before public void seed() {
    // Today: A's 100th day (start is day 1), lunar B's birthday and C's memorial day, lunar D's
    // 100th day (start not counted; it ends 10 days later). E's anniversary falls on day eDay; F asks for no mark.
    c.writeToFile(dir, "ddaylist.txt", rec(0, d(-99), "0", "100d", "01", 0) + rec(1, lun(0), "0", "1Y", "4", 1)
        + rec(2, lun(-400), lun(0), "1R", "5", 1) + rec(3, lun(-100), lun(10), "100d", "02", 1)
        + rec(4, (now.getYear() - 1) + fmt(0, "MM") + "0" + eDay, "0", "1y", "10", 0) + rec(5, today, "0", "100d", "00", 0));
  }

  @Test public void monthGridWithDotsAndTheDaysEventsBelow() throws Exception {
    calendar cal = start(calendar.class);
    RecyclerView grid = cal.findViewById(calendarDateList);
    ListView list = cal.findViewById(calendarList);
    assertEquals(42, grid.getAdapter().getItemCount());
    // Cell 41 always lies past the month end: first is at most 6 and a month has at most 31 days,
    // so the days end by index 36.
    View cell = grid.getChildAt(first + dd - 1), out = grid.getChildAt(41);
    TextView day = cell.findViewById(itemCalweekDate);
    // Typeface style 1 is bold, which marks today's cell.
    assertEquals(dd + " bold", day.getText() + (day.getTypeface().getStyle() == 1 ? " bold" : ""));
    assertArrayEquals(new int[] {0xFF000000, 0xFF111111, 0xFF222222},
        new int[] {tint(cell, itemCalweekEvent0), tint(cell, itemCalweekEvent1), tint(cell, itemCalweekEvent2)});
    assertEquals("", t(out, itemCalweekDate));
    assertEquals(View.INVISIBLE, out.findViewById(itemCalweekEvent0).getVisibility());
    ((calweek_adap) grid.getAdapter()).onBindViewHolder((calweek_adap.ViewHolder) grid.getChildViewHolder(out), first + dd - 1);
    assertEquals(View.VISIBLE, out.findViewById(itemCalweekEvent0).getVisibility()); // a reused cell shows its dot again
    // The list below the grid holds today's entries in record order. E's day differs from today,
    // and F is absent.
    assertEquals("A 100days;B birthday;C memorial day;D 100days;", rows(list, itemCaldateTitle));
    assertEquals("D-day;D-day;D-day;D-day;", rows(list, itemCaldateDday));
    grid.getChildAt(first + eDay - 1).findViewById(itemCalweekDate).performClick();
    // Example: with dd = 15 and eDay = 1, E passed 14 days ago and shows D+14. On the 1st, eDay is
    // 2 and shows D-1.
    assertEquals("E 1yrs;" + (eDay < dd ? "D+" + (dd - eDay) : "D-1") + ";",
        rows(list, itemCaldateTitle) + rows(list, itemCaldateDday));
    click(cal, calendarTop1);
    // The second top tab hides the grid and fills the list with five entries.
    assertEquals(View.GONE + " 5", grid.getVisibility() + " " + list.getCount());
    click(cal, calendarTop0);
    assertEquals(View.VISIBLE + " E 1yrs;", grid.getVisibility() + " " + rows(list, itemCaldateTitle));
  }

  @Test public void monthsPageAndStopAt2000And2039() {
    calendar cal = start(calendar.class);
    cal.nowYear = 2001;
    cal.nowMonth = 1;
    click(cal, calendarLeft);
    assertEquals("2000.12 0", t(cal, calendarMonth) + " " + ShadowToast.shownToastCount());
    cal.nowMonth = 1;
    click(cal, calendarLeft);
    assertEquals(200001, cal.nowYear * 100 + cal.nowMonth);
    cal.nowYear = 2039;
    cal.nowMonth = 11;
    // The first click reaches 2039.12 and the second is refused with "No more months".
    click(cal, calendarRight, calendarRight);
    assertEquals("2039.12 2 No more months",
        t(cal, calendarMonth) + " " + ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast());
  }

  @Test public void addCalculatorShareAndPrivacyButtons() {
    calendar cal = start(calendar.class);
    click(cal, calendarTop2);
    Intent i = next(cal);
    // Adding from the calendar opens ddaysettings with ddayID -1. Because the read default is 0, a
    // missing extra would fail the assertion.
    assertEquals(ddaysettings.class.getName() + -1, i.getComponent().getClassName() + i.getIntExtra("ddayID", 0));
    tap(cal, "Day calculator");
    assertEquals(daycalc.class.getName(), next(cal).getComponent().getClassName());
    ddaylist l = start(ddaylist.class);
    // The calendar and ddaylist share buttons must send the same subject and text, taken from
    // string resources.
    String share = cx.getString(R.string.share_title) + "|" + cx.getString(R.string.share_content);
    click(cal, calendarShare);
    assertEquals(share, sent(cal));
    click(l, ddaylistShare);
    assertEquals(share, sent(l));
    click(l, ddaylistPrivacyPolicy);
    i = next(l);
    assertEquals(Intent.ACTION_VIEW + "https", i.getAction() + i.getData().getScheme());
  }

  @Test public void daycalcCountsFromTodayAndABadEntryClearsOnlyWhatItFeeds() {
    daycalc a = start(daycalc.class);
    // The base date field starts at today in yyyy.MM.dd, with its weekday in a separate view.
    assertEquals(fmt(0, "yyyy.MM.dd (EEE)"), t(a, daycalc_edit0) + " " + t(a, daycalc_edit0dow));
    set(a, daycalc_edit1, "10");
    set(a, daycalc_edit2, "10");
    set(a, daycalc_edit3, fmt(5, "yyyy.MM.dd"));
    String v2 = fmt(-10, "y.M.d (EEE)");
    // Counting 10 days with today as day 1 ends on today + 9. Back 10 days gives today - 10. A
    // date 5 days ahead counts as 6 days, both ends included.
    assertEquals(fmt(9, "y.M.d (EEE)") + v2 + "6 days", t(a, daycalc_val1) + t(a, daycalc_val2) + t(a, daycalc_val3));
    set(a, daycalc_edit3, fmt(-5, "yyyy.MM.dd"));
    assertEquals("D-5", t(a, daycalc_val3));
    set(a, daycalc_edit3, fmt(0, "yyyy.MM.dd"));
    assertEquals("Today", t(a, daycalc_val3));
    set(a, daycalc_edit1, "x");
    // Only val1 is blanked, because the concatenation equals val2's text alone.
    assertEquals(v2, t(a, daycalc_val1) + t(a, daycalc_val2));
    set(a, daycalc_edit0, "2024.13.01");
    // Month 13 cannot be parsed, so the weekday and the two results that depend on the base date
    // are cleared.
    assertEquals("", t(a, daycalc_edit0dow) + t(a, daycalc_val2) + t(a, daycalc_val3));
  }

  @Test public void daycalcSharesEachResultAndNothingWhileBlank() {
    daycalc a = start(daycalc.class);
    click(a, daycalc_share1, daycalc_share2, daycalc_share3);
    // With every field blank, none of the three share buttons starts an intent.
    assertNull(next(a));
    set(a, daycalc_edit1, "10");
    set(a, daycalc_edit2, "3");
    set(a, daycalc_edit3, fmt(5, "yyyy.MM.dd"));
    int[] share = {daycalc_share1, daycalc_share2, daycalc_share3}, val = {daycalc_val1, daycalc_val2, daycalc_val3};
    for (int k = 0; k < 3; k++) {
      click(a, share[k]);
      String s = sent(a);
      // The text follows the '|' that sent inserts after the subject. It must name the base date
      // and end with the shown result.
      assertTrue(s, s.contains("|Base date: " + fmt(0, "yyyy.MM.dd (EEE)")) && s.endsWith(" -> " + t(a, val[k])));
    }
  }

  @Test public void skinPickHighlightsOkSavesBackKeepsAndScreensFollow() {
    c.writeToFile(dir, "skin.txt", "1");
    settings s = start(settings.class);
    // Judging by these assertions, the selected skin shows its back_idN__ drawable and the others
    // their back_idN_ drawable.
    assertEquals(R.drawable.back_id1__, bg(s, settingsSkin1));
    click(s, settingsSkin4);
    // The two ids are added and compared as one sum. Picking skin 4 highlights it and unhighlights
    // skin 1 without saving.
    assertEquals(R.drawable.back_id4__ + R.drawable.back_id1_, bg(s, settingsSkin4) + bg(s, settingsSkin1));
    s.onBackPressed();
    assertEquals("1", c.readFile(dir, "skin.txt"));
    click(s = start(settings.class), settingsSkin2);
    tap(s, "OK");
    assertTrue(s.isFinishing());
    assertEquals("2", c.readFile(dir, "skin.txt"));
    daycalc a = start(daycalc.class);
    // A screen started later reads skin.txt and takes skin 2's background and font colour.
    assertEquals(R.drawable.back_id2, bg(a, daycalcBack));
    assertEquals(cx.getColor(R.color.skin2FontColor), ((TextView) a.findViewById(daycalc_val1)).getCurrentTextColor());
  }
}
