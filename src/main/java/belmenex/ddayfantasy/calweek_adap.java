/*
 * Binds the 42 calweek_content cells built by calendar.loadCal to grid items. Each item shows a
 * day number coloured by weekday and up to three tinted dots for the d-days on that date. Cells
 * outside the shown month are blanked. A tap writes the cell's year, month and full date back into
 * the parent calendar and calls its loadCal, which builds a fresh adapter.
 */
package belmenex.ddayfantasy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class calweek_adap extends RecyclerView.Adapter<calweek_adap.ViewHolder> {
    private Context cx;
    private LayoutInflater inf;
    /**
     * Cell list built by calendar.loadCal; it is read here by position and never changed.
     */
    private ArrayList<calweek_content> calweekContent;

    calweek_adap(Context context, ArrayList<calweek_content> calweekContent) {
        try {
            this.inf = LayoutInflater.from(context);
            this.calweekContent = calweekContent;
            this.cx = context;
        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        try {
            View view = inf.inflate(R.layout.item_calweek, parent, false);
            viewHolder = new ViewHolder(view);
        } catch (Exception e) {

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        try {
            calweek_content cc = calweekContent.get(position);

            String fp = cc.getFP();

            final _common common = new _common(cx);
            final int year = cc.getYear();
            final int month = cc.getMonth();
            final int date = cc.getDate();

            //해당 월이 아닌 날
            if(!(date / 10000 == year && date % 10000 / 100 == month)) {
                // A recycled view may still carry the number, dots and click listener of an
                // earlier cell, so each is reset here. event0 becomes INVISIBLE, keeping its
                // space, while event1 and event2 become GONE.
                holder.day.setText("");
                holder.event0.setVisibility(View.INVISIBLE);
                holder.event1.setVisibility(View.GONE);
                holder.event2.setVisibility(View.GONE);
                holder.day.setOnClickListener(null);
                return;
            }

            //특정 색 적용
            int colorIndex = -1;
            // getDOW 1 takes colour index 0 and getDOW 7 takes index 1, the pair calendar uses for
            // its first and last header columns; other days use the common font colour.
            if (common.getDOW(date) == 1){
                colorIndex = 0;
            }else if(common.getDOW(date) == 7){
                colorIndex = 1;
            }
            if(colorIndex >= 0){
                int useColor = common.getViewColor(fp, colorIndex);
                holder.day.setTextColor(useColor);
            }else{
                common.setFontColor(holder.day, fp);
            }
            // Both branches set the typeface, so a recycled view that was bold returns to normal.
            if (calweekContent.get(position).isBold()) {
                holder.day.setTypeface(holder.day.getTypeface(), Typeface.BOLD);
            } else {
                holder.day.setTypeface(Typeface.create(holder.day.getTypeface(), Typeface.NORMAL));
            }
            holder.day.setText((date % 100) + "");
            Drawable e0 = AppCompatResources.getDrawable(cx, R.drawable.common_circle);
            Drawable e1 = AppCompatResources.getDrawable(cx, R.drawable.common_circle);
            Drawable e2 = AppCompatResources.getDrawable(cx, R.drawable.common_circle);

            //wrap된 drawable로 변경해야 색상 변경 가능
            e0 = DrawableCompat.wrap(e0);
            // Each dot gets its own getDrawable result, and the tint is applied through the
            // wrapped drawable.
            e1 = DrawableCompat.wrap(e1);
            e2 = DrawableCompat.wrap(e2);

            String eventColor0 = cc.getEvent0Color();
            String eventColor1 = cc.getEvent1Color();
            String eventColor2 = cc.getEvent2Color();

            // A null colour means the date has fewer events. The first dot stays INVISIBLE rather
            // than GONE, unlike the other two.
            if (eventColor0 != null) {
                DrawableCompat.setTint(e0, Color.parseColor(eventColor0));
                holder.event0.setBackgroundDrawable(e0);
                holder.event0.setVisibility(View.VISIBLE);
            } else {
                holder.event0.setVisibility(View.INVISIBLE);
            }
            if (eventColor1 != null) {
                DrawableCompat.setTint(e1, Color.parseColor(eventColor1));
                holder.event1.setBackgroundDrawable(e1);
                holder.event1.setVisibility(View.VISIBLE);
            } else {
                holder.event1.setVisibility(View.GONE);
            }
            if (eventColor2 != null) {
                DrawableCompat.setTint(e2, Color.parseColor(eventColor2));
                holder.event2.setBackgroundDrawable(e2);
                holder.event2.setVisibility(View.VISIBLE);
            } else {
                holder.event2.setVisibility(View.GONE);
            }

            //클릭 시
            holder.day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The listener captures position and the final values above. nowDay
                        // receives the full yyyymmdd, which calendar reduces with % 100.
                        calendar ca = calweekContent.get(position).getParent();
                        ca.nowYear = year;
                        ca.nowMonth = month;
                        ca.nowDay = date;
                        // loadCal replaces this adapter, so the grid is rebuilt with the new bold
                        // day and the list shows that day's entries.
                        ca.loadCal();
                    } catch (Exception e) {
                        //>>예외처리
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        return calweekContent.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView day;
        View event0;
        View event1;
        View event2;
        ViewHolder(View itemView) {
            super(itemView);
            try {
                day = itemView.findViewById(R.id.itemCalweekDate);
                event0 = itemView.findViewById(R.id.itemCalweekEvent0);
                event1 = itemView.findViewById(R.id.itemCalweekEvent1);
                event2 = itemView.findViewById(R.id.itemCalweekEvent2);
            } catch (Exception e) {

            }
        }
    }
}
