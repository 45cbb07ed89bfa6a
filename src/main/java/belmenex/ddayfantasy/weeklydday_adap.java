/*
 * Adapter for a list of weekly time slots, each row showing weekday text with a start and end time
 * next to a delete button. Deleting rewrites dailyweeklywork.txt in the row's files directory
 * without that slot, removes the row from the shared list and refreshes the view.
 */
package belmenex.ddayfantasy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class weeklydday_adap extends BaseAdapter {
    private LayoutInflater inflater; private ArrayList<weeklydday_content> weeklydday_list;
    Context context;
    public weeklydday_adap(Context context, ArrayList<weeklydday_content> weeklydday_list) {this.weeklydday_list=weeklydday_list;}
    @Override
    public int getCount() {return weeklydday_list.size();}
    @Override
    public Object getItem(int position) {return weeklydday_list.get(position);}
    @Override
    public long getItemId(int position) {return position;}
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The context comes from the parent on each call rather than from the constructor
        // argument, and the delete listener reads it from this field.
        context=parent.getContext();
        // A row is inflated only when no recycled view is offered; the delete listener is set
        // again on every bind, so it refers to the current position.
        if(convertView==null) {
            inflater=(LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.item_weeklydday,parent,false);
        }
        try{
            LinearLayout layout=convertView.findViewById(R.id.itemWeeklyddayLayout);
            TextView view=convertView.findViewById(R.id.itemWeeklyddayTime); final ImageView delete=convertView.findViewById(R.id.itemWeeklyddayDelete);
            final String filesDir=weeklydday_list.get(position).getFP(); final _common gf=new _common(context); layout.setBackgroundColor(gf.getViewColor(filesDir,3)); gf.setFontColor(view,filesDir);
            final int startHour=weeklydday_list.get(position).getStartHour(); final int startMin=weeklydday_list.get(position).getStartMin();
            final int endHour=weeklydday_list.get(position).getEndHour(); final int endMin=weeklydday_list.get(position).getEndMin();
            final String dowString=gf.getDOWtext(weeklydday_list.get(position).getWeekOfDay(),false);
            // Each number is padded to two digits, so 9:05 to 17:30 shows as "09:05 ~ 17:30" after
            // the weekday text.
            view.setText(dowString+" "+(startHour<10?"0":"")+startHour+":"+(startMin<10?"0":"")+startMin+" ~ "+(endHour<10?"0":"")+endHour+":"+(endMin<10?"0":"")+endMin);
            delete.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){try{
                    _common gf=new _common(context);
                    String[] slots=gf.readFile(filesDir,"dailyweeklywork.txt").split(" "); String kept="";
                    // A saved slot matches when its token equals the same weekday text followed by
                    // the four padded numbers with no separators, for example the weekday text
                    // plus "09051730". Every match is dropped, duplicates included, and the
                    // remaining tokens are rejoined with trailing spaces.
                    for(int i=0;i<slots.length;i++){if(!slots[i].equals(dowString+""+(startHour<10?"0":"")+startHour+""+(startMin<10?"0":"")+startMin+""+(endHour<10?"0":"")+endHour+""+(endMin<10?"0":"")+endMin)){kept+=slots[i]+" ";}}
                    gf.writeToFile(filesDir,"dailyweeklywork.txt",kept); weeklydday_list.remove(position); weeklydday_adap.this.notifyDataSetChanged();
                }catch(Exception e){}}
            });
        }catch(Exception e){}
        return convertView;
    }
}
