/*
 * Shows the gameplay view for one D-day: on each resume it paints the D-day background and builds
 * a ddaydesign_graph inside the GPV layout.
 */
package belmenex.ddayfantasy;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ddaysettings_gameplay extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){actionBar.hide();}
        setContentView(R.layout.activity_ddaysettings_gameplay);
    }
    public void onResume(){
        super.onResume();
        try{
            _common gf=new _common(this);
            // A missing "ddayID" extra gives -1, which is passed unchanged to both setBackForDday
            // and ddaydesign_graph.
            int ddayID=getIntent().getIntExtra("ddayID",-1);
            LinearLayout back=findViewById(R.id.ddaysettingsGameplayLayout);
            gf.setBackForDday(back,ddayID,0,-64,getFilesDir()+"");

            ddaydesign_graph ddl=new ddaydesign_graph(this,ddayID,getFilesDir()+"",back);
            ddl.initLayout(null,findViewById(R.id.ddaysettings_GPV_Layout));

        }catch(Exception e){}
    }
}
