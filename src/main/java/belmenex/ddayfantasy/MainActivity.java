/*
 * Acts as a launch screen that prepares the app's data files and starts two main-thread timers.
 * onCreate gives each file in the files directory a default body if it can't be opened, then
 * schedules handlerFunc through setHandler and goDday through setGoToMain. handlerFunc scans for
 * alarms at most once per calendar day, gated by the date kept in handler.txt, then stamps
 * handler_.txt with the current time and reschedules itself. goDday opens the ddaylist screen and
 * finishes this one.
 */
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
     * Writes text only when address can't be opened for reading, so an existing file keeps its
     * contents and the defaults below take effect on first run only. The write truncates, because
     * append is false. If creating or writing fails, a short toast shows errMessage followed by a
     * fixed suffix; every call here passes an empty errMessage.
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
            _common theCommon = new _common(this);

            file_crea(getFilesDir()+"/ddaylist.txt","","");
            file_crea(getFilesDir()+"/gamelist.txt","","");

            file_crea(getFilesDir()+"/dailyweekly.txt","0000 "+getString(R.string.common_mon)+"0000","");
            file_crea(getFilesDir()+"/dailyweeklychart.txt","- -","");
            file_crea(getFilesDir()+"/dailyweeklywork.txt","","");

            file_crea(getFilesDir()+"/isVIP.txt","0","");
            file_crea(getFilesDir()+"/skin.txt","0","");
            // handler.txt holds the date of the last alarm scan, in the form getNowDate returns;
            // handler_.txt holds the millisecond time of the last pass, with 0 meaning none yet.
            file_crea(getFilesDir()+"/handler.txt","20200101","");
            file_crea(getFilesDir()+"/handler_.txt","0","");
            file_crea(getFilesDir()+"/temp.txt","","");
            file_crea(getFilesDir()+"/temp_widget.txt","","");
            file_crea(getFilesDir()+"/temp_widgetID.txt","","");

            file_crea(getFilesDir()+"/appinfo.txt",theCommon.getNowDate(""+getFilesDir())+" "+0 + " "+0 ,"");

            theCommon.setBackMain(back,""+getFilesDir());

            long delay = 15000L;

            // A value that doesn't parse as a long throws into the empty catch below, so neither
            // timer is scheduled and goDday then runs only through goToDdayList.
            long lastCheck = Long.parseLong(theCommon.readFile(""+getFilesDir(),"handler_.txt"));

            // A new alarm loop starts only when the last stamp is more than 15 seconds old. With a
            // stamp of 1,000,000 and a time of 1,010,000, the test 1,010,000 > 1,015,000 is false,
            // so no loop starts. A first run with the default 0 always starts one.
            if((System.currentTimeMillis()>lastCheck+delay)){
                setHandler();
            }
            setGoToMain();
        }catch (Exception e){

        }

    }

    /**
     * Cancels whatever the previous handler still had pending before replacing it, so repeated
     * calls leave a single pending run of handlerFunc, 10 seconds out. Handler() binds to the
     * calling thread's looper, which is the main thread both from onCreate and from handlerFunc.
     */
    public void setHandler(){
        try {
            long delay = 10000L;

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
            long delay = 3000L;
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

    public void handlerFunc(){
        try{

            _common theCommon = new _common(this);

            // check is the date of the last scan. When it equals today the notification scan is
            // skipped, and only the stamp and reschedule below run.
            String check = theCommon.readFile(""+getFilesDir(),"handler.txt");
            String now = theCommon.getNowDate(""+getFilesDir());

            if (!(check.equals(now))) {

                // Today is recorded before scanning, so a later pass on the same day skips the
                // scan even if this one throws partway.
                theCommon.writeToFile(""+getFilesDir(),"handler.txt",now);

                String[] data = theCommon.readAllDdays(""+getFilesDir());

                for(int i=0;i<data.length;i++){
                    // Empty items (an empty list gives one) are skipped. A record needs at least 18
                    // tab-separated fields and a numeric first field. Otherwise the pass ends
                    // before handler_.txt is stamped and before setHandler reschedules.
                    if(data[i].equals("")) continue;
                    String[] specificData = data[i].split("\t");

                    int ddayID = Integer.parseInt(specificData[0]);
                    String start = specificData[2];
                    String repeat = specificData[5];
                    boolean include = specificData[4].equals("1");
                    boolean isLunar = specificData[16].equals("1");
                    boolean isAlarm = specificData[17].equals("1");

                    if(isAlarm){
                        // The search starts from yesterday, taken in the lunar calendar for lunar
                        // entries. The result is turned back into a solar date so it can be
                        // compared with today's solar date.
                        String dayBefore = ""+theCommon.nextDate(isLunar? theCommon.solarToLunar(now):now,-1,isLunar);
                        String next = theCommon.getNextDday(start,repeat,dayBefore,include,true,isLunar);
                        // An entry that doesn't repeat falls on its end date.
                        if(next.equals("once")) next = specificData[3];
                        if(isLunar) next = theCommon.lunarToSolar(next);

                        if(next.equals(now)){
                            Intent notificationIntent = new Intent(this, ddaylist.class);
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

            // Reached after every pass that doesn't throw, whether or not it scanned; onCreate
            // reads this stamp to decide whether to start another loop.
            theCommon.writeToFile(""+getFilesDir(),"handler_.txt",System.currentTimeMillis()+"");
            theCommon.readFile(""+getFilesDir(),"handler_.txt");

            // Rescheduling here repeats the pass every 10 seconds while the looper runs. An
            // exception anywhere above skips this line and ends the loop.
            setHandler();

        }catch (Exception e){

        }

    }

    /**
     * Both the 3-second timer and goToDdayList land here. Removing goToMain's callbacks stops the
     * timer from opening the list a second time after a tap.
     */
    public void goDday(){
        try{
            _common theCommon = new _common(this);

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
