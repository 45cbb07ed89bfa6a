/*
 * Tests the item picker and the detail screen with one seeded entry, id 0. Intents carry ddayID
 * and picker options. Images and backgrounds are checked by the resource id of their drawables,
 * several texts are joined with "|" into one string, and graphs are checked by their progress
 * value. Several tests chain activities in a fixed order: ddaysettings starts ddayselect, the
 * picker writes its choice to temp.txt when OK is tapped, and a pause/resume of the kept settings
 * controller applies that choice before OK saves it.
 */
package belmenex.ddayfantasy;

import static belmenex.ddayfantasy.R.drawable.*;
import static belmenex.ddayfantasy.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Item picker (ddayselect) and detail screen (ddaymain). */
@RunWith(RobolectricTestRunner.class)
public class DdaySelectMainTest {
  Application cx = RuntimeEnvironment.getApplication();
  _common c = new _common(cx);
  /**
   * today is a yyyyMMdd string from the app's own clock; lbl parses it with BASIC_ISO_DATE.
   */
  String dir = cx.getFilesDir() + "", today = c.getNowDate(dir);
  /**
   * The background that marks the selected slot.
   */
  static final int SEL = common_flatroundboxselected;

  String lbl(int n) {
    // Builds the date label in the format the screens show, with English weekday names.
    return LocalDate.parse(today, DateTimeFormatter.BASIC_ISO_DATE).plusDays(n)
        .format(DateTimeFormatter.ofPattern("yyyy.MM.dd (EEE)", Locale.ENGLISH));
  }
  void w(String f, String s) { c.writeToFile(dir, f, s); }
  /**
   * d(n) gives the date n days from today through the app's own date arithmetic, so seeded dates
   * match what the app computes.
   */
  String d(int n) { return c.nextDate(today, n, false) + ""; }
  static String t(Activity a, int... ids) {
    // Joining with "|" lets one assertion check several views and still show which part differs.
    StringJoiner j = new StringJoiner("|");
    for (int id : ids) j.add(((TextView) a.findViewById(id)).getText());
    return j.toString();
  }
  static void set(Activity a, int id, String v) { ((TextView) a.findViewById(id)).setText(v); }
  static int res(Drawable d) { return shadowOf(d).getCreatedFromResId(); }
  static int img(Activity a, int id) { return res(((ImageView) a.findViewById(id)).getDrawable()); }
  static int bg(Activity a, int id) { return res(a.findViewById(id).getBackground()); }
  /**
   * Layer index 1 is the top layer of the layered background; clip unwraps its ClipDrawable to the
   * source resource id.
   */
  static Drawable top(Drawable d) { return ((LayerDrawable) d).getDrawable(1); }
  static int clip(Drawable d) { return res(((ClipDrawable) top(d)).getDrawable()); }
  static int prog(Activity a, int id) { return ((ProgressBar) a.findViewById(id)).getProgress(); }
  static void bar(Activity a, int p) { ((SeekBar) a.findViewById(ddayselectBar)).setProgress(p); }
  static void click(Activity a, int... ids) { for (int id : ids) a.findViewById(id).performClick(); }
  static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }
  static <T extends Activity> T start(Class<T> k, Intent i) {
    return Robolectric.buildActivity(k, i).setup().get();
  }
  Intent to(Class<?> k, int id) { return new Intent(cx, k).putExtra("ddayID", id); }
  ddayselect sel(int option) {
    // The tests use option 0 for characters, 1 for backgrounds, 2 for graphs and 3 for games; mode
    // and backNo are passed as the current choices.
    return start(ddayselect.class, to(ddayselect.class, 0).putExtra("option", option)
        .putExtra("mode", 2).putExtra("backNo", 3));
  }

  @Before public void seed() {
    w("dailyweeklychart.txt", "0 0");
    w("dailyweekly.txt", "0000 Mon0000");
    w("gamelist.txt", "0\t1\tnote\t\t7\t1\tx\t\t");
    // Started 10 days ago, every 100 days counting the start: next in 89 days, 89 of 99 ahead.
    // Character 1 mode 2, background 3, graph 2; display code 101; ends in 200 days.
    w("ddaylist.txt", "0\tTrip\t" + d(-10) + "\t" + d(200) + "\t1\t100d\t1\t3\t2\t0\t2\t101\t1\t01\tFF0000\t0\t0\t0\t\t");
  }

  @Test public void pagesOfFourStopAtTheEndsAndEmptySlotsIgnoreTaps() {
    ddayselect s = sel(1);
    click(s, ddayselectLeft);
    // Left on the first page changes nothing, so slot 0 still shows back_0.
    assertEquals(back_0, img(s, ddayselectItem0));
    // The second Right stays on the last page, which starts at back_4. Tapping item2 on that page,
    // whose slot is empty, leaves the selection on item0 and is ignored.
    click(s, ddayselectRight, ddayselectRight, ddayselectItem2);
    assertArrayEquals(new int[] {common_right0, back_4, common_tp, SEL}, new int[] {img(s, ddayselectRight),
        img(s, ddayselectItem0), img(s, ddayselectItem2), bg(s, ddayselectItem0)});
    click(s, ddayselectItem1);
    // item1 moves the selection mark and previews back_5 on the screen's background.
    assertArrayEquals(new int[] {common_tp, SEL, back_5}, new int[] {bg(s, ddayselectItem0),
        bg(s, ddayselectItem1), clip(s.findViewById(ddayselectBack).getBackground())});
  }

  @Test public void graphPickAndTheBarPreviewRates() {
    ddayselect s = sel(2);
    click(s, ddayselectItem3);
    ProgressBar g = s.findViewById(ddayselectGraph);
    assertEquals(graph_3, clip(g.getProgressDrawable()));
    // 89 of 99 days ahead is shown as 89.8% and set as progress 898989, the ratio taken to six
    // digits.
    assertEquals("D-89 / 99 (89.8%) 898989", t(s, ddayselectBarInfo) + " " + g.getProgress());
    bar(s, 50);
    // Moving the bar to 50 previews a different day, and the rate label and progress change
    // together.
    assertEquals("D-75 / 99 (75.0%) 750000", t(s, ddayselectBarInfo) + " " + g.getProgress());
    bar(s = sel(1), 100);
    // On the background page the bar sets the clip level of the top layer; at 100 it is 5000.
    assertEquals(5000, top(s.findViewById(ddayselectBack).getBackground()).getLevel());
  }

  @Test public void characterAndGamePreviewsGameHowToAndPlay() {
    ddayselect s = sel(0);
    // Tapping the same item twice still leaves one child, so the preview is replaced and not
    // appended.
    click(s, ddayselectItem1, ddayselectItem1);
    assertEquals(1, ((ViewGroup) s.findViewById(ddayselectItemLayout)).getChildCount());
    assertEquals(char_1_2, img(s, ddaybaseChar));
    s = sel(3);
    click(s, ddayselectItem2, ddayselectButtonGame0);
    // Two resource ids are summed so that one assertion checks the preview image and the selection
    // mark together.
    assertEquals(game_0 + SEL, img(s, ddayselectItemImg) + bg(s, ddayselectItem0));
    AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
    // The dialog title and message are joined with a space, and the message is the first game_info
    // entry.
    assertEquals("How to play " + cx.getResources().getStringArray(R.array.game_info)[0],
        shadowOf(dlg).getTitle() + " " + shadowOf(dlg).getMessage());
    click(s, ddayselectButtonGame1);
    // The intent the picker started is fed straight into the gameplay screen.
    ddaysettings_gameplay p = start(ddaysettings_gameplay.class, next(s));
    assertEquals(back_3, clip(p.findViewById(ddaysettingsGameplayLayout).getBackground()));
    ProgressBar g = p.findViewById(ddaysettings_GPV_Layout).findViewById(ddaygraphGraph);
    // The gameplay preview shows the entry's title with its repeat suffix and the same 898989
    // progress as the picker.
    assertEquals("Trip 100days 898989", t(p, ddaygraph3) + " " + g.getProgress());
  }

  @Test public void applyHandsTheItemToSettingsWhichSavesIt() {
    // The controller is kept so that settings can be paused and resumed after the picker finishes.
    ActivityController<ddaysettings> sc = Robolectric.buildActivity(ddaysettings.class, to(ddaysettings.class, 0)).setup();
    click(sc.get(), ddaysettings051);
    ddayselect s = start(ddayselect.class, next(sc.get()));
    // Slot 3 is marked because the stored background is 3.
    assertEquals(SEL, bg(s, ddayselectItem3));
    click(s, ddayselectRight, ddayselectItem1, ddayselectOK);
    assertTrue(s.isFinishing());
    // temp.txt holds "<option> <item>": option 1 (backgrounds) and item 5.
    assertEquals("1 5", c.readFile(dir, "temp.txt"));
    // On resume, settings reads temp.txt and shows the chosen background; OK then writes 5 into
    // field 7.
    sc.pause().resume();
    assertEquals(back_5, img(sc.get(), ddaysettings051));
    click(sc.get(), ddaysettingsOK);
    assertEquals("5", c.readDday(dir, 0)[7]);
  }

  @Test public void newUnsavedEntryPreviewsFromItsInfo() {
    // No intent, so settings edits a new entry that has not been saved yet.
    ActivityController<ddaysettings> sc = Robolectric.buildActivity(ddaysettings.class).setup();
    ddaysettings set = sc.get();
    set(set, ddaysettings001, "Party");
    set(set, ddaysettings011, lbl(-10));
    set(set, ddaysettings021, "No end date");
    set(set, ddaysettings031, "Every 100 days");
    click(set, ddaysettings061);
    Intent i = next(set);
    // With nothing stored, the info extra is built from the typed fields: title with repeat
    // suffix, next date (ten days back plus 100 gives 90 ahead) and the period of 100.
    assertEquals("Party 100days\t" + lbl(90) + "\t100", i.getStringExtra("info"));
    ddayselect s = start(ddayselect.class, i);
    assertEquals("Party 100days|D-100 / 100 (100.0%)", t(s, ddayselectTitle, ddayselectBarInfo));
    bar(s, 100);
    click(s, ddayselectItem2);
    // The graph is chosen after the bar has been moved, and the preview keeps the bar's day: 50 of
    // 100 gives 500000.
    assertEquals("D-50 / 100 (50.0%) 500000", t(s, ddayselectBarInfo) + " " + prog(s, ddayselectGraph));
    click(s, ddayselectOK);
    sc.pause().resume();
    // Resuming applies the picked graph to the unsaved entry's graph button.
    assertEquals(graph_2, img(set, ddaysettings061));
  }

  ddaymain main(int id) { return start(ddaymain.class, to(ddaymain.class, id)); }

  @Test public void mainShowsTheEntryAndItsNormalCardAndEdits() {
    ddaymain m = main(0);
    // The card shows title with repeat suffix and rate, the next date 89 days ahead, and the end
    // date 200 days ahead; ddaybase1 stays hidden.
    assertEquals("Trip 100days|" + lbl(89) + "|D-89|Trip 100days 89.8%|" + lbl(200),
        t(m, ddaymainTitle, ddaymainDate, ddaymainDday, ddaybase0, ddaybase2));
    assertEquals(char_1_2, img(m, ddaybaseChar));
    assertEquals(View.GONE, m.findViewById(ddaybase1).getVisibility());
    ArrayList<View> edit = new ArrayList<>();
    // The Edit button is found by its text, and the first match is taken.
    m.getWindow().getDecorView().findViewsWithText(edit, "Edit", View.FIND_VIEWS_WITH_TEXT);
    edit.get(0).performClick();
    Intent i = next(m);
    assertEquals(ddaysettings.class.getName() + 0, i.getComponent().getClassName() + i.getIntExtra("ddayID", -1));
  }

  @Test public void bottomButtonsSwitchThroughTheFourModes() {
    ddaymain m = main(0);
    int[] modes = {1, 3, 3, 1, 0, 2, 0};
    for (int k = 0; k < 7; k++) {
      // Each character of "0101011" picks the button for that step: '0' taps ddaymain0 and '1'
      // taps ddaymain1.
      click(m, "0101011".charAt(k) == '0' ? ddaymain0 : ddaymain1);
      // Traced from card mode 0, the steps give 1, 3, 3, 1, 0, 2, 0. Modes 2 and 3 show the game
      // with "Back to card" and an empty first label, and back returns to 0 or 1 respectively.
      int o = modes[k];
      assertEquals((o == 0 ? "Show graph" : o == 1 ? "Hide graph" : "") + (o < 2 ? "|Game" : "|Back to card"),
          t(m, ddaymain0, ddaymain1));
      assertNotNull(m.findViewById(o == 0 ? ddaybaseChar : o == 1 ? ddaygraphGraph : ddaygamePlay));
      // In graph mode the rate text repeats the seeded 89 of 99.
      if (o == 1) assertEquals("D-89 / 99 (89.8%)", t(m, ddaygraph4));
      if (o > 1) assertEquals(1, ((ViewGroup) m.findViewById(ddaygamePlay)).getChildCount());
    }
  }

  @Test public void gamePickedAndSavedIsDrawnOnTheGameCard() {
    // Emptying gamelist.txt leaves only the game picked here to be drawn.
    w("gamelist.txt", "");
    for (int k : new int[] {1, 0}) {
      ActivityController<ddaysettings> sc = Robolectric.buildActivity(ddaysettings.class, to(ddaysettings.class, 0)).setup();
      click(sc.get(), ddaysettings071);
      // The first pass picks item1 and the second pass picks item0, each confirmed with OK.
      click(start(ddayselect.class, next(sc.get())), k == 1 ? ddayselectItem1 : ddayselectItem0, ddayselectOK);
      click(sc.pause().resume().get(), ddaysettingsOK);
      ddaymain m = main(0);
      click(m, ddaymain1);
      ViewGroup g = m.findViewById(ddaygamePlay);
      // item1 puts one TextView on the game card and item0 puts none.
      assertEquals(k, g.getChildCount());
      if (k == 1) assertEquals(cx.getString(R.string.game_001), ((TextView) g.getChildAt(0)).getText());
    }
  }

  @Test public void dailyAndWeeklyRowsShowTheirGraphWithoutBottomButtons() {
    // These ids have no line in ddaylist.txt; the detail screen still shows the daily and weekly
    // cycles.
    for (int id : new int[] {100000000, 100000001}) {
      ddaymain m = main(id);
      assertEquals(id == 100000000 ? "Daily cycle" : "Weekly cycle", t(m, ddaymainTitle));
      // GONE is summed twice so that one assertion checks that both bottom views are hidden.
      assertEquals(View.GONE * 2, m.findViewById(ddaymainBottomLayout).getVisibility()
          + m.findViewById(ddaymainBottomBar).getVisibility());
      int g = prog(m, ddaygraphGraph);
      assertTrue(g > 0);
      // Integer division by 1000 and then division by 10.0 gives the label; for example, progress
      // 456789 shows "45.6%".
      assertEquals(g / 1000 / 10.0 + "%", t(m, ddaygraph5));
    }
  }
}
