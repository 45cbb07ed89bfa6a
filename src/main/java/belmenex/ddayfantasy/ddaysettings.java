/*
 * Edits one d-day record on a single screen. onCreate reads the record for the "ddayID" extra, or
 * fills placeholder labels when the id is negative, and shows each stored code as a localized
 * label in a value view. From then on the text of those views is the working state: the watchers
 * set in onResume rebuild the date, count and title preview when a value changes, and setItem and
 * OK turn the labels back into stored codes through getRepeatString, getMode, getDisplayOnList and
 * dateStringToDate. The four item choices live in int fields; setItem opens ddayselect, and the
 * next onResume takes the choice from temp.txt. OK checks the fields, writes the record into
 * ddaylist.txt and its game line into gamelist.txt, then finishes.
 */
package belmenex.ddayfantasy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Every handler catches all exceptions and returns, so a parse failure or a missing view stops
 * that handler partway and leaves the screen showing whatever was set before the failure.
 */
public class ddaysettings extends AppCompatActivity {
    /**
     * Shared helper for file access, date display, dialogs and item images; init creates it once,
     * and every other method assumes it is already set.
     */
    _common commonHelper;

    LinearLayout back;

    TextView date;
    TextView title;
    TextView dday;

    /**
     * Each numbered pair is a label and its value view; the value text is what the converters read
     * back, so it must hold a label they recognize or a placeholder they reject.
     */
    TextView _00title;
    TextView _00val;
    TextView _01title;
    TextView _01val;
    TextView _02title;
    TextView _02val;
    TextView _03title;
    TextView _03val;
    TextView _08title;
    TextView _08val;
    TextView _09title;
    TextView _09val;
    TextView _10title;
    TextView _10val;
    TextView _11title;
    TextView _11val;
    TextView _12title;
    /**
     * Only a View, because the value here is its background colour; OK reads that colour back by
     * casting the background to a ColorDrawable.
     */
    View _12val;

    /**
     * Help labels, recoloured together in onResume.
     */
    TextView _00help;
    TextView _01help;
    TextView _02help;
    TextView _03help;

    /**
     * Title and image views for the four item rows, bound to the 04x–07x ids, which lie between
     * the 03 and 08 value rows.
     */
    TextView charTitle;
    TextView backTitle;
    TextView graphTitle;
    TextView gameTitle;
    ImageView charImg;
    ImageView backImg;
    ImageView graphImg;
    ImageView gameImg;

    TextView OK;

    /**
     * Record id from the "ddayID" extra, -1 when absent; OK gives a negative id a fresh number
     * just before saving.
     */
    int ddayID;
    /**
     * The four item numbers follow the position codes 0 (character), 1 (background), 2 (graph) and
     * 3 (game) that setItem, temp.txt and getItemImg's first argument use.
     */
    int charID;
    int backID;
    int graphID;
    int gameID;

    /**
     * Binds every view field and creates the helper. onCreate and onResume both call it, and both
     * need it first, because commonHelper is null until it runs.
     */
    public void init() {
        try {
            back = findViewById(R.id.ddaysettingsBack);

            date = findViewById(R.id.ddaysettingsDate);
            title = findViewById(R.id.ddaysettingsTitle);
            dday = findViewById(R.id.ddaysettingsDday);

            _00title = findViewById(R.id.ddaysettings000);
            _00val = findViewById(R.id.ddaysettings001);
            _00help = findViewById(R.id.ddaysettings00help);
            _01title = findViewById(R.id.ddaysettings010);
            _01val = findViewById(R.id.ddaysettings011);
            _01help = findViewById(R.id.ddaysettings01help);
            _02title = findViewById(R.id.ddaysettings020);
            _02val = findViewById(R.id.ddaysettings021);
            _02help = findViewById(R.id.ddaysettings02help);
            _03title = findViewById(R.id.ddaysettings030);
            _03val = findViewById(R.id.ddaysettings031);
            _03help = findViewById(R.id.ddaysettings03help);
            charTitle = findViewById(R.id.ddaysettings040);
            backTitle = findViewById(R.id.ddaysettings050);
            graphTitle = findViewById(R.id.ddaysettings060);
            gameTitle = findViewById(R.id.ddaysettings070);
            charImg = findViewById(R.id.ddaysettings041);
            backImg = findViewById(R.id.ddaysettings051);
            graphImg = findViewById(R.id.ddaysettings061);
            gameImg = findViewById(R.id.ddaysettings071);
            _08title = findViewById(R.id.ddaysettings080);
            _08val = findViewById(R.id.ddaysettings081);
            _09title = findViewById(R.id.ddaysettings090);
            _09val = findViewById(R.id.ddaysettings091);
            _10title = findViewById(R.id.ddaysettings100);
            _10val = findViewById(R.id.ddaysettings101);
            _11title = findViewById(R.id.ddaysettings110);
            _11val = findViewById(R.id.ddaysettings111);
            _12title = findViewById(R.id.ddaysettings120);
            _12val = findViewById(R.id.ddaysettings121);

            OK = findViewById(R.id.ddaysettingsOK);

            // The null check keeps the helper from onCreate when onResume calls init again.
            if(commonHelper == null)
                commonHelper = new _common(this);
        } catch (Exception e) {}
    }

