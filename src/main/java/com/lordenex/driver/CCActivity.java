/*
 * Shows the driver's notice list, keeping it in the SharedPreferences file "awzmsg" and merging in
 * new notices fetched as XML from the server. A refresh starts a worker thread that fetches with
 * GetDrvPost, merges by ID into sysmsgs, saves with WriteXml and then messages the handler. The
 * handler reloads the rows from storage through initDataXML and drawData. The in-memory list
 * sysmsgs, the highest known ID MaxID and the LogOK flag are shared by the UI thread and the
 * worker. Long-click menus open, share, copy or delete a notice, and deleting rewrites storage.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CCActivity extends Activity {
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	String ACT;
	private int ListCount;
	/**
	 * Highest notice ID seen so far; it is read from and saved to storage, raised by loads, saves
	 * and deletes, and sent to the server as the MaxID query parameter.
	 */
	Integer MaxID;
	public SimpleAdapter adapter;
	Bundle bundle;
	/**
	 * Rows currently shown; the same list object is handed to the SimpleAdapter, so removing a row
	 * here and calling drawData again updates the screen.
	 */
	private List<Map<String, Object>> contents;
	public ListView listView;
	/**
	 * Notices in storage order; new notices are appended, so the rows are built by walking this
	 * list from its end to show the latest first.
	 */
	private List<SysMsg> sysmsgs = null;
	/**
	 * Last batch parsed from the server, before it is merged into sysmsgs.
	 */
	private List<SysMsg> sysmsgsNew = null;
	private int onlyone = 1;
	public ProgressDialog myDialog = null; // 声明一个提示对话框
	/**
	 * Result of the last GetDrvPost: true if the fetch and parse finished, false if they threw;
	 * the handler reads it to choose between redrawing and the failure dialog.
	 */
	boolean LogOK = false;
	boolean isFirst = true;

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the activity; the worker thread posts here so that dialogs and list updates happen on that
	 * thread.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The message code is only logged; success or failure is decided by LogOK, which the
			// worker's GetDrvPost call has just set.
			if (msg.what == 0) {
				Log.i("97", "Handler_drawData_Start");
			}

			if (LogOK) {
				// The spinner from refreshNews is dismissed in both branches.
				if (myDialog != null) {
					myDialog.dismiss();
				}
				if (contents != null) {
					contents.clear();
				}
				// Rows are rebuilt from storage, which WriteXml has just rewritten with the merged
				// list, rather than from sysmsgs directly.
				contents = initDataXML();
				Log.i("129-contents.size", contents.size() + "");
				drawData(contents);
				Toast.makeText(getApplicationContext(),
						"通知刷新成功", Toast.LENGTH_SHORT).show();
			} else {
				if (myDialog != null) {
					myDialog.dismiss();
				}
				new AlertDialog.Builder(CCActivity.this)
						.setIcon(
								getResources().getDrawable(
										R.drawable.login_error_icon))
						.setTitle("通知获取失败")
						.setMessage("通知获取失败，\n请稍后再试！")
						.setNeutralButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create().show();
			}
			Log.i("133-", "Handler_drawData_End");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_active);
		// The button bar and divider line of the shared layout are hidden on this screen.
		findViewById(R.id.c_buttons).setVisibility(View.GONE);
		findViewById(R.id.line3).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.plc_list);
		sysmsgs = new ArrayList<SysMsg>();
		sysmsgsNew = new ArrayList<SysMsg>();

		ListCount = 0;
		MaxID = 0;
		contents = new ArrayList<Map<String, Object>>();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// When the intent carries NEW=true, a refresh starts at once; onResume still runs
			// after onCreate and first loads the stored list.
			boolean isnew = bundle.getBoolean("NEW", false);
			if (isnew) {
				refreshNews();
			}
		}
	}

	/**
	 * Runs on the worker thread: it fetches and merges into sysmsgs, then persists the result.
	 * super.onResume calls the Activity implementation, not this class's override, so no rows are
	 * rebuilt here; that is left to the handler.
	 */
	private void LoginT() {
		GetDrvPost();
		WriteXml();
		Log.i("200-call Resume start", "call Resume start");
		super.onResume();
		Log.i("200-call Resume end", "call Resume end");
	}

	/**
	 * Each time the screen returns to the front, the rows are rebuilt from storage only, with no
	 * network access, so read flags saved under MSG<id>Read are picked up again.
	 */
	@Override
	public void onResume() { // 内存缓冲必须刷新数据
		Log.i("207-onResume", "onResume");
		if (contents != null) {
			contents.clear();
		}
		contents = initDataXML();
		Log.i("212-contents.size", contents.size() + "");
		drawData(contents);

		super.onResume();
	} // onResume

	/**
	 * Replaces sysmsgs with the stored notices. Key MSG<i> holds the ID at slot i, and each field
	 * is stored under MSG<id><Field>; for example, MSGCOUNT=2, MSG0="15" and MSG1="17" read
	 * MSG15Title and MSG17Title and raise MaxID to at least 17.
	 */
	public void GetXml() // 加载XML记录
	{
		sysmsgs.clear();
		SharedPreferences sharedata = getSharedPreferences("awzmsg", 0); // 新建一个用于存取数据的信息对象，只允许本程序对这些数据进行访问
		int iMsg = sharedata.getInt("MSGCOUNT", 0);
		// MaxID starts from its stored value, so a cleared list still keeps the old high mark.
		MaxID = sharedata.getInt("MaxID", 0);
		for (int i = 0; i < iMsg; i++) {
			SysMsg his = new SysMsg();
			String id = sharedata.getString("MSG" + i, "0");
			// A non-numeric ID makes parseInt throw; initDataXML catches this and shows its
			// load-error toast.
			Integer iid = Integer.parseInt(id);
			if (MaxID < iid)
				MaxID = iid;
			his.setID(sharedata.getString("MSG" + i, "-1"));
			// Fields are looked up by the message ID, not by the slot number i.
			his.setTitle(sharedata.getString("MSG" + id + "Title", "-1"));
			his.setMsgDate(sharedata.getString("MSG" + id + "MsgDate", "-1"));
			his.setFrom(sharedata.getString("MSG" + id + "From", "-1"));
			his.setMsg(sharedata.getString("MSG" + id + "Msg", "-1"));
			his.setRead(sharedata.getString("MSG" + id + "Read", "0"));
			sysmsgs.add(his);
		}
		Log.i("270-CActivity", "hiss0.size():" + sysmsgs.size());
		Log.i("271-CActivity", "MaxID:" + MaxID);
	}// end GetXml();

	/**
	 * Rewrites the whole preference file from sysmsgs, skipping entries whose title is "-1" and
	 * counting the rest in cnt.
	 */
	public void WriteXml() // 保存XML Record
	{
		SharedPreferences sharedata = getSharedPreferences("awzmsg", 0);
		SharedPreferences.Editor ed = sharedata.edit();
		// Every old key is dropped first, so notices missing from sysmsgs disappear from storage.
		ed.clear();
		if (sysmsgs != null && sysmsgs.size() > 0) {
			int cnt = sysmsgs.size();
			for (int i = 0; i < sysmsgs.size(); i++) {
				int j = i;
				Log.i("sysmsgs.get(" + i + ").getTitle()", sysmsgs.get(i)
						.getTitle());
				if (!("-1".equals(sysmsgs.get(i).getTitle()))) {
					String id = sysmsgs.get(i).getID();
					int iid = Integer.parseInt(id);
					if (MaxID < iid)
						MaxID = iid;
					// Once an earlier entry has been skipped, cnt is below the size, and the slot
					// moves back by one. With [A, B titled "-1", C, D], the trace is MSG0=A, then
					// cnt=3, then MSG1=C and MSG2=D, and MSGCOUNT=3.
					if (cnt < sysmsgs.size()) {
						j = i - 1;
						if (j < 0)
							j = 0;
					}
					ed.putString("MSG" + j, sysmsgs.get(i).getID());
					ed.putString("MSG" + id + "Title", sysmsgs.get(i).getTitle());
					ed.putString("MSG" + id + "MsgDate", sysmsgs.get(i).getMsgDate());
					ed.putString("MSG" + id + "From", sysmsgs.get(i).getFrom());
					ed.putString("MSG" + id + "Msg", sysmsgs.get(i).getMsg());
					ed.putString("MSG" + id + "Read", sysmsgs.get(i).getRead());
				} else {
					cnt--;
				}
			}
			
			ed.putInt("MSGCOUNT", cnt);
			Log.i("306-WriteXml-CActivity", "MaxID:" + MaxID + " MSGCOUNT:"
					+ cnt);
		}
		// MaxID is written even when the list is empty, so the next fetch still sends the last
		// high mark.
		ed.putInt("MaxID", MaxID);
		ed.commit();

	}

	/**
	 * Network variant of initDataXML: it fetches and merges first, saves the merged list, then
	 * builds one row map per notice, newest first.
	 */
	public List<Map<String, Object>> initData() {
		List<Map<String, Object>> contentList = new ArrayList<Map<String, Object>>();
		ListCount = 0;
		try {
			GetDrvPost();
			int sz = sysmsgs.size();
			if (sysmsgs != null && sz > 0) {
				WriteXml();
				// Walking from the end puts the most recently appended notices at the top;
				// ListCount ends equal to the number of rows.
				for (int i = sysmsgs.size() - 1; i >= 0; i--) {
					Log.i("254-CActivity read xml ok", "i:" + i + " getID():"
							+ sysmsgs.get(i).getID() + " getTitle()：" + sysmsgs.get(i).getTitle());
					ListCount++;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("PIC", R.drawable.star);
					String StrTitle = sysmsgs.get(i).getTitle();
					// Titles over 13 characters are cut for the list; a 20-character title shows
					// its first 13 characters plus "...".
					if (StrTitle.length() > 13) {
						map.put("TITLE", StrTitle.substring(0, 13) + "...");
					} else {
						map.put("TITLE", StrTitle);
					}
					map.put("ID", sysmsgs.get(i).getID());
					map.put("MsgDate", "时间:" + sysmsgs.get(i).getMsgDate());
					map.put("From", "来自:" + sysmsgs.get(i).getFrom());
					map.put("Msg", "内容:" + sysmsgs.get(i).getMsg());
					SharedPreferences sharedata = getSharedPreferences(
							"awzmsg", 0);
					String isRead = sharedata.getString("MSG"
							+ sysmsgs.get(i).getID() + "Read", "0");
					// The read flag comes from storage, not from the SysMsg; "0" shows as unread
					// and "1" as read, and any other value leaves the Read key unset.
					if ("0".equals(isRead)) {
						map.put("Read", "未读");
					}
					if ("1".equals(isRead)) {
						map.put("Read", "已读");
					}

					// The Prv* keys keep the full, untruncated values that the detail screen
					// receives.
					map.put("PrvTitle", StrTitle);
					map.put("PrvMsgDate", sysmsgs.get(i).getMsgDate());
					map.put("PrvFrom", sysmsgs.get(i).getFrom());
					map.put("PrvMsg", sysmsgs.get(i).getMsg());
					map.put("PrvRead", sysmsgs.get(i).getRead());
					contentList.add(map);
				}
			} else {
				Toast.makeText(getApplicationContext(), "暂时没有通知",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.i("292-exception-onCreate:", "onCreate");
			Toast.makeText(getApplicationContext(), "载入数据出错 :(",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return contentList;
	}

	/**
	 * Builds the same rows as initData from storage alone; onResume, the handler and btn_clear use
	 * it.
	 */
	public List<Map<String, Object>> initDataXML() {
		List<Map<String, Object>> contentList = new ArrayList<Map<String, Object>>();
		ListCount = 0;
		try {
			// GetXml clears sysmsgs before loading, so the in-memory list always matches storage
			// after this call.
			GetXml();
			int sz = sysmsgs.size();
			if (sysmsgs != null && sz > 0) {
				for (int i = sysmsgs.size() - 1; i >= 0; i--) {
					Log.i("254-CActivity read xml ok", "i:" + i + " getID():"
							+ sysmsgs.get(i).getID() + " getTitle()：" + sysmsgs.get(i).getTitle());
					ListCount++;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("PIC", R.drawable.star);
					String StrTitle = sysmsgs.get(i).getTitle();
					if (StrTitle.length() > 13) {
						map.put("TITLE", StrTitle.substring(0, 13) + "...");
					} else {
						map.put("TITLE", StrTitle);
					}
					map.put("ID", sysmsgs.get(i).getID());
					map.put("MsgDate", "时间:" + sysmsgs.get(i).getMsgDate());
					map.put("From", "来自:" + sysmsgs.get(i).getFrom());
					map.put("Msg", "内容:" + sysmsgs.get(i).getMsg());
					SharedPreferences sharedata = getSharedPreferences("awzmsg", 0);
					String isRead = sharedata.getString("MSG"+ sysmsgs.get(i).getID() + "Read", "0");
					if ("0".equals(isRead)) {
						map.put("Read", "未读");
					}
					if ("1".equals(isRead)) {
						map.put("Read", "已读");
					}
					map.put("PrvTitle", StrTitle);
					map.put("PrvMsgDate", sysmsgs.get(i).getMsgDate());
					map.put("PrvFrom", sysmsgs.get(i).getFrom());
					map.put("PrvMsg", sysmsgs.get(i).getMsg());
					map.put("PrvRead", sysmsgs.get(i).getRead());
					contentList.add(map);
				}
			} else {
				Toast.makeText(getApplicationContext(), "暂时没有通知",Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.i("354-exception-onCreate:", "onCreate");
			Toast.makeText(getApplicationContext(), "载入数据出错 :(",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return contentList;
	}

	/**
	 * Binds contentList to the list view, with five map keys shown in five row views, and installs
	 * the click handlers; it is called again after every reload or delete to rebuild the adapter.
	 */
	public void drawData(List<Map<String, Object>> contentList) {

		try {
			adapter = new SimpleAdapter(this, contentList,R.layout.msglistitem,
					new String[] { "PIC", "TITLE", "MsgDate", "From", "Read" },
					new int[] { R.id.listitem_pic, R.id.listitem_title,
							R.id.listitem_time, R.id.listitem_from,R.id.listitem_read});

			Log.i("374 contents2.size():",contentList.size() + " adapter:" + adapter.getCount());
			listView.setAdapter(adapter);
			// A long press opens a menu from R.array.newscontent, and each handler below acts on
			// the map at the pressed position.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(final AdapterView<?> parent,
						final View view, final int position, long rowId) {
					new AlertDialog.Builder(CCActivity.this)
							.setTitle("请选择操作")
							.setItems(R.array.newscontent,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											getResources().getStringArray(R.array.newscontent);
											// Index 0 opens Sys_Msg with the full title, sender,
											// text and date from the Prv* keys.
											if (which == 0) {
												@SuppressWarnings("unchecked")
												Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
												Intent intent = new Intent();
												intent.setClass(CCActivity.this, Sys_Msg.class);
												Bundle bundle = new Bundle();
												bundle.putString("ID", item.get("ID").toString());
												bundle.putString("Title", item.get("PrvTitle").toString());
												bundle.putString("From",item.get("PrvFrom").toString());
												bundle.putString("Msg",item.get("PrvMsg").toString());
												bundle.putString("MsgDate",item.get("PrvMsgDate").toString());
												intent.putExtras(bundle);
												startActivity(intent);
											}
											// Index 2 copies the text in the form
											// "[sender]message" to the clipboard.
											if (which == 2) {
												@SuppressWarnings("unchecked")
												Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
												ClipboardManager clipboard = (ClipboardManager) CCActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
												clipboard.setText("["+item.get("PrvFrom").toString()+"]"+item.get("PrvMsg").toString());
											}
											// Index 1 opens an SMS composer through an empty
											// smsto: URI, with the message text as its body; any
											// failure to start it is only printed.
											if (which == 1) {
												@SuppressWarnings("unchecked")
												Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
												try {
													Uri smsToUri = Uri.parse("smsto:");
													Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,smsToUri);
													String share_msg = item.get("PrvMsg").toString();
													mIntent.putExtra("sms_body",share_msg);
													startActivity(mIntent);
												} catch (Throwable e) {
													e.printStackTrace();
												}
											}
											// Index 3 asks for confirmation, then removes the
											// notice from the screen, from sysmsgs and from
											// storage.
											if (which == 3) {
												String id = ((Map<String, Object>) parent.getItemAtPosition(position)).get("ID").toString();
												String tit = "是否真的删除该条通知?";
												AlertDialog.Builder builder = new AlertDialog.Builder(CCActivity.this);
												builder.setTitle("删除确认" + "\n" + tit)
														.setPositiveButton("确定",
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		Log
																				.i(
																						"559 del msg id:",
																						"" + id);
																		// The deleted ID raises MaxID if it is higher, and
																		// that value is what GetDrvPost sends next.
																		if (MaxID < Integer
																				.parseInt(id)) {
																			MaxID = Integer
																					.parseInt(id);
																		}
																		// The position indexes contents, the list the
																		// adapter is showing, so the removed row is the
																		// pressed one.
																		contents
																				.remove(position);
																		// Every entry of sysmsgs whose ID matches is
																		// removed, so the later WriteXml leaves it out of
																		// storage.
																		for (int i = 0; i < sysmsgs
																				.size(); i++) {
																			if (sysmsgs
																					.get(
																							i)
																					.getID()
																					.equals(
																							id)) {
																				Log
																						.i(
																								"575 FIND id:",
																								id
																										+ " Title:"
																										+ sysmsgs
																												.get(
																														i)
																												.getTitle());
																				sysmsgs
																						.remove(i);
																			}
																		}
																		Log
																				.i(
																						"578 sysmsgs.remove(i):",
																						"size:"
																								+ sysmsgs
																										.size());
																		WriteXml();// 删除后记得保存
																		ListCount--;
																		drawData(contents);
																	}
																}).setNegativeButton(
																"取消", null).show();
											}
										}// end onClick_which
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}) // end setNegativeButton
							.show();
					return true;
				}
			});
			// A short tap opens the detail screen with the same extras as menu index 0.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					Map<String, Object> item = (Map<String, Object>) parent
							.getItemAtPosition(pos);
					Intent intent = new Intent();
					intent.setClass(CCActivity.this, Sys_Msg.class);
					Bundle bundle = new Bundle();
					bundle.putString("ID", item.get("ID").toString());
					bundle.putString("Title", item.get("PrvTitle").toString());
					bundle.putString("From", item.get("PrvFrom").toString());
					bundle.putString("Msg", item.get("PrvMsg").toString());
					bundle.putString("MsgDate", item.get("PrvMsgDate").toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

		} catch (Exception e) {
			Log.i("592-exception-onCreate:", "onCreate展现数据出错 :(");
			Toast.makeText(getApplicationContext(), "展现数据出错 :(", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		// This runs even after a drawing error, and it prompts a refresh whenever no rows were
		// bound.
		if (contentList.size() == 0) {
			Toast.makeText(getApplicationContext(), "第一次使用通知功能请点击刷新按钮下载",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the current local date as year, month and day digits with no separators.
	 */
	public String GetDate() {
		Calendar c = Calendar.getInstance();

		int mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added, and values below 10 get a leading
		// zero; month 3 becomes "03" and day 9 becomes "09".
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
		this.finish();
	}

	/**
	 * After confirmation, all stored notices are erased but MaxID is kept. The reload then finds
	 * none, so the list is empty and the no-notices toasts appear.
	 */
	public void btn_clear(View v) {
		new AlertDialog.Builder(CCActivity.this)
				.setTitle("清空确认\n是否清空所有通知?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sharedata = getSharedPreferences("awzmsg", 0); // MODE_PRIVATE
						SharedPreferences.Editor ed = sharedata.edit();
						ed.clear();
						ed.putInt("MaxID", MaxID);
						ed.commit();
						if (contents != null)
							contents.clear();
						contents = initDataXML();
						drawData(contents);
					}
				}).setNegativeButton("取消", null).show();

	}

	public void refresh(View v) {
		refreshNews();
	}

	/**
	 * Shows a spinner that stays until the handler dismisses it, then starts the fetch on a new
	 * ExcuteRunnable thread.
	 */
	public void refreshNews() {

		myDialog = new ProgressDialog(CCActivity.this);
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆圈，就是没有进度数字
		myDialog.setMessage("刷新通知中,请稍侯...");
		myDialog.show();
		// Started from the handler's queue, after onResume has loaded the stored list, so the
		// worker never merges into a list that the screen is clearing and reloading.
		handler.post(new Runnable() {
			public void run() {
				new ExcuteRunnable("").start();
			}
		});

	}

	/**
	 * Fetches, merges and redraws in one step on the calling thread. Because initData and drawData
	 * catch their own exceptions, false comes only from a failure outside those catches.
	 */
	private boolean GetDataFromNet() {
		try {
			if (contents != null) {
				contents.clear();
			}
			contents = initData();
			drawData(contents);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void sys_info(View v) {
		get_sys_info();
	}

	/**
	 * Fetches on a worker thread and waits for it, then offers at most the first five titles.
	 */
	public void get_sys_info() {
		try {
			Thread fetch = new Thread(this::GetDrvPost); // Android refuses network on the UI thread
			fetch.start();
			// join blocks the calling thread until the fetch finishes, so sysmsgs holds the merged
			// list before the titles are read; the merged list is not written to storage here.
			fetch.join();
			int sz = sysmsgs.size();
			if (sysmsgs != null && sz > 0) {
				// The dialog always lists five rows; rows past the number of notices stay "", and
				// tapping one only logs.
				final CharSequence[] items = { "", "", "", "", "" };
				for (int i = 0; i < sysmsgs.size() && i < 5; i++) {
					items[i] = sysmsgs.get(i).getTitle();
				}
				new AlertDialog.Builder(CCActivity.this)
						.setTitle("请选择通知")
						.setItems(items,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int item) {
										if (items[item].equals("")) {
											Log.i("onClickdialog", "item:"
													+ item + " NULL");
										} else {
											Intent intent = new Intent();
											intent.setClass(CCActivity.this,
													Sys_Msg.class);
											Bundle bundle = new Bundle();
											// The tapped index matches the sysmsgs index, because
											// items[i] was filled from sysmsgs.get(i).
											bundle.putString("ID", sysmsgs.get(
													item).getID());
											bundle.putString("Title",
													sysmsgs.get(item).getTitle());
											bundle.putString("From", sysmsgs
													.get(item).getFrom());
											bundle.putString("Msg", sysmsgs
													.get(item).getMsg());
											bundle.putString("MsgDate",
													sysmsgs.get(item)
															.getMsgDate());
											intent.putExtras(bundle);
											startActivity(intent);
										}

									}
								}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface d,int which) {
										d.dismiss();
									}
								}).show();
			} else {
				new AlertDialog.Builder(CCActivity.this)
						.setMessage("我的日照-司机抢单版\n暂时没有通知")
						.setNeutralButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
									}
								}).show();
			}
		} catch (Exception e) {
			Log.i("147-exception-sys_info:", "sys_info");
			Toast.makeText(getApplicationContext(), "载入系统通知出错 :(",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for notices, passing the encoded CARURL.TAXI value and MaxID, then merges
	 * the reply into sysmsgs. Any exception from the URL, the connection or the parser sets LogOK
	 * to false, and the current list is left as it was.
	 */
	public void GetDrvPost() {
		boolean isIn = false;
		String xmlUrlPath = CARURL.NEWURL + "GetSysMsgNew.php?u="
				+ URLEncoder.encode(CARURL.TAXI) + "&MaxID=" + MaxID;
		try {
			Log.i("817-xmlUrlPath", xmlUrlPath);
			sysmsgsNew = URLReadXmlByPull(xmlUrlPath);
			if (sysmsgsNew != null && sysmsgsNew.size() > 0) {
				Log.i("820-sysmsgsNew.size()", "" + sysmsgsNew.size());
				for (int i = 0; i < sysmsgsNew.size(); i++) {
					// Entries titled "-1" are ignored. Others replace any entry with the same ID
					// in place or are appended; with stored IDs [3, 5] and a reply of [5, 8], the
					// result is [3, new 5, 8].
					if (!("-1".equals(sysmsgsNew.get(i).getTitle()))) {
						isIn = false;
						for (int j = 0; j < sysmsgs.size(); j++) {
							if (sysmsgs.get(j).getID().equals(
									sysmsgsNew.get(i).getID())) {
								isIn = true;
								sysmsgs.set(j, sysmsgsNew.get(i));
							}
						}
						if (!isIn) {
							sysmsgs.add(sysmsgsNew.get(i));
						}
						Log.i("834-sysmsgsNew.get(" + i + ").getTitle()",
								sysmsgsNew.get(i).getTitle());
					}
				}
				for (int j = 0; j < sysmsgs.size(); j++) {
					Log.i("836-sysmsgs.get(" + j + ").getTitle()", sysmsgs
							.get(j).getTitle());
				}
			}

			// LogOK becomes true even when the server returned no notices.
			LogOK = true;
			onlyone = 2;
		} catch (Exception e) {
			LogOK = false;
			e.printStackTrace();
		}
	}

	/**
	 * Streams the XML at the URL and returns one SysMsg for each ResultBack element, in document
	 * order; an empty reply gives an empty list.
	 */
	public static List<SysMsg> URLReadXmlByPull(String xmlUrlPath)
			throws Exception {
		List<SysMsg> listDrvPost = new ArrayList<SysMsg>();
		SysMsg drvPost = null;
		URL url = new URL(xmlUrlPath);
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory
				.newInstance();
		XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
		// The stream is opened before the try block and closed in finally, including when parsing
		// throws.
		InputStream in = url.openConnection().getInputStream();
		try {
		xmlPullParser.setInput(in, "UTF-8");
		Log.i("850-RLReadXmlByPull", "PullParseXML....start....");
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String nodeName = xmlPullParser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// A ResultBack start tag begins a new SysMsg; field tags seen before the first
				// ResultBack are dropped because drvPost is still null.
				if ("ResultBack".equals(nodeName)) {
					drvPost = new SysMsg();
				}
				if ("Result".equals(nodeName) && drvPost != null) {
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the next() call at the bottom of the loop moves past it.
					drvPost.setResult(xmlPullParser.nextText());
				}
				if ("Title".equals(nodeName) && drvPost != null) {
					drvPost.setTitle(xmlPullParser.nextText());

				}
				if ("From".equals(nodeName) && drvPost != null) {
					drvPost.setFrom(xmlPullParser.nextText());
				}
				if ("Msg".equals(nodeName) && drvPost != null) {
					drvPost.setMsg(xmlPullParser.nextText());
				}
				if ("MsgDate".equals(nodeName) && drvPost != null) {
					drvPost.setMsgDate(xmlPullParser.nextText());
				}
				if ("Click".equals(nodeName) && drvPost != null) {
					drvPost.setClicks(xmlPullParser.nextText());
				}
				if ("ID".equals(nodeName) && drvPost != null) {
					drvPost.setID(xmlPullParser.nextText());

				}
				if ("Read".equals(nodeName) && drvPost != null) {
					drvPost.setRead(xmlPullParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				// The finished SysMsg is added only when its ResultBack element closes.
				if ("ResultBack".equals(nodeName)) {
					listDrvPost.add(drvPost);
				}
				break;
			}
			eventType = xmlPullParser.next();
		}
		return listDrvPost;
		} finally {
			in.close();
		}
	}

	// 继承Thread,来实现多线程
	class ExcuteRunnable extends Thread {
		private String dat;

		/**
		 * Worker thread started by refreshNews; the string argument is only stored.
		 */
		ExcuteRunnable(String dat) {
			this.dat = dat;
		}

		@Override
		public void run() {
			try {

				Log.i("147-", "Thread_run");
				// LoginT does the blocking network call off the UI thread, and only the handler
				// message touches the views afterwards.
				LoginT();
				Log.i("149-", "Thread_search_car(null) ok");
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				// Reached only if LoginT throws past GetDrvPost's own catch; the handler still
				// decides its branch from LogOK.
				handler.sendEmptyMessage(1);
			}

		}// run
	}// Thread

}// end class
