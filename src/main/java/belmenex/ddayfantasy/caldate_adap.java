/*
 * Adapts a list of caldate_content items to item_caldate rows, each with a tinted dot, the title,
 * the month and day with weekday, and a D-day label. getView inflates a row only when no recycled
 * one is given. It colors the row through _common from the item's FP value, then builds the label
 * from the item's date and today's date.
 */
package belmenex.ddayfantasy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;

public class caldate_adap extends BaseAdapter {
    private LayoutInflater inf;
    private ArrayList<caldate_content> dday_list;
    Context cx;

    public caldate_adap(Context con, ArrayList<caldate_content> list){
        dday_list = list;
    }

    @Override
    public int getCount(){
        return dday_list.size();
    }

    @Override
    public Object getItem(int position){
        return dday_list.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        cx = parent.getContext();
        if(convertView == null){
            inf = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.item_caldate,parent,false);
        }

        try {
            LinearLayout layout = convertView.findViewById(R.id.itemCaldateLayout);
            View color = convertView.findViewById(R.id.itemCaldateColor);
            TextView title = convertView.findViewById(R.id.itemCaldateTitle);
            TextView date = convertView.findViewById(R.id.itemCaldateDate);
            TextView dday = convertView.findViewById(R.id.itemCaldateDday);

            _common myCom = new _common(cx);

            String tempFilesDir = dday_list.get(position).getFP();

            layout.setBackgroundColor(myCom.getViewColor(tempFilesDir, 3));
            dday.setTextColor(myCom.getViewColor(tempFilesDir, 0));
            myCom.setFontColor(title,tempFilesDir);

            Drawable tempColor = DrawableCompat.wrap(AppCompatResources.getDrawable(cx, R.drawable.common_circle));
            DrawableCompat.setTint(tempColor, dday_list.get(position).getColor());
            color.setBackgroundDrawable(tempColor);
            title.setText(dday_list.get(position).getTitle());

            int itemDate,nowDate,gap;
            // Dates are handled as year-month-day numbers. For 20240315, 20240315%10000/100 = 3
            // and 20240315%100 = 15, shown as "3.15" plus the weekday.
            itemDate = Integer.parseInt(dday_list.get(position).getDate());
            nowDate = Integer.parseInt(myCom.getNowDate(tempFilesDir));

            date.setText((itemDate%10000/100)+"."+(itemDate%100)+" ("+myCom.getDOWString(itemDate,false)+")");
            gap = myCom.dateDif(itemDate+"",nowDate+"");
            // Numeric order of these numbers matches date order. Today before the item gives
            // D-gap, after it gives D+gap, and the same day gives D-day; today 20240310 with item
            // 20240315 shows "D-" followed by dateDif's count.
            if(nowDate<itemDate){
                dday.setText("D-"+gap);
            }else if(nowDate>itemDate){
                dday.setText("D+"+gap);
            }else{
                dday.setText("D-day");
            }
        }catch (Exception e){

        }
        // If anything above throws, the row is returned with whatever the recycled view last
        // showed.
        return convertView;
    }

}