    /**
     * Loads the record into the view texts. The stored fields are read by position from readDday's
     * array: 1 title, 2 start, 3 end, 4 include flag, 5 repeat code, 6–9 item ids, 10 character
     * mode, 11 display code, 12 display-on index, 13 calendar code, 14 colour hex, 16 lunar flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar, so the hide is
        // guarded.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        // The layout has to be set before init, because findViewById searches this layout.
        setContentView(R.layout.activity_ddaysettings);

        try {
            init();

            Intent intent = getIntent();
            // The default -1 sends control to the placeholder branch below.
            ddayID = intent.getIntExtra("ddayID", -1);

            String dPref = getFilesDir() + "";
            // Read before the id is checked; only the branch for an id of zero or more uses the
            // result.
            String[] prop = commonHelper.readDday(dPref, ddayID);

            if(ddayID >= 0) {
                commonHelper.setBackForDday(back, ddayID, 0, -64, getFilesDir() + "");
                title.setText(commonHelper.getDdayTitle(ddayID, getFilesDir() + "", null));

                String start = prop[2];
                String end = prop[3];
                String repeatParam = prop[5];
                // Boolean fields are stored as the strings "1" and "0".
                boolean include = prop[4].equals("1");
                boolean lunar = prop[16].equals("1");

                // Fills the dday and date views from the stored strings; the last two arguments
                // are the display-on index from field 12 and the lunar flag.
                commonHelper.displayDdayInfo(dday, date, start, end, repeatParam, include, dPref, false, Integer.parseInt(prop[12]), lunar);

                _00val.setText(prop[1]);

                int startInt = Integer.parseInt(start);
                // Dates are yyyymmdd integers. For "20240315", startDay is 15 and the month is
                // 20240315 % 10000 / 100 = 3. For "20240265", the day part 65 gives startDay 15, a
                // leap flag, and month 2 + 1 = 3.
                int startDay = startInt % 50;
                int endInt = Integer.parseInt(end);
                int endDay = endInt % 50;

                // A day part of 50 or more marks a leap month, stored one month low.
                boolean startLeap = startInt % 100 >= 50;
                boolean endLeap = endInt % 100 >= 50;
                String lunar1 = "";
                if (lunar)
                    lunar1 = " " + (startLeap ? getString(R.string.common_lunarLeap) : getString(R.string.common_lunar));
                String lunar2 = "";
                if (lunar)
                    lunar2 = " " + (endLeap ? getString(R.string.common_lunarLeap) : getString(R.string.common_lunar));

                // Builds "yyyy.MM.dd (weekday)" plus an optional lunar label, which is the exact
                // shape dateStringToDate parses, so the two must change together. The weekday
                // comes from the solar date, converted first when the record is lunar.
                _01val.setText(start.substring(0, 4) + "." + String.format("%02d", startInt % 10000 / 100 + (startLeap ? 1 : 0)) + "." + ((startDay < 10) ? "0" : "") + startDay + " (" + commonHelper.getDOWString(Integer.parseInt(lunar ? commonHelper.lunarToSolar(start) : start), false) + ")" + lunar1);
                // A stored end of "0" means no end date and is shown with the datedialog02 label,
                // which dateStringToDate and OK turn back into "0".
                if(end.equals("0"))
                    _02val.setText(getString(R.string.datedialog02));
                else
                    _02val.setText(end.substring(0, 4) + "." + String.format("%02d", endInt % 10000 / 100 + (endLeap ? 1 : 0)) + "." + ((endDay < 10) ? "0" : "") + endDay + " (" + commonHelper.getDOWString(Integer.parseInt(lunar ? commonHelper.lunarToSolar(end) : end), false) + ")" + lunar2);

                // Maps the stored repeat code to its label; getRepeatString is the exact reverse,
                // so a new code needs an entry in both. An unknown code leaves the layout's text
                // in place.
                if (repeatParam.equals("0"))
                    _03val.setText(getString(R.string.ddayinfo_03_00));
                else if (repeatParam.equals("1y"))
                    _03val.setText(getString(R.string.ddayinfo_03_01));
                else if (repeatParam.equals("1Y"))
                    _03val.setText(getString(R.string.ddayinfo_03_02));
                else if (repeatParam.equals("1R"))
                    _03val.setText(getString(R.string.ddayinfo_03_03));
                else if (repeatParam.equals("30d"))
                    _03val.setText(getString(R.string.ddayinfo_03_04));
                else if (repeatParam.equals("100d"))
                    _03val.setText(getString(R.string.ddayinfo_03_05));
                else if (repeatParam.equals("500d"))
                    _03val.setText(getString(R.string.ddayinfo_03_06));
                else if (repeatParam.equals("1000d"))
                    _03val.setText(getString(R.string.ddayinfo_03_07));
                else if (repeatParam.equals("1m"))
                    _03val.setText(getString(R.string.ddayinfo_03_08));
                else if (repeatParam.equals("3m"))
                    _03val.setText(getString(R.string.ddayinfo_03_09));
                else if (repeatParam.equals("6m"))
                    _03val.setText(getString(R.string.ddayinfo_03_10));

                // Kept in fields, because onResume draws the item images from them and setItem
                // passes them to ddayselect.
                charID = Integer.parseInt(prop[6]);
                backID = Integer.parseInt(prop[7]);
                graphID = Integer.parseInt(prop[8]);
                gameID = Integer.parseInt(prop[9]);

                // Field 10 indexes this array directly, so a value outside 0–5 throws, and the
                // catch then skips every field after it. getMode turns a label back into the same
                // index.
                String[] modeStr = {getString(R.string.ddayinfo_08_00), getString(R.string.ddayinfo_08_01), getString(R.string.ddayinfo_08_02), getString(R.string.ddayinfo_08_03), getString(R.string.ddayinfo_08_04), getString(R.string.ddayinfo_08_05)};
                _08val.setText(modeStr[Integer.parseInt(prop[10])]);

                // Three-character display code; OK writes the same codes back from these labels.
                if (prop[11].equals("000"))
                    _09val.setText(getString(R.string.ddayinfo_09_00));
                else if (prop[11].equals("001"))
                    _09val.setText(getString(R.string.ddayinfo_09_01));
                else if (prop[11].equals("010"))
                    _09val.setText(getString(R.string.ddayinfo_09_02));
                else if (prop[11].equals("011"))
                    _09val.setText(getString(R.string.ddayinfo_09_03));
                else if (prop[11].equals("100"))
                    _09val.setText(getString(R.string.ddayinfo_09_04));
                else if (prop[11].equals("101"))
                    _09val.setText(getString(R.string.ddayinfo_09_05));
                else if (prop[11].equals("110"))
                    _09val.setText(getString(R.string.ddayinfo_09_06));
                else if (prop[11].equals("111"))
                    _09val.setText(getString(R.string.ddayinfo_09_07));

                // Field 12 is an index in the same order getDisplayOnList returns. Labels 10_02
                // and 10_03 are the two that every include check treats as include.
                String[] displayStr = {getString(R.string.ddayinfo_10_00), getString(R.string.ddayinfo_10_01), getString(R.string.ddayinfo_10_02), getString(R.string.ddayinfo_10_03), getString(R.string.ddayinfo_10_04), getString(R.string.ddayinfo_10_once)};
                _10val.setText(displayStr[Integer.parseInt(prop[12])]);

                // Calendar code to label; OK maps the labels back to these exact codes, including
                // the one- and two-character ones.
                if (prop[13].equals("00"))
                    _11val.setText(getString(R.string.ddayinfo_11_00));
                else if (prop[13].equals("01"))
                    _11val.setText(getString(R.string.ddayinfo_11_01));
                else if (prop[13].equals("02"))
                    _11val.setText(getString(R.string.ddayinfo_11_02));
                else if (prop[13].equals("10"))
                    _11val.setText(getString(R.string.ddayinfo_11_03));
                else if (prop[13].equals("11"))
                    _11val.setText(getString(R.string.ddayinfo_11_04));
                else if (prop[13].equals("12"))
                    _11val.setText(getString(R.string.ddayinfo_11_05));
                else if (prop[13].equals("4"))
                    _11val.setText(getString(R.string.ddayinfo_11_06));
                else if (prop[13].equals("5"))
                    _11val.setText(getString(R.string.ddayinfo_11_07));
                else if (prop[13].equals("45"))
                    _11val.setText(getString(R.string.ddayinfo_11_08));

                // Stored without the '#', for example "FF0000"; OK writes it back in the same
                // six-digit form.
                _12val.setBackgroundColor(Color.parseColor("#" + prop[14]));
            } else {
                // New record: the preview shows "-" and every value gets a placeholder label,
                // which setItem and OK reject until the user picks a real value.
                date.setText("-");
                title.setText("-");
                dday.setText("-");

                _00val.setText(getString(R.string.ddayinfo_00_default));
                _01val.setText(getString(R.string.ddayinfo_01_default));
                _02val.setText(getString(R.string.ddayinfo_02_default));
                _03val.setText(getString(R.string.ddayinfo_03_default));
                // Item numbers start at 0, and the images are drawn for item 0 in mode 0.
                gameID = 0;
                graphID = 0;
                backID = 0;
                charID = 0;
                charImg.setImageResource(commonHelper.getItemImg(0, 0, 0));
                backImg.setImageResource(commonHelper.getItemImg(1, 0, 0));
                graphImg.setImageResource(commonHelper.getItemImg(2, 0, 0));
                gameImg.setImageResource(commonHelper.getItemImg(3, 0, 0));
                _08val.setText(getString(R.string.ddayinfo_08_00));
                _09val.setText(getString(R.string.ddayinfo_09_default));
                _10val.setText(getString(R.string.ddayinfo_10_default));
                _11val.setText(getString(R.string.ddayinfo_11_default));
                // A new record starts with red as its calendar colour.
                _12val.setBackgroundColor(Color.parseColor("#FF0000"));
            }
        } catch (Exception e) {}
    }

    /**
     * Rebuilds the title preview from the current view texts. It gives getDdayTitle an override
     * array of title, repeat code, start yyyymmdd, include flag and lunar flag in place of the
     * stored record. While the repeat label is still a placeholder, getRepeatString returns null
     * and the title stays as it is.
     */
    public void updateTitle() {
        try {
            String t = _00val.getText().toString();
            String repeat = getRepeatString(_03val.getText().toString());
            String start = _01val.getText().toString();
            String startS = dateStringToDate(start);
            String displayOn = _10val.getText().toString();
            // Include is "1" only for display-on labels 10_02 and 10_03; the field watcher,
            // setItem and OK use the same rule.
            String include = (displayOn.equals(getString(R.string.ddayinfo_10_02)) || displayOn.equals(getString(R.string.ddayinfo_10_03))) ? "1" : "0";
            String lunar = "0";
            // Lunar is found by searching the whole start text, because the label comes after the
            // weekday.
            if (start.contains(getString(R.string.common_lunar)) || start.contains(getString(R.string.common_lunarLeap)))
                lunar = "1";
            if (repeat != null)
                title.setText(commonHelper.getDdayTitle(ddayID, getFilesDir() + "", new String[] {t, repeat, startS, include, lunar}));
        } catch (Exception e) {}
    }

