/*
 * Shows one D-day chosen by the "ddayID" intent extra: its title, date and count, plus a design
 * view placed in the container. Ids below 100000000 are regular D-days read from storage. Higher
 * ids are the daily and weekly summaries, which always show the graph design and have no bottom
 * controls. viewOption (0 base, 1 graph, 2 and 3 game) survives onResume because it is set only in
 * onCreate. displayLayout rebuilds the container and bottom labels for it, and changeGraph and
 * changeMode move between the four values.
 */
package belmenex.ddayfantasy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

@SuppressWarnings("ConstantConditions")
public class ddaymain extends AppCompatActivity {

    int ddayID,viewOption;
    LinearLayout back,mainView,bottomLayout;
    TextView date,title,dday,bottom0,bottom1;
    View bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null)
            actionBar.hide();
        setContentView(R.layout.activity_ddaymain);
        // Set only here, so returning from the edit screen keeps the design the user last picked.
        viewOption=0;
    }

    @Override
    public void onResume(){
        super.onResume();
        try{
            back=findViewById(R.id.ddaymainBack);
            date=findViewById(R.id.ddaymainDate);
            title=findViewById(R.id.ddaymainTitle);
            dday=findViewById(R.id.ddaymainDday);
            mainView=findViewById(R.id.ddaymainItemLayout);
            bottom0=findViewById(R.id.ddaymain0);
            bottom1=findViewById(R.id.ddaymain1);
            bottomBar=findViewById(R.id.ddaymainBottomBar);
            bottomLayout=findViewById(R.id.ddaymainBottomLayout);
            _common common=new _common(this);
            // Without the extra the id is -1, which takes the regular-D-day path below.
            ddayID=getIntent().getIntExtra("ddayID",-1);
            title.setText(common.getDdayTitle(ddayID,""+this.getFilesDir(),null));
            String fp=""+this.getFilesDir();
            if(ddayID<100000000){
                String[] result=common.readDdayInfo(fp,ddayID);
                // The count display uses fields 0–5 of readDdayInfo: field 3 is parsed as an
                // integer, and fields 4 and 5 become flags when they equal "I" and "L".
                common.displayDdayInfo(dday,date,result[0],result[1],result[2],result[4].equals("I"),fp,false,Integer.parseInt(result[3]),result[5].equals("L"));
            }else{
                // Maps the summary id to a slot: 100000000 gives 1 and 100000001 gives 2.
                common.dailyWeeklyInfo(fp,ddayID-99999999,date,dday,null);
                bottomBar.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
            displayLayout(viewOption);
            common.setBackForDday(back,ddayID,0,-64,fp);
        }catch (Exception e){}
    }

    public void displayLayout(int viewOption){
        try{
            this.viewOption=viewOption;
            // The old design view is removed before a new one is added, so switching modes never
            // stacks layouts.
            mainView.removeAllViews();
            if(this.viewOption==0 && ddayID<100000000){
                _common common=new _common(this);
                // readDday is read twice to get field 6 and field 10, both parsed as integers; a
                // non-numeric value aborts the layout through the catch.
                int charNo=Integer.parseInt(common.readDday(this.getFilesDir()+"",ddayID)[6]),charMode=Integer.parseInt(common.readDday(this.getFilesDir()+"",ddayID)[10]);
                new ddaydesign_base(this,ddayID,common.getRate(ddayID,this.getFilesDir()+"",false),charNo,charMode,this.getFilesDir()+"",back).initLayout(null,mainView);
            }
            else if(this.viewOption==1 || ddayID>=100000000){
                new ddaydesign_graph(this,ddayID,this.getFilesDir()+"",back).initLayout(null,mainView);
            }else if(this.viewOption==2 || this.viewOption==3){
                new ddaydesign_game(this,ddayID,this.getFilesDir()+"",back).initLayout(null,mainView);
            }
            if(this.viewOption==0){
                bottom0.setText(getString(R.string.l_activity_ddaymain_graphOn));
            }else if(this.viewOption==1){
                bottom0.setText(getString(R.string.l_activity_ddaymain_graphOff));
            }else{
                bottom0.setText("");
            }
            // Values 0 and 1 offer switching to game mode, and 2 and 3 offer switching back to
            // normal; the graph label stays blank in game modes.
            if(this.viewOption<2){
                bottom1.setText(getString(R.string.l_activity_ddaymain_game));
            }else{
                bottom1.setText(getString(R.string.l_activity_ddaymain_normal));
            }
        }catch (Exception e){}
    }

    public void editDday(View v){
        try{
            if(ddayID<100000000){
                Intent intent=new Intent(this,ddaysettings.class);
                intent.putExtra("ddayID",ddayID);
                startActivity(intent);
            }else{
                new _common(this).weeklyDdaySettings(ddayID==100000000,this.getFilesDir()+"",null,null,date,dday,null,this);
            }
        }catch (Exception e){}
    }

    public void changeGraph(View v){
        try{
            if(viewOption==0){
                displayLayout(1);
            }else if(viewOption==1){
                displayLayout(0);
            }
        }catch (Exception e){}
    }

    /**
     * Pairs 0 with 2 and 1 with 3, so leaving game mode brings back whether the graph was on.
     */
    public void changeMode(View v){
        try{
            if(viewOption==0){
                displayLayout(2);
            }else if(viewOption==1){
                displayLayout(3);
            }else if(viewOption==2){
                displayLayout(0);
            }else if(viewOption==3){
                displayLayout(1);
            }
        }catch (Exception e){}
    }
}
