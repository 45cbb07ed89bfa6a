/*
 * Binds a list of dday_content entries to item_dday rows for a list adapter and handles each row's
 * taps. Each row is styled from the files directory stored in its entry, and its title and dates
 * come from the shared helper. Tapping a row opens ddaymain for that entry, unless the entry
 * carries a widget ID and a parent screen. In that case it assigns the entry to that widget and
 * asks the widget to refresh. The delete, star and alarm buttons edit the backing text files
 * through the helper and then update the list in memory so the rows redraw.
 */
package belmenex.ddayfantasy;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class dday_adap extends BaseAdapter {
	/**
	 * Set from the parent view on every getView call, not from the constructor argument; the
	 * dialogs, toasts and intents use it.
	 */
	Context context;
	private LayoutInflater inf;

	/**
	 * Backing list passed in by the caller; deletes and star or alarm toggles change its entries
	 * directly.
	 */
	private ArrayList<dday_content> dday_list;

	public dday_adap(Context context, ArrayList<dday_content> dday_list) {
		this.dday_list = dday_list;
	}

	@Override
	public int getCount() {
		return dday_list.size();
	}

	@Override
	public Object getItem(int position) {
		return dday_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as IDs, so an ID no longer names the same entry after a deletion.
		return position;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup parent) {
		context = parent.getContext();

		// Reuses a recycled row when given one, so the visibilities and images below are set on
		// every call rather than only at inflation.
		if (v == null) {
			inf = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inf.inflate(R.layout.item_dday, parent, false);
		}

		try {
			LinearLayout itemDdayLayout = v.findViewById(R.id.itemDdayLayout);
			final TextView tvDate = v.findViewById(R.id.itemDdayDate);
			final TextView tvTitle = v.findViewById(R.id.itemDdayTitle);
			final TextView tvDday = v.findViewById(R.id.itemDdayDday);
			final ImageView star = v.findViewById(R.id.itemDdayStar);
			final ImageView alarm = v.findViewById(R.id.itemDdayAlarm);

			// Each entry carries the files directory path used for all helper reads and writes for
			// its row.
			final String FP = dday_list.get(pos).getFP();
			final _common common = new _common(context);
			final int viewColor1 = common.getViewColor(FP, 0);
			final int viewColor2 = common.getViewColor(FP, 1);

			common.setLayoutBack(itemDdayLayout, true, false, FP);
			tvTitle.setTextColor(viewColor2);
			tvDday.setTextColor(viewColor1);
			common.setFontColor(tvDate, FP);

			final int widget = dday_list.get(pos).getWidget();
			final ddaylist parent_ = dday_list.get(pos).getParent();
			final int ddayID = dday_list.get(pos).getId();

			String title = common.getDdayTitle(ddayID, FP, null);
			tvTitle.setText(title);

			ImageView tvDelete = v.findViewById(R.id.itemDdayDelete);
			boolean display = dday_list.get(pos).isDisplayDeleteButton();
			if (display) {
				tvDelete.setVisibility(View.VISIBLE);
			}
			else {
				tvDelete.setVisibility(View.GONE);
			}
			tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(context.getString(R.string.l_activity_ddaylist_deleteConfirmTitle)+" (" +
								common.getDdayTitle(ddayID, FP, null) + ")");
						builder.setMessage(context.getString(R.string.l_activity_ddaylist_deleteConfirmContent));
						// The yes label sits on the negative button and no on the positive button;
						// only the yes handler deletes.
						builder.setNegativeButton(context.getString(R.string.common_yes),
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								try {
									// IDs from 100000000 on are the daily/weekly chart entries
									if (ddayID >= 100000000) {
										// The chart file holds two space-separated tokens. ID
										// 100000000 blanks the first with a dash and any higher ID
										// blanks the second, so "a b" becomes "- b" or "a -". The
										// text must contain a space, or split()[1] throws and
										// nothing is deleted.
										String text = common.
												readFile(FP, "dailyweeklychart.txt");
										String text_mod;
										if (ddayID == 100000000) {
											text_mod = "- " + text.split(" ")[1];
										}
										else {
											text_mod = text.split(" ")[0] + " -";
										}

										common.writeToFile(FP, "dailyweeklychart.txt", text_mod);

										dday_list.remove(pos);
										notifyDataSetChanged();
										Toast.makeText(context, context.getString(R.string.l_activity_ddaylist_deleteConfirmToast),
												Toast.LENGTH_SHORT).show();
										return;
									}

									// Records are separated by double tabs and fields by single
									// tabs, with the ID first. The list is rebuilt without records
									// whose ID matches, so every duplicate of the ID is dropped,
									// and each kept record is written back followed by a double
									// tab.
									String listText = common.readFile(FP, "ddaylist.txt");
									String[] list = listText.split("\t\t");

									String r = "";
									for (int i2 = 0; i2 < list.length; i2++) {
										String id = list[i2].split("\t")[0];
										if (!(ddayID + "").equals(id)) {
											r += list[i2] + "\t\t";
										}
									}
									common.writeToFile(FP, "ddaylist.txt", r);

									// The in-memory row is removed only after the file write, so
									// an exception before this leaves the row shown and the list
									// still matching the file.
									dday_list.remove(pos);
									notifyDataSetChanged();
									Toast.makeText(context, context.getString(R.string.l_activity_ddaylist_deleteConfirmToast),
											Toast.LENGTH_SHORT).show();
								}
								catch (Exception e) {
								}
							}
						});
						builder.setPositiveButton(context.getString(R.string.common_no),
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
							}
						});
						builder.show();
					}
					catch (Exception e) {
					}
				}
			});

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Without a widget to configure, the tap simply opens the detail screen
						// with this entry's ID as an extra.
						if (widget < 0 || parent_ == null) {
							Intent intent = new Intent(context, ddaymain.class);
							intent.putExtra("ddayID", ddayID);
							context.startActivity(intent);
						}
						else {
							// Closes the picker screen before rewriting the widget mapping.
							parent_.finish();

							// temp_widget.txt holds space-separated "widgetID:ddayID" pairs
							String temp_widget = common.readFile(FP, "temp_widget.txt");
							String[] list = temp_widget.split(" ");

							// Replaces the ddayID of any pair whose widget ID matches, else
							// appends a new pair. With "12:3 15:8" and ddayID 9, widget 15 gives
							// "12:3 15:9" and widget 20 gives "12:3 15:8 20:9". An empty file
							// yields one empty token, and the final trim removes the leading
							// space, leaving "20:9".
							boolean found = false;
							for (int i = 0; i < list.length; i++) {
								String find = list[i].split(":")[0];
								if (find.equals(widget + "")) {
									list[i] = list[i].split(":")[0] + ":" + ddayID;
									found = true;
								}
							}

							String joined = "";
							for (int i2 = 0; i2 < list.length; i2++) {
								joined += list[i2] + " ";
							}
							String pairs;
							if (!found) {
								pairs = joined + widget + ":" + ddayID;
							}
							else {
								pairs = joined;
							}
							common.writeToFile(FP, "temp_widget.txt", pairs.trim());
							// Writes -1 to temp_widgetID.txt once the pair is stored.
							common.writeToFile(FP, "temp_widgetID.txt", "-1");
							// Sends the widget its own ID so it reloads with the new entry.
							// FLAG_UPDATE_CURRENT makes an existing PendingIntent with request
							// code widget take the current extras.
							PendingIntent.getBroadcast(context,
									widget, new Intent(context, dday_type0.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget),
									PendingIntent.FLAG_UPDATE_CURRENT).send();
						}
					}
					catch (Exception e) {
					}
				}
			};

			itemDdayLayout.setOnClickListener(listener);
			tvDate.setOnClickListener(listener);
			tvTitle.setOnClickListener(listener);
			tvDday.setOnClickListener(listener);

			final int dailyOrWeekly = dday_list.get(pos).getDailyOrWeekly();
			// Daily and weekly entries have no star, alarm or divider; visibility is set both ways
			// because rows are recycled.
			if (dailyOrWeekly != 0) {
				star.setVisibility(View.GONE);
				alarm.setVisibility(View.GONE);
				v.findViewById(R.id.itemDdayBar).setVisibility(View.GONE);
			}
			else {
				star.setVisibility(View.VISIBLE);
				alarm.setVisibility(View.VISIBLE);
				v.findViewById(R.id.itemDdayBar).setVisibility(View.VISIBLE);
			}


			if (dday_list.get(pos).isStar()) {
				star.setImageResource(R.drawable.common_star1);
			}
			else {
				star.setImageResource(R.drawable.common_star0);
			}

			if (dday_list.get(pos).isAlarm()) {
				alarm.setImageResource(R.drawable.common_alarm1);
			}
			else {
				alarm.setImageResource(R.drawable.common_alarm0);
			}

			// Daily and weekly rows get their text from dailyWeeklyInfo; the others get it from
			// displayDdayInfo and also gain the star and alarm handlers.
			if (dailyOrWeekly >= 1) {
				common.dailyWeeklyInfo(FP, dailyOrWeekly,tvDate, tvDday, null);
			}
			else {
				String start = dday_list.get(pos).getStart();
				String repeat = dday_list.get(pos).getRepeat();
				String end = dday_list.get(pos).getEnd();
				int displayList = dday_list.get(pos).getDisplayList();
				boolean isInclude = dday_list.get(pos).isInclude();
				boolean isLunar = dday_list.get(pos).isLunar();
				common.displayDdayInfo(tvDday, tvDate, start, end, repeat, isInclude,
						FP, false, displayList, isLunar);

				// The star state is captured at bind time, and notifyDataSetChanged after a toggle
				// rebinds the row so the next tap sees the new value. Field 15 of the record
				// stores it as 1 or 0.
				final boolean star_ = dday_list.get(pos).isStar();
				star.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							if (star_) {
								star.setImageResource(R.drawable.common_star0);
								dday_list.get(pos).setStar(false);
								common.modifyDday(FP,0, ddayID + "", new int[]{ 15 }, new String[]{ "0" });
							}
							else {
								star.setImageResource(R.drawable.common_star1);
								dday_list.get(pos).setStar(true);
								common.modifyDday(FP,0, ddayID + "", new int[]{ 15 }, new String[]{ "1" });
							}
							notifyDataSetChanged();
						}
						catch (Exception e) {
						}
					}
				});

				// Same pattern for the alarm, stored in field 17 of the record, with a toast for
				// each new state.
				final boolean alarm_ = dday_list.get(pos).isAlarm();
				alarm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							if (alarm_) {
								alarm.setImageResource(R.drawable.common_alarm0);
								dday_list.get(pos).setAlarm(false);
								common.modifyDday(FP,0, ddayID + "", new int[]{ 17 }, new String[]{ "0" });
								Toast.makeText(context, context.getString(R.string.l_activity_ddaylist_alarmOff),
										Toast.LENGTH_SHORT).show();
							}
							else {
								alarm.setImageResource(R.drawable.common_alarm1);
								dday_list.get(pos).setAlarm(true);
								common.modifyDday(FP,0, ddayID + "", new int[]{ 17 }, new String[]{ "1" });
								Toast.makeText(context, context.getString(R.string.l_activity_ddaylist_alarmOn),
										Toast.LENGTH_SHORT).show();
							}
							notifyDataSetChanged();
						}
						catch (Exception e) {
						}
					}
				});
			}
		}
		catch (Exception e) {
		}

		return v;
	}
}
