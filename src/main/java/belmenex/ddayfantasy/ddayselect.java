/*
 * Shows a picker for one customisable part of a D-day, chosen by the "option" extra (0 to 3, each
 * with its own item-count string resource), as pages of four icon slots plus a large preview of
 * the selected item. onResume binds the views and loads the D-day, either from storage by ddayID
 * or from a tab-separated "info" extra. It then opens the page of the passed item and previews it
 * through selectItem. For options 1 and 2 a SeekBar scrubs a simulated progress rate that redraws
 * the preview, and apply saves the choice and closes the screen.
 */
package belmenex.ddayfantasy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ddayselect extends AppCompatActivity {
    /**
     * rate uses a scale where 1000000 shows as 100.0% (percent is rate/10000), itemPage is the
     * zero-based page of four items, and backNo is the background number passed to setBackForDday.
     */
    int option,mode,rate,itemCount,itemPage,selectedItemNo,ddayID,backNo;
    ImageView itemLeft,itemRight;
    ImageView item0,item1,item2,item3;
    LinearLayout back,itemLayout;
    TextView date,barInfo,title,dday,barStart,barEnd,itemInfo,game0btn,game1btn;
    ImageView itemImg;
    SeekBar bar;
    LinearLayout game0Layout,game1Layout;
    TextView OK;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){actionBar.hide();}
        setContentView(R.layout.activity_ddayselect);
    }
    /**
     * All setup runs on every resume rather than once in onCreate; any exception, such as a
     * missing "info" extra when ddayID is negative, silently abandons the rest of it.
     */
    public void onResume(){super.onResume(); try{
        back=findViewById(R.id.ddayselectBack); date=findViewById(R.id.ddayselectDate); title=findViewById(R.id.ddayselectTitle); dday=findViewById(R.id.ddayselectDday);
        itemInfo=findViewById(R.id.ddayselectSelectInfo); itemLeft=findViewById(R.id.ddayselectLeft); itemRight=findViewById(R.id.ddayselectRight);
        item0=findViewById(R.id.ddayselectItem0); item1=findViewById(R.id.ddayselectItem1); item2=findViewById(R.id.ddayselectItem2); item3=findViewById(R.id.ddayselectItem3);
        itemLayout=findViewById(R.id.ddayselectItemLayout); itemImg=findViewById(R.id.ddayselectItemImg); barInfo=findViewById(R.id.ddayselectBarInfo); bar=findViewById(R.id.ddayselectBar);
        barStart=findViewById(R.id.ddayselectBarStart); barEnd=findViewById(R.id.ddayselectBarEnd); game0Layout=findViewById(R.id.ddayselectButtonGame0Layout);
        game1Layout=findViewById(R.id.ddayselectButtonGame1Layout); game0btn=findViewById(R.id.ddayselectButtonGame0); game1btn=findViewById(R.id.ddayselectButtonGame1); OK=findViewById(R.id.ddayselectOK);
        _common gf=new _common(this);
        gf.setLayoutBack(game0Layout,true,false,getFilesDir()+""); gf.setLayoutBack(game1Layout,true,false,getFilesDir()+"");
        gf.setFontColor(game0btn,getFilesDir()+""); gf.setFontColor(game1btn,getFilesDir()+"");
        Intent m=this.getIntent(); ddayID=m.getIntExtra("ddayID",-1); option=m.getIntExtra("option",-1); backNo=m.getIntExtra("backNo",0); mode=m.getIntExtra("mode",0);
        if(ddayID>=0){title.setText(gf.getDdayTitle(ddayID,getFilesDir()+"",null));}
        else{
            // Without a stored D-day, "info" supplies title, date and target day count separated
            // by tabs; a target of 30 gives "D-30 / 30 (100.0%)", the format the SeekBar listener
            // parses back.
            String info=m.getStringExtra("info"); String[] parts=info.split("\t");
            title.setText(parts[0]); date.setText(parts[1]); barInfo.setText("D-"+parts[2]+" / "+parts[2]+" (100.0%)"); dday.setText(""); bar.setProgress(0);
        }
        // An option outside 0 to 3 leaves itemCount at 0, so every selectItemN handler returns
        // early and next never advances, because (0-1)/4 is 0 in integer division.
        if(option==0){itemCount=Integer.parseInt(getString(R.string.app_char_count));}
        else if(option==1){itemCount=Integer.parseInt(getString(R.string.app_back_count));}
        else if(option==2){itemCount=Integer.parseInt(getString(R.string.app_graph_count));}
        else if(option==3){itemCount=Integer.parseInt(getString(R.string.app_game_count));}
        String fp=getFilesDir()+"";
        // Opens on the page of the passed item: itemNo 9 gives itemPage 2, which shows items 8 to
        // 11 with 9 in the second slot.
        selectedItemNo=m.getIntExtra("itemNo",0); itemPage=selectedItemNo/4; String[] ddays=new String[0];
        if(ddayID>=0){
            ddays=gf.readDdayInfo(fp,ddayID);
            gf.displayDdayInfo(dday,date,ddays[0],ddays[1],ddays[2],ddays[4].equals("I"),fp,false,Integer.parseInt(ddays[3]),ddays[5].equals("L"));
        }
        if(option==0){itemInfo.setText(getString(R.string.l_activity_ddayselect_00));} else if(option==1){itemInfo.setText(getString(R.string.l_activity_ddayselect_01));}
        else if(option==2){itemInfo.setText(getString(R.string.l_activity_ddayselect_02));} else if(option==3){itemInfo.setText(getString(R.string.l_activity_ddayselect_03));}
        setItemIcons(); if(option!=1&&option!=2){barInfo.setVisibility(View.GONE); bar.setVisibility(View.GONE); barStart.setVisibility(View.GONE); barEnd.setVisibility(View.GONE);}
        if(option!=3){game0Layout.setVisibility(View.GONE); game1Layout.setVisibility(View.GONE);}
        if(ddayID>=0){
            rate=gf.getDdayProgressInfo(fp,ddays[0],ddays[1],ddays[2],ddays[4].equals("I"),ddays[5].equals("L"),null,null,null,barInfo,false);
        }
        else{rate=1000000;}
        // Converts rate to a bar position in steps of 5000, adding 2500 to round to the nearest
        // step: rate 1000000 gives 2500/5000 = 0, and 600000 gives 402500/5000 = 80, the inverse
        // of the listener's (200-i)*5000.
        bar.setProgress((1002500-rate)/5000);
        if(option==1||option==2){
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    try{
                        rate=(200-i)*5000;
                        // Target is the third space-separated token of "D-x / target (p%)"; text
                        // that does not parse makes the handler return with nothing changed. For
                        // example, i=40 gives rate 800000, and with target 30 that makes total
                        // 24.0.
                        double total; int target; try{target=Integer.parseInt(barInfo.getText().toString().split(" ")[2]);total=(double)target*rate/1000000;}
                        catch(Exception e){return;}
                        // Days left round up, so a total of 24.3 shows as 25.
                        int daysLeft; double percent; try{daysLeft=(int)Math.ceil(total);percent=(double)rate/10000;}
                        catch(Exception e){return;}
                        try{barInfo.setText("D-"+daysLeft+" / "+target+" ("+percent+"%)"); selectItem(selectedItemNo,true);}
                        catch(Exception e){}
                    }catch(Exception e){}
                }
                public void onStartTrackingTouch(SeekBar seekBar) {}
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }
        // The first preview uses the real rate only for a stored D-day; otherwise -64 is passed to
        // setBackForDday in place of a rate.
        selectItem(selectedItemNo,ddayID>=0); gf.setBackForDday(back,-1,backNo,ddayID>=0?rate:-64,fp);
    }catch(Exception e){}}
    /**
     * The arrows switch to their 0 images at the ends, left on page 0 and right on page
     * (itemCount-1)/4; for example, 10 items make page 2 the last.
     */
    public void setLeftAndRightButton(){try{itemLeft.setImageResource(itemPage<=0?R.drawable.common_left0:R.drawable.common_left1); itemRight.setImageResource(itemPage>=(itemCount-1)/4?R.drawable.common_right0:R.drawable.common_right1);
        }catch(Exception e){}}
    public void setItemIcons(){try{
        _common gf=new _common(this); setLeftAndRightButton();
        item0.setImageResource(gf.getItemImg(option,itemPage*4,0)); item1.setImageResource(gf.getItemImg(option,itemPage*4+1,0));
        item2.setImageResource(gf.getItemImg(option,itemPage*4+2,0)); item3.setImageResource(gf.getItemImg(option,itemPage*4+3,0));
    }catch(Exception e){}}
    /**
     * Records the choice, shows the preview area for the option (a composed design for 0, an image
     * for 1 and 3, a graph for 2), redraws the background and moves the highlight; useRate decides
     * whether the current rate or a fixed value drives the preview.
     */
    public void selectItem(int i,boolean useRate){try{
        // For option 1 the chosen item is the background itself, so backNo follows the selection
        // before the background is redrawn below.
        selectedItemNo=i; if(option==1){backNo=selectedItemNo;}
        ImageView imageView=findViewById(R.id.ddayselectItemImg); ProgressBar progressBar=findViewById(R.id.ddayselectGraph);
        LinearLayout layout=findViewById(R.id.ddayselectGraphLayout); _common gf=new _common(this);
        if(option==0){itemLayout.setVisibility(View.VISIBLE); imageView.setVisibility(View.GONE); layout.setVisibility(View.GONE);}
        else if(option==1||option==3){itemLayout.setVisibility(View.GONE); imageView.setVisibility(View.VISIBLE); layout.setVisibility(View.GONE);}
        else if(option==2){itemLayout.setVisibility(View.GONE); imageView.setVisibility(View.GONE); layout.setVisibility(View.VISIBLE);}
        if(ddayID>=0){gf.setBackForDday(back,-1,backNo,useRate?rate:-64,getFilesDir()+"");}
        else{if(option==1||option==2){gf.setBackForDday(back,-1,backNo,useRate?rate:1000000,getFilesDir()+"");}}
        if(option==0){
            // Old preview views are cleared first so that the new ddaydesign_base layout does not
            // stack on the previous one.
            itemLayout.removeAllViews();
            ddaydesign_base ddl=new ddaydesign_base(this,ddayID,useRate&&ddayID>=0?rate:-64,selectedItemNo,mode,getFilesDir()+"",back);
            ddl.initLayout(null,itemLayout);
        }
        else if(option==2){gf.displayGraphOnView(progressBar,-1,i,useRate?rate:1000000,getFilesDir()+"");}
        else if(option==3){imageView.setImageResource(gf.getGameInfoImg(i));}
        // All four slots are reset before one is marked; if i is not on the current page, no slot
        // stays highlighted.
        item0.setBackgroundResource(R.drawable.common_tp); item1.setBackgroundResource(R.drawable.common_tp);
        item2.setBackgroundResource(R.drawable.common_tp); item3.setBackgroundResource(R.drawable.common_tp);
        if(i==itemPage*4){item0.setBackgroundResource(R.drawable.common_flatroundboxselected);}
        else if(i==itemPage*4+1){item1.setBackgroundResource(R.drawable.common_flatroundboxselected);}
        else if(i==itemPage*4+2){item2.setBackgroundResource(R.drawable.common_flatroundboxselected);}
        else if(i==itemPage*4+3){item3.setBackgroundResource(R.drawable.common_flatroundboxselected);}
    }catch(Exception e){}}
    public void editDday(View v){try{
        Intent intent=new Intent(this,ddaysettings.class); intent.putExtra("ddayID",ddayID); this.startActivity(intent); }catch(Exception e){}}
    public void prev(View v){try{if(itemPage>0){itemPage--; setItemIcons(); selectItem(itemPage*4,true);}}catch(Exception e){}}
    /**
     * Slots beyond the last item are ignored; with 10 items, the third and fourth slots on page 2
     * (items 10 and 11) do nothing.
     */
    public void selectItem0(View v){if(itemPage*4>=itemCount){return;}selectItem(itemPage*4,true);}
    public void selectItem1(View v){if(itemPage*4+1>=itemCount){return;} selectItem(itemPage*4+1,true);}
    public void selectItem2(View v){if(itemPage*4+2>=itemCount){return;} selectItem(itemPage*4+2,true);}
    public void selectItem3(View v){if(itemPage*4+3>=itemCount){return;} selectItem(itemPage*4+3,true);}
    public void next(View v){try{if(itemPage<(itemCount-1)/4){itemPage++; setItemIcons(); selectItem(itemPage*4,true);}}catch(Exception e){}}
    public void gameHowTo(View v){try{new _common(this).getGameInfo(selectedItemNo);}catch(Exception e){}}
    public void gamePlay(View v){try{
        Intent intent=new Intent(this,ddaysettings_gameplay.class); intent.putExtra("ddayID",ddayID); this.startActivity(intent);
    }catch(Exception e){}}
    /**
     * Writes the option and the item as two space-separated numbers, for example "1 5", to
     * temp.txt before closing.
     */
    public void apply(View v){try{
        new _common(this).writeToFile(getFilesDir()+"","temp.txt",option+" "+selectedItemNo);
        finish();
    }catch(Exception e){}}
}
