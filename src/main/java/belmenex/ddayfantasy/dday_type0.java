/*
 * Drives a home-screen widget that shows one D-day: the next date with its day of week and a
 * countdown text, on a background and text color picked by the skin number. The widget-to-entry
 * binding comes from temp_widget.txt as space-separated "wid:ddayID" tokens. Each broadcast
 * reaches onReceive, which builds fresh views for each widget ID, starts that widget's re-push
 * loop, switches between the placeholder and main layouts, and for a bound widget lets readWidget
 * fill in texts and colors. onUpdate attaches a tap broadcast carrying loadDday and the widget ID,
 * then pushes the views field. readWidget's changes reach the screen only through those pushes.
 */
package belmenex.ddayfantasy;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Widget provider for the type-0 D-day widget. views is an instance field, so it lasts only as long
 * as this provider object; the re-push loops are kept per widget ID across provider objects.
 */
public class dday_type0 extends AppWidgetProvider {

    /**
     * Action set on the tap broadcast. onReceive checks for it so that only a tap, and not a
     * routine update, makes an unbound widget open the list.
     */
    private static final String loadDday = "loadDdayTag";
    /**
     * Shared by onReceive, readWidget and onUpdate on the same provider object. Each of them reads
     * or changes whatever instance is current.
     */
    RemoteViews views;
    static Handler handler;
    /**
     * Holds, per widget ID, the Runnable last posted for it, so a later setHandler call for that
     * ID can cancel it first.
     */
    static SparseArray<Runnable> loops = new SparseArray<Runnable>();

