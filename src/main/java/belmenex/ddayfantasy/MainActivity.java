package belmenex.ddayfantasy;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    /**
     * Writes the default text only when the file cannot be opened for reading, so existing data is
     * never overwritten. Any read failure, not just a missing file, triggers the rewrite.
     */
    public void file_crea(String address, String text, String errMessage) {
        try {
            BufferedReader buf = new BufferedReader(new FileReader(address));
            buf.close();
        } catch (Exception e) {
            File tempFile = new File(address);
            try {
                tempFile.createNewFile();
                BufferedWriter bfw = new BufferedWriter(new FileWriter(address, false));
                bfw.write(text);
                bfw.close();
            } catch (IOException e2) {
                Toast.makeText(this, errMessage + "Failed to create the file.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    Handler handler;
    Handler goToMain;
    LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) actionBar.hide();
        setContentView(R.layout.activity_main);
        try{
            String temppath;
            temppath = getFilesDir()+"/ddaylist.txt";
            String temppath2;
            temppath2 = getFilesDir()+"/gamelist.txt";
            String temppath3;
            temppath3 = getFilesDir()+"/dailyweekly.txt";
            String temppath4;
            temppath4 = getFilesDir()+"/dailyweeklychart.txt";
            String temppath5;
            temppath5 = getFilesDir()+"/dailyweeklywork.txt";
            String temppath6;
            temppath6 = getFilesDir()+"/isVIP.txt";
            String temppath7;
            temppath7 = getFilesDir()+"/skin.txt";
            String temppath8;
            temppath8 = getFilesDir()+"/handler.txt";
            final String temppath9;
            temppath9 = getFilesDir()+"/handler_.txt";
            String temppath10;
            temppath10 = getFilesDir()+"/temp.txt";
            String temppath11;
            temppath11 = getFilesDir()+"/temp_widget.txt";
            String temppath12;
            temppath12 = getFilesDir()+"/temp_widgetID.txt";
            String temppath13;
            temppath13 = getFilesDir()+"/appinfo.txt";

            _common theCommon;
            theCommon = new _common(this);

            // Seed each data file on first launch. Later launches leave them untouched.
            file_crea(temppath,"","");
            file_crea(temppath2,"","");

            file_crea(temppath3,"0000 "+getString(R.string.common_mon)+"0000","");
            file_crea(temppath4,"- -","");
            file_crea(temppath5,"","");

            file_crea(temppath6,"0","");
            file_crea(temppath7,"0","");
            // This seed never equals today, so the first handlerFunc run performs the alarm check.
            file_crea(temppath8,"20200101","");
            // Seeded with 0 so the Long.parseLong below succeeds and the first launch always
            // starts the checker.
            file_crea(temppath9,"0","");
            file_crea(temppath10,"","");
            file_crea(temppath11,"","");
            file_crea(temppath12,"","");

            file_crea(temppath13,theCommon.getNowDate(""+getFilesDir())+" "+0 + " "+0 ,"");

            theCommon.setBackMain(back,""+getFilesDir());

            long delay;
            delay = 15000L;

            long temptime;

            // Epoch milliseconds of the last check. If it is less than 15 seconds old, no new
            // check chain is started.
            temptime = Long.parseLong(theCommon.readFile(""+getFilesDir(),"handler_.txt"));

            if((System.currentTimeMillis()>temptime+delay)){
                setHandler();
            }
            // Anything thrown above lands in the empty catch and skips this too, so the screen
            // stays until the button is tapped.
            setGoToMain();
        }catch (Exception e){

        }

    }

    /**
     * Runs handlerFunc after 10 seconds. Clearing queued callbacks first keeps at most one check
     * pending on this handler.
     */
    public void setHandler(){
        try {
            long delay;
            delay = 10000L;

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            handler = new Handler();

            handler.postDelayed(new Runnable() {
                public void run() {
                    handlerFunc();
                }

            }, delay);
        }catch (Exception e){

        }

    }

    public void setGoToMain(){
        try{
            long delay;
            delay = 3000L;
            if (goToMain != null) {
                goToMain.removeCallbacksAndMessages(null);
            }
            goToMain = new Handler();

            goToMain.postDelayed(new Runnable() {
                public void run() {
                    goDday();
                }

            }, delay);
        }catch (Exception e){

        }

    }

    /**
     * Checks alarms at most once per date, then stamps the time and reschedules itself every 10
     * seconds.
     */
    public void handlerFunc(){
        try{

            _common theCommon;
            theCommon = new _common(this);

            String check;
            String now;

            check = theCommon.readFile(""+getFilesDir(),"handler.txt");
            now = theCommon.getNowDate(""+getFilesDir());

            if (!(check.equals(now))) {

                // Written before the loop, so a failure partway through still marks the date done
                // and it is not retried.
                theCommon.writeToFile(""+getFilesDir(),"handler.txt",now);

                String[] data;
                data = theCommon.readAllDdays(""+getFilesDir());

                for(int i=0;i<data.length;i++){
                    String[] specificData;
                    // Empty items (an empty list gives one) are skipped. A record needs at least 18
                    // tab-separated fields and a numeric first field. Otherwise the pass ends
                    // before handler_.txt is stamped and before setHandler reschedules.
                    if(data[i].equals("")) continue;
                    specificData = data[i].split("\t");

                    int ddayID;
                    ddayID = Integer.parseInt(specificData[0]);
                    String tempdate;
                    tempdate = specificData[2];
                    String tempdateFormat;
                    tempdateFormat = specificData[5];
                    boolean isRepeat;
                    isRepeat = specificData[4].equals("1");
                    boolean isLunar;
                    isLunar = specificData[16].equals("1");
                    boolean isAlarm;
                    isAlarm = specificData[17].equals("1");

                    if(isAlarm){
                        String dayBefore;
                        // Counts from yesterday in the record's own calendar. A lunar result is
                        // converted back to solar so it compares with today.
                        dayBefore = ""+theCommon.nextDate(isLunar? theCommon.solarToLunar(now):now,-1,isLunar);
                        String check2;
                        check2 = theCommon.getNextDday(tempdate,tempdateFormat,dayBefore,isRepeat,true,isLunar);
                        // An entry that doesn't repeat falls on its end date.
                        if(check2.equals("once")) check2 = specificData[3];
                        if(isLunar) check2 = theCommon.lunarToSolar(check2);

                        if(check2.equals(now)){
                            Intent notificationIntent = new Intent(this, ddaylist.class);
                            // Tapping the notification replaces any existing task with a fresh
                            // ddaylist.
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            PendingIntent pendingIntent =
                                    PendingIntent.getActivity(this, 0, notificationIntent, 0);

                            NotificationCompat.Builder builder =
                                    new NotificationCompat.Builder(this)
                                            .setSmallIcon(R.mipmap.ic_launcher)
                                            .setContentTitle(getString(R.string.alarm_title0)+" "+theCommon.getDdayTitle(ddayID,""+getFilesDir(),null)+getString(R.string.alarm_title1))
                                            .setContentText(getString(R.string.alarm_content0)+" "+theCommon.getDdayTitle(ddayID,""+getFilesDir(),null)+getString(R.string.alarm_content1))
                                            .setContentIntent(pendingIntent)
                                            .setAutoCancel(true);
                            NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                            // One notification per entry (its id), so several due the same day
                            // all stay visible.
                            notificationManager.notify(ddayID, builder.build());
                        }
                    }
                }
            }

            theCommon.writeToFile(""+getFilesDir(),"handler_.txt",System.currentTimeMillis()+"");
            theCommon.readFile(""+getFilesDir(),"handler_.txt");

            setHandler();

        }catch (Exception e){

        }

    }

    /**
     * Resets temp_widgetID.txt to -1 before opening ddaylist. Clearing goToMain stops a button tap
     * and the 3-second timer from both launching it.
     */
    public void goDday(){
        try{
            _common theCommon;
            theCommon = new _common(this);

            theCommon.writeToFile(""+getFilesDir(),"temp_widgetID.txt","-1");
            startActivity(new Intent(this, ddaylist.class));
            if (goToMain != null) {
                goToMain.removeCallbacksAndMessages(null);
            }
            finish();
        }catch (Exception e){

        }

    }

    public void goToDdayList(View v){
        goDday();
    }
}
