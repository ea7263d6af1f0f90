/*
 * Shows up to ten saved places, stored as numbered slots in the "awzchooseplc" preferences, as a
 * list ordered by how often each was used. On every resume the slots are read, reordered by click
 * count (highest first), written back in that order, and turned into list rows, skipping slots
 * whose name is "0". The plcs list is the shared in-memory copy of all slots, and each row's "ID"
 * is its index in plcs. Tapping a row bumps its count and date, saves, and opens Plc_Map.
 * Long-pressing a row offers edit or delete, and the add button offers two ways to add a place
 * while fewer than ten are saved.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plc_Choose extends Activity {
	// 第二步，声明SimpleAdapter对象
	SimpleAdapter adapter;
	private ListView listView;
	/**
	 * In-memory copy of every slot in sorted order; index i here is what WriteXml stores as slot
	 * i.
	 */
	private List<PLC> plcs = null;
	/**
	 * Row maps backing the adapter; holds only non-empty slots, so a row position is not a plcs
	 * index.
	 */
	private List<Map<String, Object>> contents;
	private String plc;
	/**
	 * Number of non-empty slots counted by initData; place_add refuses to add at ten.
	 */
	private int ListCount;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.plc_choose);

			listView = (ListView) findViewById(R.id.plc_list);
			plcs = new ArrayList<PLC>();
			ListCount = 0;

			// Registers this activity with PubUtils.
			PubUtils.addActivity(this);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {

		if (contents != null) {
			contents.clear();
		}

		// initData calls GetXml, which rebuilds plcs; WriteXml then saves that sorted order so
		// slot numbers match plcs indices and row IDs.
		contents = initData();
		WriteXml();
		drawData(contents);

		super.onResume();
	}
	
	public void GetXml() {
		ArrayList<PLC> plcs0 = new ArrayList<PLC>();
		plcs.clear();
		// Missing keys fall back to the empty-slot defaults: name "0", zero coordinates, gps
		// false, zero clicks, date "0".
		SharedPreferences sharedata = getSharedPreferences("awzchooseplc", Context.MODE_PRIVATE);

		for (int i = 0; i < 10; i++) {
			PLC plc = new PLC();

			plc.plc = sharedata.getString("plc" + i, "0");
			plc.lat = sharedata.getInt("plc" + i + "_lat", 0);
			plc.lng = sharedata.getInt("plc" + i + "_lng", 0);
			plc.gps = sharedata.getBoolean("plc" + i + "_gps", false);
			plc.click = sharedata.getInt("plc" + i + "_click", 0);
			plc.date = sharedata.getString("plc" + i + "_date", "0");
			
			plcs0.add(plc);
		}

		// Sorting a copy of the click counts and walking it from the top gives a descending order.
		// For example, slot clicks 2, 0, 5 and the rest 0 produce slot 2, then slot 0, then every
		// zero-click slot in slot order.
		int[] arr = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < plcs0.size(); i++) {
			arr[i] = plcs0.get(i).click;
		}

		Arrays.sort(arr);

		for (int i = arr.length - 1; i >= 0; i--) {
			for (int j = 0; j < plcs0.size(); j++) {
				// Every slot whose count equals the current value is taken at once. Marking it -1
				// stops a later equal value in arr from adding it again, so ties keep their
				// original slot order.
				if (arr[i] == plcs0.get(j).click) {
					PLC plc = new PLC();
					plc.plc = plcs0.get(j).plc;
					plc.lat = plcs0.get(j).lat;
					plc.lng = plcs0.get(j).lng;
					plc.gps = plcs0.get(j).gps;
					plc.click = plcs0.get(j).click;
					plc.date = plcs0.get(j).date;
					plcs.add(plc);
					plcs0.get(j).click = -1;
				}

			}
		}

		for (int i = 0; i < plcs.size(); i++) {
			 Log.i("194-BACTIVITY-Plc_Choose read xml ok",
			 "i:" + i + " click:" + plcs.get(i).click + " plc:"
			 + plcs.get(i).plc + " lat：" + plcs.get(i).lat + " lng：" +
			 plcs.get(i).lng + " date:" + plcs.get(i).date);
		}

	}

	public void WriteXml() {
		SharedPreferences.Editor sharedata = getSharedPreferences("awzchooseplc", Context.MODE_PRIVATE).edit();

		// Writes plcs[i] to slot i, so calling this after GetXml moves each place into its sorted
		// slot.
		if (plcs != null && plcs.size() > 0) {

			for (int i = 0; i < plcs.size(); i++) {

				sharedata.putString("plc" + i, plcs.get(i).plc);
				sharedata.putInt("plc" + i + "_lat", plcs.get(i).lat);
				sharedata.putInt("plc" + i + "_lng", plcs.get(i).lng);
				sharedata.putBoolean("plc" + i + "_gps", plcs.get(i).gps);
				sharedata.putInt("plc" + i + "_click", plcs.get(i).click);
				sharedata.putString("plc" + i + "_date", plcs.get(i).date);

			}
		}

		// commit writes synchronously, so the next GetXml sees these values.
		sharedata.commit();

	}

	public List<Map<String, Object>> initData() {

		List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
		ListCount = 0;
		try {

			GetXml();

			int sz = plcs.size();

			if (plcs != null && sz > 0) {
				String StrPLC = "";
				for (int i = 0; i < plcs.size(); i++) {

					Log.i("175-query", "i:" + i + " plc:" + plcs.get(i).plc + " lat："
							+ plcs.get(i).lat + " lng：" + plcs.get(i).lng + " click:"
							+ plcs.get(i).click + " date:" + plcs.get(i).date);
					// A name of "0" marks an empty slot, which is the same value delete writes and
					// the default for a missing key.
					if (!"0".equals(plcs.get(i).plc)) {
						ListCount += 1;
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("PIC", R.drawable.default_plc_photo); // 设定列表左边图片
						// 设定列表内容
						StrPLC = plcs.get(i).plc;
						// Names over 13 characters are shown as their first 13 plus "...". Only
						// the row text is shortened, not plcs.
						if (StrPLC.length() > 13) {
							StrPLC = StrPLC.substring(0, 13) + "...";
							map.put("PLC", StrPLC);
						} else {
							map.put("PLC", StrPLC);
						}
						// ID is the index in plcs, not the row position, because empty slots are
						// skipped.
						map.put("ID", i);
						map.put("LAT", plcs.get(i).lat);
						map.put("LNG", plcs.get(i).lng);
						map.put("GPS", plcs.get(i).gps);
						map.put("DATE", "最近一次使用:" + plcs.get(i).date);
						map.put("CLICK", "使用次数:" + plcs.get(i).click + "次");
						// 写入选项卡数据内容
						contents.add(map); // 把它加在选项卡中
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "没有满足条件的记录,您可以添加新的地点", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			Log.i("168-exception-onCreate:", "onCreate");
			Toast.makeText(getApplicationContext(), "载入数据出错 :(", Toast.LENGTH_SHORT).show();
			e.printStackTrace(); // 在控制台上打印出错信息
		}
		return contents;
	}

	public void drawData(List<Map<String, Object>> contents) {
		// 第一步，设置ListAdapter对象相关属性
		String[] strings = new String[] { "PIC", "PLC", "DATE", "CLICK" };

		// 第三步，绑定listView
		try {

			// Keys in strings are bound in order to the four view ids: PIC to the picture, PLC to
			// the name, DATE and CLICK to the two text lines.
			adapter = new SimpleAdapter(this, contents, R.layout.plclistitem, strings, new int[] {
					R.id.listitem_pic, R.id.listitem_plc, R.id.listitem_date, R.id.listitem_click });
			listView.setAdapter(adapter);

			// 长按弹出编辑/删除菜单
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {
				public boolean onItemLongClick(final AdapterView<?> arg0, View arg1, final int arg2, long arg3) {

					new AlertDialog.Builder(Plc_Choose.this).setTitle("请选择操作")
							.setItems(R.array.arrcontent, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									getResources().getStringArray(R.array.arrcontent);

									// Edit: opens Plc_Add_Click with the slot ID and the place's
									// stored values.
									if (which == 0) {
										// 获取点击列表的item中的值
										int id;

										Map<String, Object> item = (Map<String, Object>) arg0.getItemAtPosition(arg2);
										id = Integer.parseInt(item.get("ID").toString());
										int LAT = Integer.parseInt(item.get("LAT").toString());
										int LNG = Integer.parseInt(item.get("LNG").toString());
										// The full name is taken from plcs because the row's PLC
										// text may be shortened.
										String PLC = plcs.get(id).plc;
										String gps = item.get("GPS").toString();
										boolean isGPS = false;
										if (gps == "false") {
											isGPS = false;
										} else if (gps == "true") {
											isGPS = true;
										}

										Intent intent = new Intent();
										intent.setClass(Plc_Choose.this, Plc_Add_Click.class);

										Bundle bundle = new Bundle();
										bundle.putInt("ID", id);
										bundle.putInt("Lat", LAT);
										bundle.putInt("Lng", LNG);
										bundle.putString("Plc", PLC);
										bundle.putBoolean("isGPS", isGPS);
										intent.putExtras(bundle);
										startActivity(intent);
									}

									// 删除
									if (which == 1) {
										// 获取点击列表的item中的值
										final int id;

										Map<String, Object> item = (Map<String, Object>) arg0.getItemAtPosition(arg2);
										// arg2 is the row position, which indexes contents, while
										// id indexes plcs. Both are needed to remove the row and
										// clear the slot.
										id = Integer.parseInt(item.get("ID").toString());
										String pl = plcs.get(id).plc;
										String tit = "是否真的删除常用地点[" + pl + "]?";
										AlertDialog.Builder builder = new AlertDialog.Builder(Plc_Choose.this); // 先得到构造器
										builder.setTitle("删除确认" + "\n" + tit) // 设置标题
												.setPositiveButton("确定", new DialogInterface.OnClickListener() { // 设置确定按钮
															public void onClick(DialogInterface dialog, int which) {

																Log.i("359 del plcs id:", id + "");
																Plc_Choose.this.contents.remove(arg2);
																// Resetting the slot to the empty-slot defaults
																// makes initData skip it on the next load.
																plcs.get(id).plc = "0";
																plcs.get(id).lat = 0;
																plcs.get(id).lng = 0;
																plcs.get(id).gps = false;
																plcs.get(id).click = 0;
																plcs.get(id).date = "0";

																WriteXml();

																// The list is redrawn from the edited contents
																// without rereading preferences, so the remaining
																// rows keep their order until the next resume.
																ListCount -= 1;
																drawData(Plc_Choose.this.contents);

															}
														}).setNegativeButton("取消", null) // 设置取消按钮
												.show();// 显示对话框
									}
								}

							})

							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
					return true;
				}

			});

			listView.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

					// 获取点击列表的item中的值
					Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(pos);

					int LAT = Integer.parseInt(item.get("LAT").toString());
					int LNG = Integer.parseInt(item.get("LNG").toString());
					int iid = Integer.parseInt(item.get("ID").toString());

					// This is the row text, so a long name reaches Plc_Map already cut to 13
					// characters plus "...".
					String PLC1 = item.get("PLC").toString();
					String gps = item.get("GPS").toString();
					boolean isGPS = false;
					if (gps == "false") {
						isGPS = false;
					} else if (gps == "true") {
						isGPS = true;
					}

					// Count and date are saved at once. The new order only shows after the next
					// resume re-sorts the slots.
					plcs.get(iid).click = plcs.get(iid).click + 1;
					plcs.get(iid).date = GetDate();
					WriteXml();

					Intent intent = new Intent();
					intent.setClass(Plc_Choose.this, Plc_Map.class);

					Bundle bundle = new Bundle();
					// Coordinates are passed as strings under iLAT and iLNG, unlike the int extras
					// sent to Plc_Add_Click.
					bundle.putString("iLAT", LAT + "");
					bundle.putString("iLNG", LNG + "");
					bundle.putString("Addr", PLC1);
					bundle.putString("Mob", "");
					bundle.putBoolean("isGPS", isGPS);
					intent.putExtras(bundle);

					startActivity(intent);
				}
			});
		} catch (Exception e) {
			Log.i("214-exception-onCreate:", "onCreate");
			Toast.makeText(getApplicationContext(), "展现数据出错 :(", Toast.LENGTH_SHORT).show();
			e.printStackTrace(); // 在控制台上打印出错信息
		}

		// Checked after the try block, so the message also appears when binding threw with an
		// empty list.
		if (contents.size() == 0) {
			Toast.makeText(getApplicationContext(), "没有找到相关记录", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns the current date as year followed by two-digit month and day. Calendar.MONTH counts
	 * from 0, so a value of 2 becomes month 3 and is padded to "03".
	 */
	public String GetDate() {
		// 日期
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH) + 1;
		String m = mMonth + "";
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		String d = mDay + "";
		if (mMonth < 10) {
			m = "0" + m;
		}
		if (mDay < 10) {
			d = "0" + d;
		}
		String date = mYear + m + d;

		return date;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void locate_back(View v) {
		finish();
	}

	public void place_add(View v) {

		// ListCount only counts non-empty slots, so this keeps new places within the ten slots
		// GetXml reads.
		if (ListCount >= 10) {
			Toast.makeText(getApplicationContext(), "只能保存十个常用地址！请删除某一个不常用的地址再进行添加。", Toast.LENGTH_SHORT).show();
		} else {
			final CharSequence[] items = { "点击地图添加新位置", "GPS定位记录位置" };

			// 生成Builder
			new AlertDialog.Builder(this).setTitle("请选择添加方式")
					// 设置标题
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							Log.i("onClickdialog", "item:" + item);
							// When CARURL.QuXian is unset, the start coordinates are loaded from
							// the "awztaxi" preferences, with the numbers shown as defaults.
							if (CARURL.QuXian.equals("0") || CARURL.QuXian.equals("") || CARURL.QuXian.isEmpty()
									|| CARURL.QuXian == null) {
								SharedPreferences sharedata = getSharedPreferences("awztaxi", Context.MODE_PRIVATE);

								CARURL.qxLat = sharedata.getInt("qxLat", 35422821);
								CARURL.qxLng = sharedata.getInt("qxLng", 119533261);
							}

							if (item == 0) {

								// Activity转Activity
								Intent intent = new Intent();
								intent.setClass(Plc_Choose.this, Plc_Add_Click.class);

								Bundle bundle = new Bundle();
								// ID -1 and place "0" are passed for a new place, in contrast to
								// the real slot ID that edit sends.
								bundle.putInt("ID", -1);

								bundle.putInt("Lat", CARURL.qxLat);
								bundle.putInt("Lng", CARURL.qxLng);
								bundle.putString("Plc", "0");
								bundle.putBoolean("isGPS", false);

								intent.putExtras(bundle);
								startActivity(intent);

							}

							if (item == 1) {

								// Activity转Activity
								Intent intent = new Intent();
								// The GPS option starts Plc_My_GPS with no extras.
								intent.setClass(Plc_Choose.this, Plc_My_GPS.class);
								startActivity(intent);

							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {

							d.dismiss();
						}
					}).show();
		}

	}

	/**
	 * Opens Plc_Add_Click with no extras, unlike place_add, which passes an ID and a start
	 * position.
	 */
	public void plc_add_click(View v) {

		// Activity转Activity
		Intent intent = new Intent();
		intent.setClass(Plc_Choose.this, Plc_Add_Click.class);
		startActivity(intent);

	}
}
