/*
 * Shows the stored D-day records as a ListView backed by dday_adap and rebuilds that list from the
 * app's files directory each time loadDdayList runs. onResume binds the views and reads the widget
 * id. It then chooses between the list and an empty-state layout, resets the filter and sort
 * state, and loads. The toolbar handlers change the shared fields sortOption, showHidden, showStar
 * and showDelete; all of them except the delete toggle call loadDdayList again, so filtering and
 * sorting are redone from the stored records. Daily and weekly summary rows are added after
 * sorting, and the remaining handlers open other activities.
 */
package belmenex.ddayfantasy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("ConstantConditions")
public class ddaylist extends AppCompatActivity {

    LinearLayout back,firstDday;
    ImageView top0,top1,top2,top3,top4,top5;
    TextView share,privacyPolicy;
    ListView ddayList;
    /**
     * widget is parsed from temp_widgetID.txt; a value of 0 or more switches the header views and
     * is handed to every row. sortOption picks one of the comparators 0 to 4 in loadDdayList; any
     * other value leaves the list in file order.
     */
    int widget,sortOption;
    BaseAdapter adap;
    /**
     * The adapter wraps this exact list, and loadDdayList replaces both, so handlers must read the
     * current field instead of keeping an older reference.
     */
    ArrayList<dday_content> ddayContents;
    boolean showStar,showHidden,showDelete;
    /**
     * keyword is matched against titles after both have their spaces removed and are lowercased;
     * an empty keyword lets every title through.
     */
    String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null)
            actionBar.hide();
        setContentView(R.layout.activity_ddaylist);
    }

    @Override
    public void onResume(){
        super.onResume();
        try{
            _common common=new _common(this);

            // If the file is missing or does not hold an integer, parseInt throws and the outer
            // catch skips everything below, so no views are bound and no list is loaded.
            widget=Integer.parseInt(common.readFile(this.getFilesDir()+"","temp_widgetID.txt"));

            back=findViewById(R.id.ddaylistBack);
            top0=findViewById(R.id.ddaylistTop0);
            top1=findViewById(R.id.ddaylistTop1);
            top2=findViewById(R.id.ddaylistTop2);
            top3=findViewById(R.id.ddaylistTop3);
            top4=findViewById(R.id.ddaylistTop4);
            top5=findViewById(R.id.ddaylistTop5);
            ddayList=findViewById(R.id.ddaylistListView);
            firstDday=findViewById(R.id.ddaylistFirstDday);
            share=findViewById(R.id.ddaylistShare);
            privacyPolicy=findViewById(R.id.ddaylistPrivacyPolicy);
            ImageView top0_q=findViewById(R.id.ddaylist_top0);
            TextView top1_q=findViewById(R.id.ddaylist_top1);

            // Only one of the two header items is shown: the text one when a widget id is present,
            // the image one otherwise.
            if(widget>=0){
                top0_q.setVisibility(View.GONE);
                top1_q.setVisibility(View.VISIBLE);
            }else{
                top0_q.setVisibility(View.VISIBLE);
                top1_q.setVisibility(View.GONE);
            }
            common.setBackMain(back,this.getFilesDir()+"");
            String content=common.readFile(this.getFilesDir()+"","ddaylist.txt"),chartDisplay=common.readFile(this.getFilesDir()+"","dailyweeklychart.txt");
            // The empty-state layout appears only when there are no saved D-days and both chart
            // slots are "-"; either kind of content shows the list.
            if(content.equals("") && chartDisplay.equals("- -")){
                ddayList.setVisibility(View.GONE);
                firstDday.setVisibility(View.VISIBLE);
            }else{
                ddayList.setVisibility(View.VISIBLE);
                firstDday.setVisibility(View.GONE);
                // Filter and sort state is reset on every resume, so toggles do not survive
                // leaving the screen, and the toolbar icons are put back to their off images to
                // match. In the empty-state branch these fields keep their earlier values.
                sortOption=0;
                showStar=false;
                showHidden=false;
                keyword="";
                showDelete=false;
                top1.setImageResource(R.drawable.ddaylist01);
                top2.setImageResource(R.drawable.ddaylist02);
                ImageView delete=findViewById(R.id.ddaylistTop6);
                delete.setImageResource(R.drawable.ddaylist06);

            }
            // Runs in both branches, so an empty list still gets an adapter attached.
            loadDdayList();
        }catch (Exception e){}
    }

    public void loadDdayList(){
        try{
            // A fresh list and adapter are attached first and filled afterwards; the
            // notifyDataSetChanged at the end makes the view show the added rows.
            ddayContents=new ArrayList<>();
            adap=new dday_adap(this,ddayContents);
            ddayList.setAdapter(adap);
            _common common=new _common(this);
            String[] list=common.readAllDdays(this.getFilesDir()+"");
            for(int a=0;a<list.length;a++){
                // Each record is a tab-separated line. The code reads fields 0–5, 12 and 15–17, so
                // shorter lines throw and end the whole load through the catch.
                if(!list[a].equals("")){
                    String[] component=list[a].split("\t");
                    // Example: the title "My Trip" becomes "mytrip", and the keyword "y t" becomes
                    // "yt", which it contains, so the record is kept.
                    String titleKey=component[1].replaceAll(" ","").toLowerCase(),keywordKey=keyword.replaceAll(" ","").toLowerCase();
                    if(keywordKey.equals("") || titleKey.contains(keywordKey)){
                        String dlp=component[12];
                        // Field 12 equal to "0" marks a hidden record, which is skipped unless
                        // showHidden is on. The same string is later parsed as the row's display
                        // value.
                        if(dlp.equals("0") && !showHidden)
                            continue;
                        String isStar=component[15];
                        // With showStar on, only records whose field 15 is "0" are dropped, so any
                        // other value counts as starred for filtering, while the row's star flag
                        // is true only for "1".
                        if(isStar.equals("0") && showStar)
                            continue;
                        dday_content content=new dday_content();
                        content.setId(Integer.parseInt(component[0]));
                        content.setTitle(component[1]);
                        content.setStart(component[2]);
                        content.setEnd(component[3]);
                        content.setInclude(component[4].equals("1"));
                        content.setRepeat(component[5]);
                        content.setDisplayList(Integer.parseInt(dlp));
                        content.setStar(isStar.equals("1"));
                        content.setLunar(component[16].equals("1"));
                        // 0 marks a regular D-day; the summary rows added later use 1 for daily
                        // and 2 for weekly.
                        content.setDailyOrWeekly(0);
                        content.setDisplayDeleteButton(showDelete);
                        content.setAlarm(component[17].equals("1"));
                        content.setFP(this.getFilesDir()+"");
                        content.setWidget(widget);
                        content.setParent(this);
                        ddayContents.add(content);
                    }
                }
            }
            // Option 0 orders items by their next occurrence. For each item, today's date (turned
            // into a lunar date for lunar items) is shifted by nextDate with -1 and passed to
            // getNextDday. A "once" result falls back to the end date, and lunar results are
            // turned back into solar dates so both sides compare as solar strings.
            if(sortOption==0){
                Collections.sort(ddayContents, new Comparator<dday_content>() {
                    @Override
                    public int compare(dday_content item1, dday_content item2) {
                        try{
                            String s1=common.getNowDate(ddaylist.this.getFilesDir()+"");
                            String s2=common.getNowDate(ddaylist.this.getFilesDir()+"");
                            if(item1.isLunar())
                                s1=common.solarToLunar(s1);
                            if(item2.isLunar())
                                s2=common.solarToLunar(s2);
                            s1=common.getNextDday(item1.getStart(),item1.getRepeat(),common.nextDate(s1,-1,item1.isLunar())+"",item1.isInclude(),true,item1.isLunar());
                            if(s1.equals("once"))
                                s1=item1.getEnd();
                            if(item1.isLunar())
                                s1=common.lunarToSolar(s1);
                            s2=common.getNextDday(item2.getStart(),item2.getRepeat(),common.nextDate(s2,-1,item2.isLunar())+"",item2.isInclude(),true,item2.isLunar());
                            if(s2.equals("once"))
                                s2=item2.getEnd();
                            if(item2.isLunar())
                                s2=common.lunarToSolar(s2);
                            // Dates are compared as strings, so the order is only chronological
                            // while the strings share one fixed-width format.
                            return s1.compareTo(s2);
                        }catch (Exception e){}
                        // Any exception inside a comparator makes the two items count as equal
                        // instead of stopping the sort.
                        return 0;
                    }
                });
            }
            else if(sortOption==1){
                Collections.sort(ddayContents, new Comparator<dday_content>() {
                    @Override
                    public int compare(dday_content item1, dday_content item2) {
                        try{
                            // Option 1 is a plain String.compareTo on titles, so it is
                            // case-sensitive and uppercase letters sort before lowercase.
                            return item1.getTitle().compareTo(item2.getTitle());
                        }catch (Exception e){}
                        return 0;
                    }
                });
            }else if(sortOption==2){
                Collections.sort(ddayContents, new Comparator<dday_content>() {
                    @Override
                    public int compare(dday_content item1, dday_content item2) {
                        try{
                            // Option 2 orders items by start date, with lunar starts changed to
                            // solar so both kinds share one scale.
                            String p1=item1.getStart();
                            String p2=item2.getStart();
                            if(item1.isLunar())
                                p1=common.lunarToSolar(p1);
                            if(item2.isLunar())
                                p2=common.lunarToSolar(p2);
                            return p1.compareTo(p2);
                        }catch (Exception e){}
                        return 0;
                    }
                });
            }else if(sortOption==3){
                Collections.sort(ddayContents, new Comparator<dday_content>() {
                    @Override
                    public int compare(dday_content item1, dday_content item2) {
                        try{
                            // Option 3 orders items by end date. An end of "0" is swapped for
                            // "99991231" so those items sort after any end string that is
                            // lexically smaller; lunar ends are changed to solar first.
                            String p1=item1.getEnd(),p2=item2.getEnd();
                            if(p1.equals("0"))
                                p1="99991231";
                            else if(item1.isLunar()) {
                                p1 = common.lunarToSolar(p1);
                            }
                            if(p2.equals("0"))
                                p2="99991231";
                            else if(item2.isLunar()) {
                                p2=common.lunarToSolar(p2);
                            }
                            return p1.compareTo(p2);
                        }catch (Exception e){}
                        return 0;
                    }
                });
            }else if(sortOption==4){
                Collections.sort(ddayContents, new Comparator<dday_content>() {
                    @Override
                    public int compare(dday_content item1, dday_content item2) {
                        try{
                            // Option 4 orders items by the integer from ddayContentPeriod,
                            // smallest first; comparing with if/else instead of subtraction cannot
                            // overflow.
                            int a=common.ddayContentPeriod(item1,ddaylist.this.getFilesDir()+""),b=common.ddayContentPeriod(item2,ddaylist.this.getFilesDir()+"");
                            if(a<b) return -1;
                            else if(a>b) return 1;
                        }catch (Exception e){}
                        return 0;
                    }
                });
            }
            // The chart file holds two space-separated slots, daily first and weekly second, and
            // "-" means that slot is empty; a file with fewer than two slots throws here.
            String[] dailyWeekly=common.readFile(this.getFilesDir()+"","dailyweeklychart.txt").split(" ");
            for(int a=0;a<2;a++){
                if(!dailyWeekly[a].equals("-")){
                    boolean daily=a==0;
                    dday_content content=new dday_content();
                    // The summary rows are appended after the sort, so they always come last.
                    // Their fixed ids 100000000 (daily) and 100000001 (weekly) are what ddaymain
                    // uses to tell them from regular D-days.
                    content.setId(daily?100000000:100000001);
                    content.setTitle(daily?getString(R.string.ddaylist_add_01):getString(R.string.ddaylist_add_02));
                    content.setStart(null);
                    content.setEnd(null);
                    content.setInclude(false);
                    content.setRepeat(null);
                    content.setDisplayList(-1);
                    content.setStar(false);
                    content.setLunar(false);
                    content.setDailyOrWeekly(daily ? 1 : 2);
                    content.setDisplayDeleteButton(false);
                    content.setAlarm(false);
                    content.setFP(this.getFilesDir()+"");
                    content.setWidget(widget);
                    content.setParent(this);
                    ddayContents.add(content);
                }
            }
            adap.notifyDataSetChanged();
        }catch (Exception e){}
    }

    /**
     * Choosing a menu item sets sortOption and reloads. An item with an unmatched id still
     * reloads, keeping the previous option.
     */
    public void sort(View v){
        try{
            PopupMenu popup=new PopupMenu(this,v);
            MenuInflater inflater=popup.getMenuInflater();
            inflater.inflate(R.menu.ddaylist_sort,popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try{
                        if(item.getItemId()==R.id.ddaylist_sort_00){sortOption=0;}
                        else if(item.getItemId()==R.id.ddaylist_sort_01){sortOption=1;}
                        else if(item.getItemId()==R.id.ddaylist_sort_02){sortOption=2;}
                        else if(item.getItemId()==R.id.ddaylist_sort_03){sortOption=3;}
                        else if(item.getItemId()==R.id.ddaylist_sort_04){sortOption=4;}
                        loadDdayList();
                    }catch (Exception e){}
                    // Returning false reports the click as not consumed; the popup still closes
                    // after the selection.
                    return false;
                }
            });
            popup.show();
        }catch (Exception e){}
    }

    public void showHidden(View v){
        try{
            // Flips the hidden filter, swaps the icon to show the new state, and rebuilds the list
            // so records with field 12 "0" appear or disappear.
            if(showHidden){
                showHidden=false;
                top1.setImageResource(R.drawable.ddaylist01);
            }else{
                showHidden=true;
                top1.setImageResource(R.drawable.ddaylist11);
            }
            loadDdayList();
        }catch (Exception e){}
    }

    public void showStar(View v){
        try{
            // Flips the starred-only filter and swaps its icon; the reload applies the field 15
            // check.
            if(showStar){
                showStar=false;
                top2.setImageResource(R.drawable.ddaylist02);
            }else{
                showStar=true;
                top2.setImageResource(R.drawable.ddaylist12);
            }
            loadDdayList();
        }catch (Exception e){}
    }

    public void addDday(View v){
        try{
            PopupMenu popup=new PopupMenu(this,v);
            final Activity activity=this;
            MenuInflater inflater=popup.getMenuInflater();
            inflater.inflate(R.menu.ddaylist_add,popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try{
                        _common common=new _common(activity);
                        if(item.getItemId()==R.id.ddaylist_add_00){
                            Intent intent=new Intent(activity, ddaysettings.class);
                            // An id of -1 tells ddaysettings to create a new D-day; it is opened
                            // from the popup and picked up by onResume on return.
                            intent.putExtra("ddayID",-1);
                            activity.startActivity(intent);
                        }else if(item.getItemId()==R.id.ddaylist_add_01){
                            // Daily (true) and weekly (false) settings get the live adapter and
                            // list, so they can update the rows on this screen.
                            common.weeklyDdaySettings(true,ddaylist.this.getFilesDir()+"",adap,ddayContents,null,null,ddaylist.this,null);
                        }else{
                            common.weeklyDdaySettings(false,ddaylist.this.getFilesDir()+"",adap,ddayContents,null,null,ddaylist.this,null);
                        }
                    }catch (Exception e){}
                    return false;
                }
            });
            popup.show();
        }catch (Exception e){}
    }

    public void viewCal(View v){
        try{
            Intent intent=new Intent(this,calendar.class);
            this.startActivity(intent);
        }catch (Exception e){}
    }

    public void settings(View v){
        try{
            Intent intent=new Intent(this,settings.class);
            this.startActivity(intent);
        }catch (Exception e){}
    }

    /**
     * Updates the existing rows in place instead of reloading, so the current filter and sort
     * order stay as they are.
     */
    public void showDeleteButton(View v){
        try{
            ImageView delete=findViewById(R.id.ddaylistTop6);
            if(showDelete){
                showDelete=false;
                delete.setImageResource(R.drawable.ddaylist06);
            }else{
                showDelete=true;
                delete.setImageResource(R.drawable.ddaylist16);
            }
            for(int a=0;a<ddayContents.size();a++){
                ddayContents.get(a).setDisplayDeleteButton(showDelete);
            }
            adap.notifyDataSetChanged();
        }catch (Exception e){}
    }

    public void share(View v){
        try{
            new _common(this).share(getString(R.string.share_title),getString(R.string.share_content));
        }catch (Exception e){}
    }

    public void daycalc(View v){
        try{
            Intent intent=new Intent(this,daycalc.class);
            this.startActivity(intent);
        }catch (Exception e){}
    }

    /**
     * Unlike the other handlers this one has no try/catch, so if no app can handle ACTION_VIEW,
     * startActivity throws.
     */
    public void privacypolicy(View v){
        Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("https://privacy.example/policy"));
        startActivity(intent);
    }

}