    /**
     * Scans tokens of the form "wid:ddayID" and parses the part after the colon of the first token
     * whose part before the colon equals wid. For example, da = {"12:5", "13:7"} with wid 13 gives
     * 7. Empty tokens are skipped, so an empty file (split gives {""}) yields -1. Any exception
     * during the scan also yields -1, for example a token with no colon or a non-numeric ID.
     */
    public int readDdayID(int wid, String[] da) {
        try {
            for (int i = 0; i < da.length; i++)
                if (!da[i].equals("") && da[i].split(":")[0].equals(wid + ""))
                    return Integer.parseInt(da[i].split(":")[1]);
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Works in two ways. For an unbound widget it records wid and opens the list. For a bound one
     * it fills the views field with the entry's title, next date, countdown and skin, then pushes
     * it through onUpdate.
     */
    public void readWidget(Context context, int wid) {
        try {
            _common function = new _common(context);
            String[] da = function.readFile(context.getFilesDir() + "", "temp_widget.txt").split(" ");
            if (readDdayID(wid, da) == -1) {
                // wid is written to temp_widgetID.txt before ddaylist starts.
                // FLAG_ACTIVITY_NEW_TASK is needed because this context is not an Activity.
                function.writeToFile(context.getFilesDir() + "", "temp_widgetID.txt", wid + "");

                Intent intent = new Intent(context, ddaylist.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else {
                // Unlike readDdayID, this scan does not skip empty tokens. An empty token splits
                // to "", which never equals wid, so the scan simply moves on.
                for (int i = 0; i < da.length; i++)
                    if (da[i].split(":")[0].equals(wid + "")) {
                        int ddayID = Integer.parseInt(da[i].split(":")[1]);
                        String[] dday = function.readDday(context.getFilesDir() + "", ddayID);

                        // The mapping still names an entry that readDday can no longer find. The
                        // widget switches to the placeholder layout with the widget_deleted text
                        // and is pushed once.
                        if (dday == null) {
                            views.setViewVisibility(R.id.ddayType0_newLayout, View.VISIBLE);
                            views.setViewVisibility(R.id.ddayType0_mainLayout, View.GONE);
                            views.setTextViewText(R.id.ddayType0_newLayoutInfo, context.getString(R.string.widget_deleted));
                            onUpdate(context, AppWidgetManager.getInstance(context), new int[] { wid });
                            return;
                        }

                        String title = dday[1];
                        String[] ddayData = function.readDdayInfo(context.getFilesDir() + "", ddayID);
                        String start = ddayData[0];
                        String end = ddayData[1];
                        String repeat = ddayData[2];
                        String displayMode = ddayData[3];
                        // readDdayInfo marks include as "I" at [4] and lunar as "L" at [5]; dv and
                        // the flags below take them as "1"/"0".
                        String include = ddayData[4].equals("I") ? "1" : "0";
                        String lunar = ddayData[5].equals("L") ? "1" : "0";
                        boolean boolInclude = include.equals("1");
                        boolean boolLunar = lunar.equals("1");
                        String[] dv = new String[] { title, repeat, start, include, lunar };
                        String nowDate = function.getNowDate(context.getFilesDir() + "");
                        // The search date is nowDate, converted to lunar for a lunar entry, passed
                        // through nextDate with -1. This keeps the search date in the same
                        // calendar as start.
                        String nextDday = function.getNextDday(start, repeat, function.nextDate(boolLunar ? function.solarToLunar(nowDate) : nowDate, -1, boolLunar) + "", boolInclude, true, boolLunar);
                        // As in ddaylist: an entry that doesn't repeat shows its end, and a lunar
                        // entry's dates are shown and counted as solar dates.
                        if (nextDday.equals("once")) nextDday = end;
                        if (boolLunar) {
                            nextDday = function.lunarToSolar(nextDday);
                            start = function.lunarToSolar(start);
                            // An end of "0" is kept unconverted, because the code treats "0" as a
                            // marker rather than a date.
                            end = end.equals("0") ? end : function.lunarToSolar(end);
                        }
                        views.setTextViewText(R.id.ddayType0_title, function.getDdayTitle(ddayID, context.getFilesDir() + "", dv));
                        // nextDday must be an eight-digit string: it is cut 4+2+2 into
                        // year.month.day, and the whole number goes to getDOWString for the
                        // weekday label.
                        views.setTextViewText(R.id.ddayType0_date, nextDday.substring(0, 4) + "." + nextDday.substring(4, 6) + "." + nextDday.substring(6) + " (" + function.getDOWString(Integer.parseInt(nextDday), false) + ")");
                        views.setTextViewText(R.id.ddayType0_dday, function.ddayText(start, nextDday, end, nowDate, Integer.parseInt(displayMode), boolInclude));

                        // Only skin numbers 0 to 5 are handled. Any other value leaves the
                        // layout's own background and text colors unchanged.
                        int skinNo = function.getSkinNo(context.getFilesDir() + "");
                        if (skinNo == 0) views.setInt(R.id.ddayType0_mainLayout, "setBackgroundResource", R.drawable.back_id0);
                        else if (skinNo == 1) views.setInt(R.id.ddayType0_mainLayout, "setBackgroundResource", R.drawable.back_id1);
                        else if (skinNo == 2) views.setInt(R.id.ddayType0_mainLayout, "setBackgroundResource", R.drawable.back_id2);
                        else if (skinNo == 3) views.setInt(R.id.ddayType0_mainLayout, "setBackgroundResource", R.drawable.back_id3);
                        else if (skinNo == 4) views.setInt(R.id.ddayType0_mainLayout, "setBackgroundResource", R.drawable.back_id4);
                        else if (skinNo == 5) views.setInt(R.id.ddayType0_mainLayout, "setBackgroundResource", R.drawable.back_id5);

                        int[] ar = new int[] { R.id.ddayType0_title, R.id.ddayType0_date, R.id.ddayType0_dday };
                        // Gives all three text views the same color. Skin 0 uses plain white, and
                        // skins 1 to 5 use their color resources.
                        for (int j = 0; j < 3; j++)
                            if (skinNo == 0) views.setTextColor(ar[j], Color.WHITE);
                            else if (skinNo == 1) views.setTextColor(ar[j], context.getResources().getColor(R.color.skin1FontColor));
                            else if (skinNo == 2) views.setTextColor(ar[j], context.getResources().getColor(R.color.skin2FontColor));
                            else if (skinNo == 3) views.setTextColor(ar[j], context.getResources().getColor(R.color.skin3FontColor));
                            else if (skinNo == 4) views.setTextColor(ar[j], context.getResources().getColor(R.color.skin4FontColor));
                            else if (skinNo == 5) views.setTextColor(ar[j], context.getResources().getColor(R.color.skin5FontColor));

                        onUpdate(context, AppWidgetManager.getInstance(context), new int[] { wid });
                        // Only the first token for wid is used, even if the file holds more than
                        // one.
                        break;
                    }
            }
        } catch (Exception e) { }
    }

    /**
     * super.onReceive runs first so the framework still dispatches onUpdate and the other
     * callbacks. The host's update carries EXTRA_APPWIDGET_IDS and each of them is handled in turn,
     * on views of its own; otherwise wid is -1 when the extra is missing.
     */
    @Override public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Non-update actions, including the loadDday tap, carry a single EXTRA_APPWIDGET_ID
        // instead of the ID array.
        int[] wids = AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) ? intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) : null;
        if (wids == null) wids = new int[] { intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) };
        for (int wid : wids) try {
            // A new RemoteViews for each widget keeps one widget's texts out of another's views,
            // and out of the loop already posted for it.
            views = new RemoteViews(context.getPackageName(), R.layout.dday_type0);
            // The loop captures this views object by reference. The visibility and text changes
            // made afterwards in this pass therefore reach it, and the loop pushes them too.
            setHandler(context, wid);

            _common function = new _common(context);
            String[] da = function.readFile(context.getFilesDir() + "", "temp_widget.txt").split(" ");
            if (readDdayID(wid, da) == -1) {
                views.setViewVisibility(R.id.ddayType0_newLayout, View.VISIBLE);
                views.setViewVisibility(R.id.ddayType0_mainLayout, View.GONE);
                // An unbound widget shows only the placeholder. On a tap, readWidget finds no
                // mapping and opens the list so the user can pick an entry.
                if (loadDday.equals(intent.getAction())) readWidget(context, wid);
            } else {
                views.setViewVisibility(R.id.ddayType0_newLayout, View.GONE);
                views.setViewVisibility(R.id.ddayType0_mainLayout, View.VISIBLE);
                readWidget(context, wid);
            }

            // This final push also installs the tap intents through onUpdate.
            onUpdate(context, AppWidgetManager.getInstance(context), new int[] { wid });
        } catch (Exception e) { }
    }

