/*
 * Builds the graph card for one entry. initLayout inflates dday_graph when no view is passed and
 * finds the progress bar and three info texts. It reads the entry's data, along with either its
 * readDdayInfo fields or its daily/weekly numbers. displayInfo then fills the texts and the bar,
 * the promotion text is hidden, and the view is appended to vg.
 */
package belmenex.ddayfantasy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ddaydesign_graph {
    private LayoutInflater inf;
    Context cx;
    int ddayID;
    String FP;
    LinearLayout parentLayout;

    ProgressBar graphImg;

    public ddaydesign_graph(Context cont, int dID, String filepath, LinearLayout ll) {
        try {
            cx = cont;
            ddayID = dID;
            FP = filepath;
            parentLayout = ll;
        } catch (Exception e) { }
    }

    public void initLayout(View v, ViewGroup vg) {
        try {
            if (v == null) {
                inf = (LayoutInflater) vg.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inf.inflate(R.layout.dday_graph, vg, false);
            }

            graphImg = v.findViewById(R.id.ddaygraphGraph);

            _common function = new _common(cx);
            TextView tvInfo0 = v.findViewById(R.id.ddaygraph3);
            TextView tvInfo1 = v.findViewById(R.id.ddaygraph4);
            TextView tvInfo2 = v.findViewById(R.id.ddaygraph5);

            String[] ddayData = function.readDday(FP, ddayID);
            String[] ddayInfo = null;
            int[] dwData = null;
            // IDs from 100000000 up are daily/weekly entries
            if (ddayID < 100000000)
                ddayInfo = function.readDdayInfo(FP, ddayID);
            else
                dwData = function.dailyWeeklyInfo(FP, ddayID - 99999999, null, null, null);
            // Exactly one of ddayInfo and dwData is non-null here. The int[] slot is the same one
            // ddaydesign_base fills with {rate_, 1000000}.
            function.displayInfo(v, ddayID, ddayData, tvInfo0, tvInfo1, tvInfo2, ddayInfo, dwData, null, null, graphImg, FP);

            TextView tv = v.findViewById(R.id.promotion_text);
            tv.setVisibility(View.GONE);

            vg.addView(v);
        } catch (Exception e) { }
    }
}