    /**
     * Runs after onCreate and again on each return, for example from ddayselect. It colours the
     * help labels, applies any pending item choice, redraws the item images and background, then
     * attaches the watchers and popup menus.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            init();
            String filesPath = getFilesDir() + "";

            //컬러 적용
            int helpColor = commonHelper.getViewColor(filesPath, 0);
            // All four help labels get the one colour read from the files folder.
            _00help.setTextColor(helpColor);
            _01help.setTextColor(helpColor);
            _02help.setTextColor(helpColor);
            _03help.setTextColor(helpColor);

            Intent intent = getIntent();
            ddayID = intent.getIntExtra("ddayID", -1);

            try {
                // temp.txt must hold "pos itemNo" separated by a space; for example "2 5" sets
                // graphID to 5. An empty or malformed file throws here and goes to the catch.
                String[] choice = commonHelper.readFile(filesPath, "temp.txt").split(" ");
                int pos = Integer.parseInt(choice[0]);
                int itemNo = Integer.parseInt(choice[1]);

                if(pos == 0)
                    charID = itemNo;
                else if(pos == 1)
                    backID = itemNo;
                else if(pos == 2)
                    graphID = itemNo;
                else if(pos == 3)
                    gameID = itemNo;

                // Emptying the file makes the next resume fail the parse, so a choice is applied
                // only once.
                commonHelper.writeToFile(filesPath, "temp.txt", "");
            } catch (Exception e) {
                // Taken whenever no choice is pending, the first resume included.
                commonHelper.setBackMain(back, filesPath);
            }

            // The character image follows the mode label now shown, not the stored field; the
            // other three images are drawn with mode -1.
            int mode = getMode(_08val.getText().toString());

            charImg.setImageResource(commonHelper.getItemImg(0, charID, mode));
            backImg.setImageResource(commonHelper.getItemImg(1, backID, -1));
            graphImg.setImageResource(commonHelper.getItemImg(2, graphID, -1));
            gameImg.setImageResource(commonHelper.getItemImg(3, gameID, -1));

            // An existing record passes getRate for its id as the fourth argument; a new record
            // passes the same constant onCreate uses.
            commonHelper.setBackForDday(back, -1, backID, (ddayID >= 0) ? commonHelper.getRate(ddayID, filesPath, false) : -64, getFilesDir() + "");

            // A title edit only refreshes the title preview; it does not need the date preview.
            _00val.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    updateTitle();
                }
            });

            // One watcher serves start, end, repeat and display-on. It turns the current labels
            // into stored form and redraws the date and count preview, then the title.
            TextWatcher fieldWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        String start = _01val.getText().toString();
                        String startS = dateStringToDate(start);
                        // The no-end label becomes "0", matching the stored form.
                        String end = _02val.getText().toString().equals(getString(R.string.datedialog02)) ? "0" : dateStringToDate(_02val.getText().toString());
                        String repeat = getRepeatString(_03val.getText().toString());
                        String displayOn = _10val.getText().toString();
                        boolean include = (displayOn.equals(getString(R.string.ddayinfo_10_02)) || displayOn.equals(getString(R.string.ddayinfo_10_03)));
                        boolean lunar = false;
                        // While start is still a placeholder, startS is null and lunar stays
                        // false.
                        if (startS != null)
                            lunar = (start.contains(getString(R.string.common_lunar)) || start.contains(getString(R.string.common_lunarLeap)));
                        int displayNo = getDisplayOnList(_10val.getText().toString());

                        String dp = getFilesDir() + "";

                        commonHelper.displayDdayInfo(dday, date, startS, end, repeat, include, dp, false, displayNo, lunar);

                        // Picking repeat label 03_00 forces display-on to 10_once. The setText
                        // fires this watcher again through _10val, but there the Editable is
                        // _10val's and the reference check fails, so it does not loop.
                        if(editable == _03val.getText() && editable.toString().equals(getString(R.string.ddayinfo_03_00)))
                            _10val.setText(getString(R.string.ddayinfo_10_once));

                        updateTitle();
                    } catch (Exception e) {}
                }
            };

            _01val.addTextChangedListener(fieldWatcher);
            _02val.addTextChangedListener(fieldWatcher);
            _03val.addTextChangedListener(fieldWatcher);
            _10val.addTextChangedListener(fieldWatcher);

            // A mode change only redraws the character image, with the item number it already has.
            _08val.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int mode = getMode(_08val.getText().toString());

                        charImg.setImageResource(commonHelper.getItemImg(0, charID, mode));
                    } catch (Exception e) {}
                }
            });

            // Each coded field gets its own menu resource, with its value view passed as both
            // anchor and target.
            commonHelper.setSimplePopup(_03val, R.menu.ddayinfo_03, _03val);
            commonHelper.setSimplePopup(_08val, R.menu.ddayinfo_08, _08val);
            commonHelper.setSimplePopup(_09val, R.menu.ddayinfo_09, _09val);
            commonHelper.setSimplePopup(_10val, R.menu.ddayinfo_10, _10val);
            commonHelper.setSimplePopup(_11val, R.menu.ddayinfo_11, _11val);
        } catch (Exception e) {}
    }

    /**
     * Opens the text editor for the title value, with the placeholder title label as the first
     * argument; any change to _00val then runs the title watcher.
     */
    public void setTitle(View v) {
        try {
            commonHelper.editText(getString(R.string.ddayinfo_00_default), _00val, getFilesDir() + "");
        } catch (Exception e) {}
    }

