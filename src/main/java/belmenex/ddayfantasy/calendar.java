/*
 * Shows a month calendar of the stored d-days and a dated list of them, in one of two modes chosen
 * by listView. onResume styles the screen from saved settings and sets the current date. It then
 * calls calView, which picks calendar mode and runs loadCal. loadCal reads every stored d-day and
 * turns each into tab-separated "date, id, label, colour" strings, recurring ones through
 * addDdayList. From these it builds a 42-cell grid for calweek_adap and a sorted list for
 * caldate_adap. The handlers share the state nowYear, nowMonth and nowDay; month buttons and grid
 * taps change it and call loadCal again.
 */
package belmenex.ddayfantasy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class calendar extends AppCompatActivity {
    /**
     * Shown month and selected day. nowDay holds either a day of the month or, after a grid tap, a
     * whole yyyymmdd value, so every reader takes nowDay % 100.
     */
    int nowYear;
    int nowMonth;
    int nowDay;

    LinearLayout back;
    LinearLayout calLayout;
    LinearLayout calDateListTop;
    ImageView topIcon0;
    ImageView topIcon1;
    ImageView topIcon2;
    ImageView left;
    ImageView right;
    TextView month;

    RecyclerView calDateList;
    calweek_adap calWeekAdapter;

    ListView calList;
    /**
     * True in list mode, where the grid is hidden and the list shows the whole month. False in
     * calendar mode, where the list shows only the selected day.
     */
    boolean listView;

    TextView share;

    /**
     * Weekday headers of the grid. dlTop0 takes colour index 0 and dlTop6 colour index 1;
     * calweek_adap uses the same indices for days whose getDOW is 1 and 7.
     */
    TextView dlTop0;
    TextView dlTop1;
    TextView dlTop2;
    TextView dlTop3;
    TextView dlTop4;
    TextView dlTop5;
    TextView dlTop6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.activity_calendar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views and styling are looked up again on every resume, so settings changed on another
        // screen show when the user comes back. The shown month is also reset to the current date
        // each time.
        try {
            //xml속성 읽기
            back = findViewById(R.id.calendarBack);
            calLayout = findViewById(R.id.calendarLayout);
            calDateListTop = findViewById(R.id.calendarDateListTop);
            topIcon0 = findViewById(R.id.calendarTop0);
            topIcon1 = findViewById(R.id.calendarTop1);
            topIcon2 = findViewById(R.id.calendarTop2);
            left = findViewById(R.id.calendarLeft);
            right = findViewById(R.id.calendarRight);
            month = findViewById(R.id.calendarMonth);
            calDateList = findViewById(R.id.calendarDateList);
            calList = findViewById(R.id.calendarList);
            share = findViewById(R.id.calendarShare);
            //속성변경----------------------------------------------------------------------------------------
            _common common = new _common(this);
            //배경변경--------------
            common.setBackMain(back, getFilesDir() + "");
            //----------------------
            int skinNo = common.getSkinNo(getFilesDir() + "");
            int sundayColor = common.getViewColor(getFilesDir() + "", 0);
            int saturdayColor = common.getViewColor(getFilesDir() + "", 1);
            dlTop0 = findViewById(R.id.calendarDateListTop0);
            dlTop1 = findViewById(R.id.calendarDateListTop1);
            dlTop2 = findViewById(R.id.calendarDateListTop2);
            dlTop3 = findViewById(R.id.calendarDateListTop3);
            dlTop4 = findViewById(R.id.calendarDateListTop4);
            dlTop5 = findViewById(R.id.calendarDateListTop5);
            dlTop6 = findViewById(R.id.calendarDateListTop6);
            // The month title takes the same colour as the first header column.
            month.setTextColor(sundayColor);
            dlTop0.setTextColor(sundayColor);
            common.setFontColor(dlTop1, getFilesDir()+ "");
            common.setFontColor(dlTop2, getFilesDir()+ "");
            common.setFontColor(dlTop3, getFilesDir()+ "");
            common.setFontColor(dlTop4, getFilesDir()+ "");
            common.setFontColor(dlTop5, getFilesDir()+ "");
            dlTop6.setTextColor(saturdayColor);
            common.setLayoutBack(calLayout, false, true, getFilesDir() + "");
            //----------------------------------------------------------------------------------------------
            //>>스킨번호별로 이전/다음 버튼 아이콘 구분
            if (skinNo == 0) {
                // Skins 0 to 5 each have their own arrow pair; any other skin number keeps the
                // icons set in the layout.
                left.setImageResource(R.drawable.common_left2);
                right.setImageResource(R.drawable.common_right2);
            } else if (skinNo == 1) {
                left.setImageResource(R.drawable.common_left21);
                right.setImageResource(R.drawable.common_right21);
            } else if (skinNo == 2) {
                left.setImageResource(R.drawable.common_left22);
                right.setImageResource(R.drawable.common_right22);
            } else if (skinNo == 3) {
                left.setImageResource(R.drawable.common_left23);
                right.setImageResource(R.drawable.common_right23);
            } else if (skinNo == 4) {
                left.setImageResource(R.drawable.common_left24);
                right.setImageResource(R.drawable.common_right24);
            } else if (skinNo == 5) {
                left.setImageResource(R.drawable.common_left25);
                right.setImageResource(R.drawable.common_right25);
            }

            //캘린더 최초실행
            int now = Integer.parseInt(common.getNowDate(getFilesDir() + ""));
            // getNowDate gives a yyyymmdd string. Dividing by 10000 keeps the year, % 10000 / 100
            // keeps the two month digits and % 100 keeps the day.
            nowYear = now / 10000;
            nowMonth = now % 10000 / 100;
            nowDay = now % 100;
            month.setText(nowYear + "." + nowMonth);
            // Opens in calendar mode, which also runs the first loadCal.
            calView(null);
        } catch (Exception e) {

        }
    }

    /**@brief  캘린더 화면에 디데이를 추가해주는 메소드
    *
    * @return 없음
    *
    * @param  list    데이터를 담고 있는 문자열 배열 (추후 정렬을 위해)
    * @param  today   기준일
    * @param  id   디데이 아이디
    * @param  ddayName    디데이 이름
    * @param  startDate  디데이 지정일
    * @param  endDate  디데이 종료일
    * @param  type 기준 주기 문자열
    * @param  useLastDay   기준주기 1달의 말일포함 사용여부 정보 (1이면 사용)
    * @param  useColor 색상 코드
    * @param  calFlag   기준일 양력, 음력 구분용 (1이면 음력)
    */
    public void addDdayList(ArrayList<String> list, int today, String id, String ddayName, String startDate, String endDate, String type, String useLastDay, String useColor, String calFlag) {
        // Adds at most one entry per call. It keeps the occurrence getNextDday finds from today
        // only if it lies between the start date and the end date. The entry's date is a solar
        // yyyymmdd, the shape loadCal splits and sorts.
        try {
            _common common = new _common(this);
            String s;
            // For a lunar d-day the reference day is first converted to lunar, so the search runs
            // on lunar dates; the result is converted back to solar below.
            if (calFlag.equals("1")) {
                s = common.getNextDday(startDate, type, Integer.parseInt(common.solarToLunar(today + "")) + "", useLastDay.equals("1"), true, true);
            } else {
                s = common.getNextDday(startDate, type, today + "", useLastDay.equals("1"), true, false);
            }
            // Whole-year count used by the 1y label, taken from the first four digits of both
            // dates. For example, an occurrence ten years after the start year gives 10.
            int y = Integer.parseInt(s.substring(0, 4)) - Integer.parseInt(startDate.substring(0, 4));
            String startDateSol = startDate;
            String sSol = s;
            // For lunar d-days the start, the occurrence and any set end date are converted to
            // solar. The range check and the stored date then match the solar dates of the grid
            // cells.
            if (calFlag.equals("1")) {
                startDateSol = common.lunarToSolar(startDate);
                sSol = common.lunarToSolar(s);
                if (!endDate.equals("0")) endDate = common.lunarToSolar(endDate);
            }
            // Both sides are compared as solar dates.
            if (Integer.parseInt(sSol) >= Integer.parseInt(startDateSol)) {
                // An end date of "0" means no end. Integer.parseInt(endDate) runs first, but "0"
                // parses to 0, and the right side of || still admits the entry.
                if (Integer.parseInt(sSol) <= Integer.parseInt(endDate) || endDate.equals("0")) {
                    if (type.equals("100d")) {
                        // Day-count label: dateDif from start to occurrence, plus one when
                        // useLastDay is "1". The two day-count modes therefore differ by one for
                        // the same occurrence.
                        list.add(sSol + "\t" + id + "\t" + ddayName + " " + (common.dateDif(startDateSol, sSol) + (useLastDay.equals("1") ? 1 : 0)) + (getString(R.string.common_day)) + "\t" + useColor);
                    } else {
                        if (type.equals("1y")) {
                            list.add(sSol + "\t" + id + "\t" + ddayName + " " + y + (getString(R.string.common_year0)) + "\t" + useColor);
                        } else {
                            if (type.equals("1Y")) {
                                list.add(sSol + "\t" + id + "\t" + ddayName + " " + (getString(R.string.common_year1)) + "\t" + useColor);
                            } else {
                                // 1R entries carry the name alone. A type other than 100d, 1y, 1Y
                                // or 1R adds nothing.
                                if (type.equals("1R")) {
                                    list.add(sSol + "\t" + id + "\t" + ddayName + "\t" + useColor);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            //>>예외처리
        }
    }

    public void loadCal() {
        try {
            // The grid starts on the cell before the 1st of the month, moved back getDOW(1st) - 1
            // days. For example, a 1st with getDOW 4 starts the grid three days earlier. prevDate
            // is the day before that first cell.
            _common common = new _common(this);

            //해당 월의 1일
            String s = nowYear + "" + (nowMonth < 10 ? "0" : "") + nowMonth + "01";
            //1일 위치
            int firstDays = common.getDOW(Integer.parseInt(s));
            //첫주의 시작일
            int firstDate = common.nextDate(s, -firstDays+1, false);
            //첫주 시작일의 전날
            int prevDate = common.nextDate(firstDate + "", -1, false);
            //월 표시
            month.setText(nowYear + "." + nowMonth);

            //화면에 표시할 디데이를 정렬하기 위한 배열 (시작일부터 마지막일까지)
            ArrayList<String> listDate = new ArrayList<String>();

            //디데이 읽기
            String[] ddays = common.readAllDdays(getFilesDir() + "");
            // Records are tab-separated, and fields 0 to 3, 5, 13, 14 and 16 are read. A non-empty
            // record with fewer than 17 fields throws, and the catch at the end skips the rest of
            // loadCal.
            for (int i = 0; i < ddays.length; i++) {
                if (ddays[i].equals("")) continue;

                String[] ld = ddays[i].split("\t");

                String id = ld[0]; //ID
                String ddayName = ld[1]; //이름
                String startDate = ld[2];    //지정일
                String endDate = ld[3];    //종료일
                String type = ld[5];  //기준주기
                String calCode = ld[13]; //일정포함 여부정보
                String useColor = ld[14]; //색상 정보
                String calFlag = ld[16]; //양력, 음력 구분용

                // calCode "00" shows the d-day nowhere. 01/11 and 02/12 add a day count (ending 1
                // counts the last day, ending 2 does not), and 10/11/12 add an anniversary. 4/45
                // mark the start date as a birthday and 5/45 the end date as a memorial day. One
                // record can add several entries.
                if (calCode.equals("00")) continue;

                //일단위
                if (calCode.equals("01") || calCode.equals("11")) {
                    // Recurring d-days are searched from prevDate, the day before the first grid
                    // cell, and each call adds at most one occurrence.
                    addDdayList(listDate, prevDate, id, ddayName, startDate, endDate, "100d", "1", useColor, calFlag);
                } else if (calCode.equals("02") || calCode.equals("12")) {
                    addDdayList(listDate, prevDate, id, ddayName, startDate, endDate, "100d", "0", useColor, calFlag);
                }
                //기념일
                if (calCode.equals("10") || calCode.equals("11") || calCode.equals("12")) {
                    String calType;
                    // Only 1Y and 1R pass through as the anniversary type; every other stored type
                    // is shown as a yearly count (1y).
                    if (type.equals("1Y") || type.equals("1R")) {
                        calType = type;
                    } else {
                        calType = "1y";
                    }
                    if (calCode.equals("10") || calCode.equals("11")) {
                        addDdayList(listDate, prevDate, id, ddayName, startDate, endDate, calType, "1", useColor, calFlag);
                    } else {
                        addDdayList(listDate, prevDate, id, ddayName, startDate, endDate, calType, "0", useColor, calFlag);
                    }
                }
                //생일
                if (calCode.equals("4") || calCode.equals("45")) {
                    // Marks the start date only, with no recurrence; a lunar entry's dates go on
                    // their solar days (the memorial day's end too, unless it is "0", no end).
                    listDate.add((calFlag.equals("1") ? common.lunarToSolar(startDate) : startDate) + "\t" + id + "\t" + ddayName + " " + (getString(R.string.calendar_01)) + "\t" + useColor);
                }
                //기일
                if (calCode.equals("5") || calCode.equals("45")) {
                    // An end date of "0" stays "0". The list loop below drops such entries, and no
                    // grid cell matches them.
                    listDate.add((calFlag.equals("1") && !endDate.equals("0") ? common.lunarToSolar(endDate) : endDate) + "\t" + id + "\t" + ddayName + " " + (getString(R.string.calendar_02)) + "\t" + useColor);
                }
            }

            // The grid and its weekday header are shown only in calendar mode.
            if (listView) {
                calDateListTop.setVisibility(View.GONE);
                calDateList.setVisibility(View.GONE);
            } else {
                calDateListTop.setVisibility(View.VISIBLE);
                calDateList.setVisibility(View.VISIBLE);
            }


            //리사이클러뷰 표시
            if (!listView) {
                //캘린더 날짜 목록
                ArrayList<calweek_content> calweekContentList = new ArrayList<calweek_content>();
                //첫주의 시작일부터 42일까지 가져오기
                for (int i = 0; i < 42; i++) {
                    // Cell i is firstDate plus i days. 42 cells are six full weeks, enough for any
                    // month: even a 31-day month whose 1st is in the last column ends by cell 37.
                    int nowDate = common.nextDate(firstDate + "", i, false);
                    //calweek_content 하나씩 생성
                    calweek_content cc = new calweek_content();
                    cc.setDate(nowDate);
                    cc.setFP(getFilesDir() + "");
                    cc.setYear(nowYear);
                    cc.setMonth(nowMonth);
                    // The parent reference lets a tapped cell change this activity's selected day
                    // and reload it.
                    cc.setParent(this);

                    //선택된 날짜 굵게 표시용
                    boolean isNow = false;
                    // Bold marks the selected day. nowDay % 100 gives the day whether nowDay holds
                    // a day (after resume or a month change) or a full yyyymmdd (after a tap).
                    if (nowDate == nowYear * 10000 + nowMonth * 100 + nowDay % 100) {
                        isNow = true;
                    }

                    //해당 날짜에 대해서 색상 데이터 설정(3개까지)
                    int cnt = 0; //추가된 이벤트 수
                    // Entries are matched on their date string while listDate is still unsorted.
                    // The first three matches set the dots in insertion order; later matches only
                    // raise cnt.
                    for (int j = 0; j < listDate.size(); j++) {
                        String[] item = listDate.get(j).split("\t");
                        if (item[0].equals(nowDate + "")) {
                            if (cnt == 0) {
                                cc.setEvent0Color("#" + item[3]);
                            } else if (cnt == 1) {
                                cc.setEvent1Color("#" + item[3]);
                            } else if (cnt == 2) {
                                cc.setEvent2Color("#" + item[3]);
                            }
                            cnt++;
                        }
                    }
                    //선택된 날짜 굵게 표시용
                    cc.setBold(isNow);
                    //평소처럼 추가
                    calweekContentList.add(cc);
                }
                // Seven columns turn the 42 cells into rows of one week each. A new adapter
                // replaces the previous one on every load.
                calDateList.setLayoutManager(new GridLayoutManager(this, 7));
                calWeekAdapter = new calweek_adap(this, calweekContentList);
                calDateList.setAdapter(calWeekAdapter);
            }

            //캘린더 리스트뷰
            ArrayList<caldate_content> caldateContentList = new ArrayList<caldate_content>();
            // The list adapter is attached while its list is still empty. Rows are appended below,
            // and notifyDataSetChanged at the end shows them.
            BaseAdapter caldateAdapter = new caldate_adap(this, caldateContentList);
            calList.setAdapter(caldateAdapter);

            //list정렬
            Collections.sort(listDate);
            // Sorting the strings orders entries by date, because each begins with an eight-digit
            // yyyymmdd. Entries on the same date then order by their id text.
            for (int i = 0; i < listDate.size(); i++) {
                //날짜, id, 디데이 이름, 색상 순서
                String[] item = listDate.get(i).split("\t");
                // A memorial day with no end date has "0" as its date and is dropped here.
                if (item[0].equals("0")) continue;

                String listYear = item[0].substring(0, 4);
                int listMonth = Integer.parseInt(item[0].substring(4, 6));
                int listDay = Integer.parseInt(item[0].substring(6, 8));

                if (listView) {
                    if (!listYear.equals(nowYear + "") || !(listMonth + "").equals(nowMonth + "")) {
                        continue;
                    }
                } else {
                    // Months and days are compared without leading zeros: listMonth is parsed to
                    // an int, and nowDay % 100 reduces a full yyyymmdd to its day.
                    if (!listYear.equals(nowYear + "") || !(listMonth + "").equals(nowMonth + "") || !(listDay + "").equals(nowDay % 100 + "")) {
                        continue;
                    }
                }
                caldate_content cdc = new caldate_content();
                cdc.setDate(item[0]);
                cdc.setTitle(item[2]);
                // item[3] is the stored colour without "#". Color.parseColor throws on a value it
                // cannot read, which ends this load.
                cdc.setColor(Color.parseColor("#" + item[3]));
                cdc.setFP(getFilesDir() + "");
                caldateContentList.add(cdc);
            }
            caldateAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            //>>예외처리
        }
    }

    public void calView(View v) {
        try {
            // Calendar mode: sets the flag and icons, then reloads. onResume also calls this, with
            // a null view.
            listView = false;
            topIcon0.setImageResource(R.drawable.ddaylist14);
            topIcon1.setImageResource(R.drawable.calendar00);

            loadCal();
        } catch (Exception e) {

        }
    }

    public void listView(View v) {
        try {
            // List mode: the same reload, with the grid hidden and the list covering the whole
            // month.
            listView = true;
            topIcon0.setImageResource(R.drawable.ddaylist04);
            topIcon1.setImageResource(R.drawable.calendar10);

            loadCal();
        } catch (Exception e) {
            //>>예외처리
        }
    }

    public void addDday(View v) {
        //디데이 추가화면 이동------------------------------------------------------------------
        try {
            Intent editDday = new Intent(this, ddaysettings.class);
            editDday.putExtra("ddayID", -1);
            startActivity(editDday);
        } catch (Exception e) {
            //>>예외처리
        }
        //-------------------------------------------------------------------------------------
    }

    public void prevMonth(View v) {
        try {
            // January 2000 is the first reachable month; going further back shows a toast and
            // changes nothing.
            if (nowYear == 2000 && nowMonth == 1) {
                Toast.makeText(this, getString(R.string.calendar_00), Toast.LENGTH_SHORT).show();
                return;
            }
            // Stepping back from month 1 wraps to December of the previous year.
            nowMonth--;
            if (nowMonth == 0) {
                nowMonth = 12;
                nowYear--;
            }
            // After a month change the 1st becomes the selected day, so in calendar mode the list
            // shows that day's entries.
            nowDay = 1;
            loadCal();
        } catch (Exception e) {

        }
    }

    public void nextMonth(View v) {
        try {
            // December 2039 is the last reachable month; going further shows the same toast and
            // changes nothing.
            if (nowYear == 2039 && nowMonth == 12) {
                Toast.makeText(this, getString(R.string.calendar_00), Toast.LENGTH_SHORT).show();
                return;
            }
            // Stepping past month 12 wraps to January of the next year.
            nowMonth++;
            if (nowMonth == 13) {
                nowMonth = 1;
                nowYear++;
            }
            nowDay = 1;
            loadCal();
        } catch (Exception e) {

        }
    }

    public void share(View v) {
        try {
            _common common = new _common(this);
            //**디데이 공유**
            String shareSubject = (getString(R.string.share_title));
            String shareText = (getString(R.string.share_content));
            // The shared text comes from fixed string resources, not from the shown d-days.
            common.share(shareSubject, shareText);
        } catch (Exception e) {

        }
    }

    public void daycalc(View v) {
        try {
            //일자 계산기 화면으로 이동
            Intent in = new Intent(this, daycalc.class);
            startActivity(in);
        } catch (Exception e) {

        }
    }
}
