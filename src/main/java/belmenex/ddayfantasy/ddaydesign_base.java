/*
 * Builds the basic card for one entry inside a given container. The constructor only stores the
 * context, entry ID, rate, character number, mode, file path and parent layout. initLayout
 * inflates dday_base when no view is passed, sets the character image through getBackChar, reads
 * the entry's data, and hands it to displayInfo with {rate_, 1000000} before appending the view to
 * vg. Any exception before the final addView means nothing is added.
 */
package belmenex.ddayfantasy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ddaydesign_base {
    private LayoutInflater inf;
    Context cx;
    int ddayID;
    int rate_;
    int charNo;
    int mode;
    String FP;
    LinearLayout parentLayout;

    public ddaydesign_base(Context cont, int dID, int r, int c, int m, String filepath, LinearLayout ll) {
        try {
            cx = cont;
            ddayID = dID;
            rate_ = r;
            charNo = c;
            mode = m;
            FP = filepath;
            parentLayout = ll;
        } catch (Exception e) { }
    }

    public void initLayout(View v, ViewGroup vg) {
        try {
            if (v == null) {
                inf = (LayoutInflater) vg.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inf.inflate(R.layout.dday_base, vg, false);
            }

            _common function = new _common(cx);
            ImageView imgChar = v.findViewById(R.id.ddaybaseChar);
            TextView tvTitle = v.findViewById(R.id.ddaybase0);
            TextView tvStart = v.findViewById(R.id.ddaybase1);
            TextView tvEnd = v.findViewById(R.id.ddaybase2);
            // A negative ID hides the three texts, but the character image is still set and the
            // data reads still run.
            if (ddayID < 0) {
                tvTitle.setVisibility(View.GONE);
                tvStart.setVisibility(View.GONE);
                tvEnd.setVisibility(View.GONE);
            }

            function.getBackChar(charNo, mode, imgChar);

            String[] ddayData = function.readDday(FP, ddayID);
            // IDs from 100000000 up get no readDdayInfo result, so displayInfo receives null in
            // that slot.
            String[] ddayInfo = (ddayID < 100000000) ? function.readDdayInfo(FP, ddayID) : null;
            // A rate_ of -64 skips displayInfo entirely, which leaves the title, start and end
            // texts as the layout has them.
            if (rate_ != -64)
                function.displayInfo(null, ddayID, ddayData, tvTitle, tvStart, tvEnd, ddayInfo, new int[] { rate_, 1000000 }, null, null, null, FP);

            TextView tv = v.findViewById(R.id.promotion_text);
            tv.setVisibility(View.GONE);

            vg.addView(v);
        } catch (Exception e) { }
    }
}
