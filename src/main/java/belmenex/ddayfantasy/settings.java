/*
 * Lets the user pick one of six background skins and save the choice. onCreate paints the main
 * background, reads the saved number from skin.txt and highlights that tile. Each skinN handler
 * only changes the highlight and skinNo in memory; OK writes skinNo back to skin.txt and closes
 * the screen.
 */
package belmenex.ddayfantasy;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class settings extends AppCompatActivity {
    int skinNo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){actionBar.hide();}
        setContentView(R.layout.activity_settings);
        try{
            _common gf=new _common(this);
            gf.setBackMain(findViewById(R.id.settingsback),getFilesDir()+"");
            // If skin.txt cannot be parsed, the catch skips setSkin, so no tile is highlighted and
            // skinNo keeps its default 0, which OK would then save.
            skinNo=Integer.parseInt(gf.readFile(getFilesDir()+"","skin.txt")); setSkin(skinNo);

        }catch(Exception e){}
    }
    public void setSkin(int i){try{
        skinNo=i; View[] v=new View[8]; v[0]=findViewById(R.id.settingsSkin0); v[1]=findViewById(R.id.settingsSkin1);
        v[2]=findViewById(R.id.settingsSkin2); v[3]=findViewById(R.id.settingsSkin3); v[4]=findViewById(R.id.settingsSkin4);
        v[5]=findViewById(R.id.settingsSkin5);
        // Every tile is first reset to its plain drawable, so only the tile matching skinNo ends
        // up with its double-underscore highlighted drawable.
        v[0].setBackgroundResource(R.drawable.back_id0_); v[1].setBackgroundResource(R.drawable.back_id1_); v[2].setBackgroundResource(R.drawable.back_id2_);
        v[3].setBackgroundResource(R.drawable.back_id3_); v[4].setBackgroundResource(R.drawable.back_id4_); v[5].setBackgroundResource(R.drawable.back_id5_);
        if(skinNo==0){v[0].setBackgroundResource(R.drawable.back_id0__);}
        else if(skinNo==1){v[1].setBackgroundResource(R.drawable.back_id1__);}
        else if(skinNo==2){v[2].setBackgroundResource(R.drawable.back_id2__);}
        else if(skinNo==3){v[3].setBackgroundResource(R.drawable.back_id3__);}
        else if(skinNo==4){v[4].setBackgroundResource(R.drawable.back_id4__);}
        else if(skinNo==5){v[5].setBackgroundResource(R.drawable.back_id5__);}
    }catch(Exception e){}}
    public void skin0(View v){setSkin(0);}
    public void skin1(View v){setSkin(1);}
    public void skin2(View v){setSkin(2);}
    public void skin3(View v){setSkin(3);}
    public void skin4(View v){setSkin(4);}
    public void skin5(View v){setSkin(5);}
    public void OK(View v){try{
        new _common(this).writeToFile(getFilesDir()+"","skin.txt",skinNo+""); finish();
    }catch(Exception e){}}
}
