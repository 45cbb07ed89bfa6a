/*
 * Builds the game view for one entry. initLayout inflates dday_game when no view is passed and
 * keeps its ScrollView in mainView. It computes the entry's progress from its readDdayInfo fields,
 * then reads gamelist.txt, where records are separated by a double tab and fields by a single tab:
 * [0] entry ID, [1] game number, [2] detail. Each record for this entry is handed to displayGame,
 * which inflates that game's layout into mainView. The promotion text is hidden and the view is
 * appended to vg.
 */
package belmenex.ddayfantasy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ddaydesign_game {
    private LayoutInflater inf;
    Context cx;
    int ddayID;
    String FP;
    LinearLayout parentLayout;

    ScrollView mainView;

    View gamePlayLayout;

    public ddaydesign_game(Context cont, int dID, String filepath, LinearLayout ll) {
        try {
            cx = cont;
            ddayID = dID;
            FP = filepath;
            parentLayout = ll;
        } catch (Exception e) {}
    }

    public void initLayout(View v, ViewGroup vg) {
        try {
            if (v == null) {
                inf = (LayoutInflater) vg.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inf.inflate(R.layout.dday_game, vg, false);
            }

            mainView = v.findViewById(R.id.ddaygamePlay);

            _common function = new _common(cx);
            String[] ddayInfo = function.readDdayInfo(FP, ddayID);
            // Uses readDdayInfo's layout: [0] start, [1] end, [2] repeat, [4] "I" for include and
            // [5] "L" for lunar.
            int progressInfo = function.getDdayProgressInfo(FP, ddayInfo[0], ddayInfo[1], ddayInfo[2], ddayInfo[4].equals("I"), ddayInfo[5].equals("L"), null, null, null, null, false);
            String[] li = function.readFile(FP, "gamelist.txt").split("\t\t");

            for (int i = 0; i < li.length; i++) {
                String[] gamelist = li[i].split("\t");
                // Records are matched by comparing their first field with the ID written as a
                // decimal string.
                if (gamelist[0].equals(ddayID + "")) {
                    int currGameNo = Integer.parseInt(gamelist[1]);
                    String gamedetail = gamelist[2];

                    displayGame(currGameNo, gamedetail, progressInfo, false);
                }
            }

            TextView tv = v.findViewById(R.id.promotion_text);
            tv.setVisibility(View.GONE);

            vg.addView(v);
        } catch (Exception e) { }
    }

    /**
     * mainView must already be set by initLayout. If it is null, addView throws, and the exception
     * is swallowed.
     */
    public void displayGame(int gameNo, String gameDetail, int progressInfo, boolean visitable) {
        try {
            LayoutInflater inflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only game number 1 has a layout here. For any other number, gamePlayLayout keeps its
            // earlier value or stays null.
            if (gameNo == 1)
                gamePlayLayout = inflater.inflate(R.layout.game_001, null);

            // A ScrollView takes only one direct child, so a second add into the same mainView
            // throws, and the catch swallows it.
            mainView.addView(gamePlayLayout);
        } catch (Exception e) { }
    }
}