    /**
     * Re-pushes views to wid every 2500 ms and then reschedules itself while wid is still on the
     * home screen. new Handler() binds to the calling thread's Looper.
     */
    public void setHandler(Context context, int wid) {
        try {
            // A new loop for wid replaces the one any provider object started for it before, so
            // each widget keeps a single 2.5 s loop with the views built for it.
            if (handler == null) handler = new Handler();
            handler.removeCallbacks(loops.get(wid));
            // Copied into a final local so the Runnable keeps this exact instance, even after the
            // views field is replaced for the next widget ID.
            final RemoteViews widgetViews = views;
            Runnable loop = new Runnable() {
                @Override public void run() {
                    try {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        appWidgetManager.updateAppWidget(wid, widgetViews);
                        // The reschedule stops once getAppWidgetInfo returns null for wid, which
                        // ends the 2500 ms chain.
                        if (appWidgetManager.getAppWidgetInfo(wid) != null) handler.postDelayed(this, 2500);
                    } catch (Exception e) { }
                }
            };
            loops.put(wid, loop);
            handler.postDelayed(loop, 2500);
        } catch (Exception e) { }
    }

    @Override public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            int nWidget = appWidgetIds.length;
            // super.onReceive can call onUpdate before onReceive has assigned views on this
            // object. In that case a bare layout is built so the push still has something to send.
            if (views == null) views = new RemoteViews(context.getPackageName(), R.layout.dday_type0);
            for (int i = 0; i < nWidget; ++i) {
                int mAppWidgetId = appWidgetIds[i];
                Intent intent = new Intent(context, dday_type0.class);
                intent.setAction(loadDday);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                // Using the widget ID as the request code gives each widget its own PendingIntent.
                // FLAG_UPDATE_CURRENT refreshes the extra on an existing one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, mAppWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Both the placeholder text and its whole layout fire the same tap broadcast.
                views.setOnClickPendingIntent(R.id.ddayType0_newLayoutInfo, pendingIntent);
                views.setOnClickPendingIntent(R.id.ddayType0_newLayout, pendingIntent);
                appWidgetManager.updateAppWidget(mAppWidgetId, views);
            }
        } catch (Exception e) { }
    }

    @Override public void onEnabled(Context context) {
        super.onEnabled(context);
    }
    @Override public void onDisabled(Context context) {
        super.onDisabled(context);
    }
    @Override public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }
}