    /**
     * The flag is true for the start date; setEnd passes false for the same call on the end view.
     */
    public void setStart(View v) {
        try {
            commonHelper.ddaySettingsSetDate(_01val, getFilesDir() + "", true);
        } catch (Exception e) {}
    }

    public void setEnd(View v) {
        try {
            commonHelper.ddaySettingsSetDate(_02val, getFilesDir() + "", false);
        } catch (Exception e) {}
    }

    /**
     * Opens ddayselect for item position pos, but only after the start, end and repeat checks that
     * OK also applies. It passes the id, position, background id, mode and current item number.
     * For an unsaved record it also passes the preview title, date text and a period from a
     * temporary dday_content, because nothing is stored yet.
     */
    public void setItem(int pos) {
        try {
            String start = _01val.getText().toString();
            String end = _02val.getText().toString();
            String repeat = _03val.getText().toString();

            boolean lunar1 = (start.contains(getString(R.string.common_lunar)) || start.contains(getString(R.string.common_lunarLeap)));
            boolean lunar2 = (end.contains(getString(R.string.common_lunar)) || end.contains(getString(R.string.common_lunarLeap)));

            boolean defaultStart = start.equals(getString(R.string.ddayinfo_01_default));
            boolean defaultEnd = end.equals(getString(R.string.ddayinfo_02_default));
            boolean defaultRpt = repeat.equals(getString(R.string.ddayinfo_03_default));


            if (defaultStart || defaultEnd || defaultRpt) {
                Toast.makeText(this, getString(R.string.ddayinfo_msg_06), Toast.LENGTH_SHORT).show();
                return;
            }

            if (end.equals(getString(R.string.datedialog02)) && repeat.equals(getString(R.string.ddayinfo_03_00))) {
                Toast.makeText(this, getString(R.string.ddayinfo_msg_02), Toast.LENGTH_SHORT).show();
                return;
            }

            // The lunar flags of start and end only have to match when an end date exists.
            if (lunar1 != lunar2 && !end.equals(getString(R.string.datedialog02))) {
                Toast.makeText(this, getString(R.string.ddayinfo_msg_03), Toast.LENGTH_SHORT).show();
                return;
            }

            // Compares yyyymmdd numbers, so 20240401 after 20240315 passes and an equal date
            // fails. For the no-end label the left side parses as 0, and the second test clears
            // the condition.
            if (Integer.parseInt(dateStringToDate(end)) <= Integer.parseInt(dateStringToDate(start)) && !end.equals(getString(R.string.datedialog02))) {
                Toast.makeText(this, getString(R.string.ddayinfo_msg_04), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(ddaysettings.this, ddayselect.class);

            intent.putExtra("ddayID", ddayID);

            intent.putExtra("option", pos);
            intent.putExtra("backNo", backID);
            intent.putExtra("mode", getMode(_08val.getText().toString()));

            // A pos outside 0–3 sends no itemNo extra.
            if (pos == 0) {
                intent.putExtra("itemNo", charID);
            } else if (pos == 1) {
                intent.putExtra("itemNo", backID);
            } else if (pos == 2) {
                intent.putExtra("itemNo", graphID);
            } else if (pos == 3) {
                intent.putExtra("itemNo", gameID);
            }

            // Only an unsaved record needs the preview info; a stored one can be read by its id.
            if (ddayID < 0) {
                String displayOn = _10val.getText().toString();

                dday_content dContent = new dday_content();
                dContent.setStart(dateStringToDate(start));
                dContent.setRepeat(getRepeatString(repeat));
                dContent.setEnd(dateStringToDate(end));
                dContent.setInclude(displayOn.equals(getString(R.string.ddayinfo_10_02)) || displayOn.equals(getString(R.string.ddayinfo_10_03)));
                dContent.setLunar(lunar1);
                dContent.setWidget(-1);
                dContent.setParent(null);

                // Title, date text and period, joined by tabs.
                String title_date_info = title.getText().toString() + "\t" +
                        date.getText().toString() + "\t" +
                        commonHelper.ddayContentPeriod(dContent, getFilesDir() + "");
                intent.putExtra("info", title_date_info);
            }

            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * The four item handlers map to positions 0–3 in the order the item fields use.
     */
    public void setCharacter(View v) {
        setItem(0);
    }

    public void setBack(View v) {
        setItem(1);
    }

    public void setGraph(View v) {
        setItem(2);
    }

    public void setGame(View v) {
        setItem(3);
    }

    /**
     * The colour picker works on _12val's background, which OK reads back as the saved colour.
     */
    public void setDisplayCalColor(View v) {
        try {
            commonHelper.colorPicker(_12val, getFilesDir() + "");
        } catch (Exception e) {}
    }

    /**
     * Turns a displayed date back into its stored integer string. "2024.03.15 ..." becomes
     * "20240315", and with the leap label 50 is subtracted, giving "20240265". The no-end-date
     * label becomes "0". Returns null if a number does not parse.
     */
    public String dateStringToDate(String str) {
        // Only the no-end label is checked by an exact match; any other unparsable text ends in
        // the catch.
        try {
            if(str.equals(getString(R.string.datedialog02)))
                return "0";

            // split takes a regular expression, so "[.]" is needed to match a literal dot; only
            // the first space-separated token is split.
            String year = str.split(" ")[0].split("[.]")[0];
            String month = str.split(" ")[0].split("[.]")[1];
            String day = str.split(" ")[0].split("[.]")[2];
            // The lunar label, when there is one, is the last token, after the weekday.
            String[] tokens = str.split(" ");
            // Without a lunar label the last token is the weekday part, which matches neither
            // label, so no adjustment is made.
            String lunar = tokens[tokens.length - 1];

            int yearI = Integer.parseInt(year);
            int monthI = Integer.parseInt(month);
            int dayI = Integer.parseInt(day);

            // Only the leap label takes off 50; the plain lunar label returns the value unchanged.
            if (lunar.equals(getString(R.string.common_lunarLeap)))
                return (yearI * 10000 + monthI * 100 + dayI - 50) + "";
            else
                return (yearI * 10000 + monthI * 100 + dayI) + "";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns a repeat label into its stored code, the reverse of onCreate's mapping. It returns
     * null for the placeholder or any unknown text, and updateTitle treats null as "not set".
     */
    public String getRepeatString(String s) {
        try {
            if (s.equals(getString(R.string.ddayinfo_03_00)))
                return "0";
            else if (s.equals(getString(R.string.ddayinfo_03_01)))
                return "1y";
            else if (s.equals(getString(R.string.ddayinfo_03_02)))
                return "1Y";
            else if (s.equals(getString(R.string.ddayinfo_03_03)))
                return "1R";
            else if (s.equals(getString(R.string.ddayinfo_03_04)))
                return "30d";
            else if (s.equals(getString(R.string.ddayinfo_03_05)))
                return "100d";
            else if (s.equals(getString(R.string.ddayinfo_03_06)))
                return "500d";
            else if (s.equals(getString(R.string.ddayinfo_03_07)))
                return "1000d";
            else if (s.equals(getString(R.string.ddayinfo_03_08)))
                return "1m";
            else if (s.equals(getString(R.string.ddayinfo_03_09)))
                return "3m";
            else if (s.equals(getString(R.string.ddayinfo_03_10)))
                return "6m";
        } catch (Exception e) {}

        return null;
    }

    /**
     * Turns a display-on label into its index 0–5, in the order of onCreate's displayStr. It
     * returns -1 for any other text, the placeholder included.
     */
    public int getDisplayOnList(String s) {
        try {
            if (s.equals(getString(R.string.ddayinfo_10_00)))
                return 0;
            else if (s.equals(getString(R.string.ddayinfo_10_01)))
                return 1;
            else if (s.equals(getString(R.string.ddayinfo_10_02)))
                return 2;
            else if (s.equals(getString(R.string.ddayinfo_10_03)))
                return 3;
            else if (s.equals(getString(R.string.ddayinfo_10_04)))
                return 4;
            else if (s.equals(getString(R.string.ddayinfo_10_once)))
                return 5;
        } catch (Exception e) {}

        return -1;
    }

    /**
     * Turns a mode label into its index in onCreate's modeStr. It returns -1 for the placeholder,
     * which still reaches getItemImg and the ddayselect extra.
     */
    public int getMode(String s) {
        try {
            if (s.equals(getString(R.string.ddayinfo_08_00)))
                return 0;
            else if (s.equals(getString(R.string.ddayinfo_08_01)))
                return 1;
            else if (s.equals(getString(R.string.ddayinfo_08_02)))
                return 2;
            else if (s.equals(getString(R.string.ddayinfo_08_03)))
                return 3;
            else if (s.equals(getString(R.string.ddayinfo_08_04)))
                return 4;
            else if (s.equals(getString(R.string.ddayinfo_08_05)))
                return 5;
        } catch (Exception e) {}

        return -1;
    }

    /**
     * Validates every field, assigns a new id if needed and rewrites ddaylist.txt and gamelist.txt
     * with this record last, then closes the screen.
     */
    public void OK(View v) {
        // The checks run in order: placeholders, duplicate title, no end with no repeat, lunar
        // mismatch, end not after start. The first one that fails shows its message and returns
        // before any write.
        try {
            String dPref = getFilesDir() + "";

            String t = _00val.getText().toString();
            String start = _01val.getText().toString();
            String end = _02val.getText().toString();
            String repeat = _03val.getText().toString();
            String charModeText = _08val.getText().toString();
            String dispParam = _09val.getText().toString();
            String displayOn = _10val.getText().toString();
            String cal = _11val.getText().toString();

            int include = (displayOn.equals(getString(R.string.ddayinfo_10_02)) || displayOn.equals(getString(R.string.ddayinfo_10_03))) ? 1 : 0;
            int whichLunar1 = (start.contains(getString(R.string.common_lunar)) || start.contains(getString(R.string.common_lunarLeap))) ? 1 : 0;
            int whichLunar2 = (end.contains(getString(R.string.common_lunar)) || end.contains(getString(R.string.common_lunarLeap))) ? 1 : 0;

            boolean defaultStart = start.equals(getString(R.string.ddayinfo_01_default));
            boolean defaultEnd = end.equals(getString(R.string.ddayinfo_02_default));
            boolean defaultRpt = repeat.equals(getString(R.string.ddayinfo_03_default));
            boolean defaultMode = charModeText.equals(getString(R.string.ddayinfo_08_default));
            boolean defaultDispParam = dispParam.equals(getString(R.string.ddayinfo_09_default));
            boolean defaultDisp = displayOn.equals(getString(R.string.ddayinfo_10_default));
            boolean defaultCal = cal.equals(getString(R.string.ddayinfo_11_default));

            // All seven choice fields must differ from their placeholders; the title is not
            // checked against a placeholder here.
            if (defaultStart || defaultEnd || defaultRpt || defaultMode || defaultDispParam || defaultDisp || defaultCal) {
                Toast.makeText(this, getString(R.string.ddayinfo_msg_05), Toast.LENGTH_LONG).show();
                return;
            }

            // Each record is tab-separated, with the id in field 0 and the title in field 1; empty
            // entries are skipped.
            String[] dr = commonHelper.readAllDdays(dPref);
            String userDDayList = commonHelper.readFile(dPref, "ddaylist.txt");

            boolean exist = false;
            for (int i = 0; i < dr.length; i++) {
                if (!dr[i].equals("") && dr[i].split("\t")[0].equals(ddayID + "")) {
                    exist = true;
                    break;
                }
            }

            if (exist) {
                // Records are separated by "\t\t". Only when the id already exists is the list
                // rebuilt without that record, so the rewrite replaces it rather than adding a
                // second copy.
                String[] parts = userDDayList.split("\t\t");
                userDDayList = "";

                for (int i = 0; i < parts.length; i++)
                    if (!parts[i].split("\t")[0].equals(ddayID + ""))
                        userDDayList += parts[i] + "\t\t";
            }

            // The duplicate-title check runs only when the id is not yet stored, so an edited
            // record may keep its own title.
            for (int i = 0; i < dr.length; i++) {
                if (!dr[i].equals("") && dr[i].split("\t")[1].equals(t) && !exist) {
                    Toast.makeText(this, getString(R.string.ddayinfo_msg_01), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (end.equals(getString(R.string.datedialog02)) && repeat.equals(getString(R.string.ddayinfo_03_00))) {
                Toast.makeText(this, getString(R.string.ddayinfo_msg_02), Toast.LENGTH_SHORT).show();
                return;
            }

            if (whichLunar1 != whichLunar2 && !end.equals(getString(R.string.datedialog02))) {
                Toast.makeText(this, getString(R.string.ddayinfo_msg_03), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!end.equals(getString(R.string.datedialog02)) && Integer.parseInt(dateStringToDate(end)) <= Integer.parseInt(dateStringToDate(start))) {
                Toast.makeText(this, getString(R.string.ddayinfo_msg_04), Toast.LENGTH_SHORT).show();
                return;
            }

            if (ddayID == -1) {
                //완전 새로 생성
                int max = 0;
                // The new id becomes one more than the largest stored id. For ids 0, 3, 1, max
                // goes 0→1→4 and stays 4; an empty list gives 0.
                for (int i = 0; i < dr.length; i++) {
                    if (!dr[i].equals("")) {
                        int idx = Integer.parseInt(dr[i].split("\t")[0]);
                        if (max <= idx)
                            max = idx + 1;
                    }
                }
                ddayID = max;
            }

            String start_s = dateStringToDate(start);
            String end_s = (end.equals(getString(R.string.datedialog02))) ? "0" : dateStringToDate(end);
            String repeat_s = getRepeatString(repeat);
            String charMode = getMode(charModeText) + "";

            // Field order matches what onCreate reads: 0 id, 1 title, 2 start, 3 end, 4 include, 5
            // repeat, 6–9 items, 10 mode, then the display code.
            String info = ddayID + "\t" + t + "\t" + start_s + "\t" + end_s + "\t" + include + "\t" + repeat_s + "\t" +
                    charID + "\t" + backID + "\t" + graphID + "\t" + gameID + "\t" + charMode + "\t";

            if (dispParam.equals(getString(R.string.ddayinfo_09_00)))
                info += "000\t";
            else if (dispParam.equals(getString(R.string.ddayinfo_09_01)))
                info += "001\t";
            else if (dispParam.equals(getString(R.string.ddayinfo_09_02)))
                info += "010\t";
            else if (dispParam.equals(getString(R.string.ddayinfo_09_03)))
                info += "011\t";
            else if (dispParam.equals(getString(R.string.ddayinfo_09_04)))
                info += "100\t";
            else if (dispParam.equals(getString(R.string.ddayinfo_09_05)))
                info += "101\t";
            else if (dispParam.equals(getString(R.string.ddayinfo_09_06)))
                info += "110\t";
            else if (dispParam.equals(getString(R.string.ddayinfo_09_07)))
                info += "111\t";

            // Display-on is stored as its index, for example "5" for label 10_once.
            info += getDisplayOnList(displayOn) + "\t";

            if (cal.equals(getString(R.string.ddayinfo_11_00)))
                info += "00\t";
            else if (cal.equals(getString(R.string.ddayinfo_11_01)))
                info += "01\t";
            else if (cal.equals(getString(R.string.ddayinfo_11_02)))
                info += "02\t";
            else if (cal.equals(getString(R.string.ddayinfo_11_03)))
                info += "10\t";
            else if (cal.equals(getString(R.string.ddayinfo_11_04)))
                info += "11\t";
            else if (cal.equals(getString(R.string.ddayinfo_11_05)))
                info += "12\t";
            else if (cal.equals(getString(R.string.ddayinfo_11_06)))
                info += "4\t";
            else if (cal.equals(getString(R.string.ddayinfo_11_07)))
                info += "5\t";
            else if (cal.equals(getString(R.string.ddayinfo_11_08)))
                info += "45\t";

            // The mask drops the alpha byte: a background of 0xFFFF0000 becomes "FF0000". The cast
            // fails if the background is not a ColorDrawable.
            String color = String.format("%06X", (0xFFFFFF & (((ColorDrawable) _12val.getBackground()).getColor())));
            info += color + "\t";

            // Remaining fields: saved field 15, lunar flag, saved field 17 (defaults for a new entry)
            String tail;

            try {
                // For a stored record, fields 15 and 17 are kept as they were and only the lunar
                // flag is replaced. If the read or the indexing fails, as when no record exists
                // for the id, both default to "0".
                String[] ddayProp = commonHelper.readDday("" + getFilesDir(), ddayID);
                tail = ddayProp[15] + "\t" + whichLunar1 + "\t" + ddayProp[17];
            } catch (Exception e) {
                tail = "0\t" + whichLunar1 + "\t0";
            }

            info += tail + "\t\t";
            // The whole file is rewritten as all other records plus this one, and gamelist.txt
            // likewise with this id's game (detail 0, a placeholder). finish() runs only after the
            // writes, so any earlier exception leaves the screen open and the files unchanged.
            commonHelper.writeToFile(dPref, "ddaylist.txt", userDDayList + info);
            String games = "";
            for (String g : commonHelper.readFile(dPref, "gamelist.txt").split("\t\t"))
                if (!g.equals("") && !g.split("\t")[0].equals(ddayID + ""))
                    games += g + "\t\t";
            // Keeps one gamelist.txt line per id: id, game item and a detail of 0. Older lines for
            // other ids are copied unchanged.
            commonHelper.writeToFile(dPref, "gamelist.txt", games + ddayID + "\t" + gameID + "\t0\t\t");
            finish();

        } catch (Exception e) {}
    }

    /**
     * Help dialog for the value fields: title, message and OK button text, with no callback.
     */
    public void valHelp(View v) {
        try {
            commonHelper.showDialog(getString(R.string.ddayinfo_help_00), getString(R.string.ddayinfo_help_01), getString(R.string.common_OK), null);
        } catch (Exception e) {}
    }

    /**
     * Same dialog form, showing the title help strings.
     */
    public void titleHelp(View v) {
        try {
            commonHelper.showDialog(getString(R.string.ddayinfo_help_02), getString(R.string.ddayinfo_help_03), getString(R.string.common_OK), null);
        } catch (Exception e) {}
    }
}
