/*
 * Computes date arithmetic from a base date typed as year.month.day: a date some number of days
 * after it, a date some number of days before it, and the day count between it and a target date.
 * onCreate styles every field from the saved skin number and registers a text watcher on each
 * input. It then fills the base field with the current date, which fires the base watcher and
 * fills all three results. getInitialDate parses the base field into a yyyymmdd integer or -1.
 * displayVal1 to displayVal3 each read one input and write one result view, and shareVal1 to
 * shareVal3 send a result with its inputs through the shared helper.
 */
package belmenex.ddayfantasy;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class daycalc extends AppCompatActivity {
	/**
	 * The base date field and the three inputs: a day count forward, a day count back, and a
	 * target date.
	 */
	EditText edit0, edit1, edit2, edit3;
	/**
	 * Weekday label for the base date and the three result views; they are fields because the
	 * watchers and share methods read or clear them after onCreate returns.
	 */
	TextView edit0dow, val1, val2, val3;

	/**
	 * Shared helper built in onCreate; every later method uses it for skins, date math or sharing,
	 * so none of them may run before onCreate sets it.
	 */
	_common common;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		setContentView(R.layout.activity_daycalc);

		// Any exception here, including a missing view or a malformed current date, is swallowed
		// and leaves the screen only partly set up.
		try {
			common = new _common(daycalc.this);

			LinearLayout daycalcBack = findViewById(R.id.daycalcBack);
			edit0 = findViewById(R.id.daycalc_edit0);
			edit0dow = findViewById(R.id.daycalc_edit0dow);
			edit1 = findViewById(R.id.daycalc_edit1);
			edit2 = findViewById(R.id.daycalc_edit2);
			edit3 = findViewById(R.id.daycalc_edit3);
			TextView info0 = findViewById(R.id.daycalc_info0);
			TextView info1 = findViewById(R.id.daycalc_info1);
			TextView info20 = findViewById(R.id.daycalc_info2_0);
			TextView info21 = findViewById(R.id.daycalc_info2_1);
			TextView info3 = findViewById(R.id.daycalc_info3);
			val1 = findViewById(R.id.daycalc_val1);
			val2 = findViewById(R.id.daycalc_val2);
			val3 = findViewById(R.id.daycalc_val3);
			ImageView share1 = findViewById(R.id.daycalc_share1);
			ImageView share2 = findViewById(R.id.daycalc_share2);
			ImageView share3 = findViewById(R.id.daycalc_share3);

			common.setBackMain(daycalcBack, getFilesDir() + "");

			EditText[] edit = new EditText[] { edit0, edit1, edit2, edit3 };
			int skinNumber = common.getSkinNo(getFilesDir() + "");
			LinearLayout daycalcLayout = findViewById(R.id.daycalcLayout);
			common.setLayoutBack(daycalcLayout, false, true, getFilesDir() + "");

			// Skin numbers 0 to 5 pick a matching rounded background; any other value keeps the
			// layout's default background but still gets the text colour.
			for (int i = 0; i < 4; i++) {
				if (skinNumber == 0) {
					edit[i].setBackgroundResource(R.drawable.common_flatround_0);
				}
				else if (skinNumber == 1) {
					edit[i].setBackgroundResource(R.drawable.common_flatround_1);
				}
				else if (skinNumber == 2) {
					edit[i].setBackgroundResource(R.drawable.common_flatround_2);
				}
				else if (skinNumber == 3) {
					edit[i].setBackgroundResource(R.drawable.common_flatround_3);
				}
				else if (skinNumber == 4) {
					edit[i].setBackgroundResource(R.drawable.common_flatround_4);
				}
				else if (skinNumber == 5) {
					edit[i].setBackgroundResource(R.drawable.common_flatround_5);
				}
				edit[i].setTextColor(common.getViewColor(getFilesDir() + "", 1));
			}

			edit0dow.setTextColor(common.getViewColor(getFilesDir() + "", 0));

			info0.setTextColor(common.getViewColor(getFilesDir() + "", 0));
			info1.setTextColor(common.getViewColor(getFilesDir() + "", 0));
			info20.setTextColor(common.getViewColor(getFilesDir() + "", 0));
			info21.setTextColor(common.getViewColor(getFilesDir() + "", 0));
			info3.setTextColor(common.getViewColor(getFilesDir() + "", 0));
			common.setFontColor(val1, getFilesDir() + "");
			common.setFontColor(val2, getFilesDir() + "");
			common.setFontColor(val3, getFilesDir() + "");

			ImageView[] share = new ImageView[] { share1, share2, share3 };

			// Same skin mapping for the three share icons; other skin numbers leave the layout's
			// image.
			for (int i = 0; i < 3; i++) {
				if (skinNumber == 0) {
					share[i].setImageResource(R.drawable.share0);
				}
				else if (skinNumber == 1) {
					share[i].setImageResource(R.drawable.share1);
				}
				else if (skinNumber == 2) {
					share[i].setImageResource(R.drawable.share2);
				}
				else if (skinNumber == 3) {
					share[i].setImageResource(R.drawable.share3);
				}
				else if (skinNumber == 4) {
					share[i].setImageResource(R.drawable.share4);
				}
				else if (skinNumber == 5) {
					share[i].setImageResource(R.drawable.share5);
				}
			}

			edit0.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// A base date change invalidates every result, so all three are recomputed, or
					// all cleared along with the weekday when the base no longer parses.
					try {
						int initialDate = getInitialDate();
						if (initialDate >= 0) {
							String dow = common.getDOWString(initialDate, false);
							edit0dow.setText("(" + dow + ")");
							displayVal1(initialDate);
							displayVal2(initialDate);
							displayVal3(initialDate);
						}
						else {
							edit0dow.setText("");
							val1.setText("");
							val2.setText("");
							val3.setText("");
						}
					}
					catch (Exception e) {}
				}
			});
			edit1.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Only the forward result depends on this input, and it still needs a valid
					// base date.
					try {
						int initialDate = getInitialDate();
						if (initialDate >= 0) {
							displayVal1(initialDate);
						}
						else {
							val1.setText("");
						}
					}
					catch (Exception e) {}
				}
			});
			edit2.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						int initialDate = getInitialDate();
						if (initialDate >= 0) {
							displayVal2(initialDate);
						}
						else {
							val2.setText("");
						}
					}
					catch (Exception e) {}
				}
			});
			edit3.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						int initialDate = getInitialDate();
						if (initialDate >= 0) {
							displayVal3(initialDate);
						}
						else {
							val3.setText("");
						}
					}
					catch (Exception e) {}
				}
			});

			// Expects at least eight characters in yyyymmdd order and shows them as yyyy.mm.dd.
			// This must come after the watchers are added, since this setText is what first fires
			// the base watcher and fills the results.
			String nowDate = common.getNowDate(getFilesDir() + "");
			edit0.setText(nowDate.substring(0, 4) + "." + nowDate.substring(4, 6) + "." + nowDate.substring(6, 8));
		}
		catch (Exception e) {}
	}

	/**
	 * Returns the base date as y*10000 + m*100 + d, or -1 when the text is not three dot-separated
	 * integers or a part is out of range. For example year 2010, month 7, day 9 gives 20100709.
	 * The day is only checked against 1 to 31, whatever the month.
	 */
	public int getInitialDate() {
		int initialDate = -1;
		try {
			// The dot is written as a character class because split takes a regex.
			String[] dSplit = edit0.getText().toString().split("[.]");
			if (dSplit.length == 3) {
				boolean isInt = true;
				int y = 0, m = 0, d = 0;
				try {
					y = Integer.parseInt(dSplit[0]);
					m = Integer.parseInt(dSplit[1]);
					d = Integer.parseInt(dSplit[2]);
				}
				catch (Exception e) {
					isInt = false;
				}

				if (isInt && y >= 1900 && y <= 2100 && m >= 1 && m <= 12 && d >= 1 && d <= 31) {
					initialDate = Integer.parseInt(dSplit[0]) * 10000 + Integer.parseInt(dSplit[1]) * 100 + Integer.parseInt(dSplit[2]);
				}
			}
		}
		catch (Exception e) {}

		return initialDate;
	}

	public void displayVal1(int initialDate) {
		try {
			// A non-numeric or empty count throws and lands in the catch, which clears the result.
			int days = Integer.parseInt(edit1.getText().toString());
			// The count is passed less one, so an entry of 1 asks nextDate for an offset of 0 from
			// the base.
			int date = common.nextDate(initialDate+"", days-1, false);

			TextView tv = findViewById(R.id.daycalc_val1);

			// Counts beyond 365000 in either direction blank the result; nextDate has already run
			// by then.
			if (Math.abs(days) > 365000) {
				tv.setText("");
			}
			else {
				// Splits the yyyymmdd integer without zero padding, so 20100709 is shown as
				// 2010.7.9 followed by the weekday in parentheses.
				tv.setText(date / 10000 + "." + date % 10000 / 100 + "." + date % 100 + " (" + common.getDOWString(date, false) + ")");
			}
		}
		catch (Exception e) {
			try {
				TextView tv = findViewById(R.id.daycalc_val1);
				tv.setText("");
			}
			catch (Exception ex) {}
		}
	}

	public void displayVal2(int initialDate) {
		try {
			int days = Integer.parseInt(edit2.getText().toString());
			// The count is negated so nextDate moves backwards; unlike the forward case there is
			// no minus-one adjustment.
			int date = common.nextDate(initialDate+"", days * -1, false);

			TextView tv = findViewById(R.id.daycalc_val2);

			if (Math.abs(days) > 365000) {
				tv.setText("");
			}
			else {
				tv.setText(date / 10000 + "." + date % 10000 / 100 + "." + date % 100 + " (" + common.getDOWString(date, false) + ")");
			}
		}
		catch (Exception e) {
			try {
				TextView tv = findViewById(R.id.daycalc_val2);
				tv.setText("");
			}
			catch (Exception ex) {}
		}
	}

	public void displayVal3(int initialDate) {
		try {
			// Dots are stripped and the digits read as yyyymmdd, so the target must be
			// zero-padded: 2010.07.09 becomes 20100709, while 2010.7.9 becomes 201079, fails the
			// range check and clears the result.
			String txt = edit3.getText().toString().replaceAll("[.]", "");
			int targetDate = Integer.parseInt(txt);
			String dif;
			if (targetDate >= 19000101 && targetDate <= 21001231) {}
			else {
				val3.setText("");
				return;
			}

			// A later target shows dateDif plus one with a suffix string. An earlier one shows D-
			// and the plain dateDif, with the arguments swapped so the earlier date comes first.
			// An equal one shows the today string.
			if (targetDate > initialDate) {
				dif = common.dateDif(initialDate + "", targetDate + "") + 1 +
						getString(R.string.daycalc_04);
				val3.setText(dif);
			}
			else if (targetDate < initialDate) {
				dif = common.dateDif(targetDate + "", initialDate + "") + "";
				val3.setText("D-" + dif);
			}
			else {
				val3.setText(getResources().getString(R.string.common_today));
			}
		}
		catch (Exception e) {
			try {
				TextView tv = findViewById(R.id.daycalc_val3);
				tv.setText("");
			}
			catch (Exception ex) {}
		}
	}

	/**
	 * Shares nothing while the result is blank; otherwise sends the base date, its weekday, the
	 * forward count and the result. The View parameter matches the click handler signature and is
	 * unused.
	 */
	public void shareVal1(View view) {
		try {
			String valText = val1.getText().toString();
			String shareText = "";

			if (valText.equals("")) {
				return;
			}

			shareText = getString(R.string.daycalc_00) +
					": " + edit0.getText().toString() + " " +
					edit0dow.getText().toString() + "\n" +
					edit1.getText().toString() + " " +
					getString(R.string.daycalc_01) + " -> " +
					valText;

			String shareTitle = getString(R.string.share_ddayinfo);

			common.share(shareTitle, shareText);
		}
		catch (Exception e) {}
	}

	public void shareVal2(View view) {
		try {
			String valText = val2.getText().toString();
			String shareText = "";

			if (valText.equals("")) {
				return;
			}

			// The backward count is prefixed with D- in the shared text.
			shareText = getString(R.string.daycalc_00) +
					": " + edit0.getText().toString() + " " +
					edit0dow.getText().toString() + "\n" +
					"D-" + edit2.getText().toString() + " " +
					getString(R.string.daycalc_02) + " -> " +
					valText;

			String shareTitle = getString(R.string.share_ddayinfo);

			common.share(shareTitle, shareText);
		}
		catch (Exception e) {}
	}

	public void shareVal3(View view) {
		try {
			String valText = val3.getText().toString();
			String shareText = "";

			if (valText.equals("")) {
				return;
			}

			// The target date goes into the shared text exactly as typed, dots included.
			shareText = getString(R.string.daycalc_00) +
					": " + edit0.getText().toString() + " " +
					edit0dow.getText().toString() + "\n" +
					edit3.getText().toString() + " " +
					getString(R.string.daycalc_03) + " -> " +
					valText;

			String shareTitle = getString(R.string.share_ddayinfo);

			common.share(shareTitle, shareText);
		}
		catch (Exception e) {}
	}
}
