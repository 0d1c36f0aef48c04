/*
 * Shows the chapter list of a serialized book stored in a local database, keeps it in step with an
 * XML chapter feed on one of two servers, and opens a chapter in bookContent when a row is tapped.
 * getData reloads the rows and the saved language and server choices from DBAdapter into two
 * index-aligned lists, and getAdapter wraps them for the ListView. Background tasks and threads do
 * all network work and report back through myHandler or runOnUiThread. The handler shows toasts,
 * rebuilds the list or drives the progress dialog. Managed dialogs built in onCreateDialog let the
 * user switch title script or working server, and a server switch deletes and reloads the stored
 * list.
 */
package mshy.zhiyou.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import util.zhiyou.app.DataBean;

public class booklist extends Activity {
	/**
	 * Number of chapter rows loaded by the last getData call. UpdateTask compares it with the
	 * feed's chapter count and starts appending at this index.
	 */
	int count;// 全部章节的数目
	/**
	 * Opened and closed around each use rather than held open, and every user checks isOpen first.
	 */
	private DBAdapter db;
	private List<String> listTitle;
	ListView listView;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Progress maximum for the server-switch dialog. The SERVERDOWN message sets it to the feed's
	 * chapter count before the dialog is shown.
	 */
	private int MAX_PROGRESS = 100;
	private int mProgress = 0;
	/**
	 * REFRESH through SERVERDOWN and BOOKMARK are message codes for myHandler, while ONE_ID
	 * through FIVE_ID are menu item IDs. Some values coincide, for example REFRESH and ONE_ID are
	 * both Menu.FIRST, but the two sets are only compared in separate places.
	 */
	public static final int REFRESH = Menu.FIRST;
	public static final int ONE_ID = Menu.FIRST;
	public static final int TWO_ID = Menu.FIRST + 1;
	public static final int THREE_ID = Menu.FIRST + 2;
	public static final int FOUR_ID = Menu.FIRST + 3;
	public static final int FIVE_ID = Menu.FIRST + 4;
	public static final int BOOKMARK = Menu.FIRST + 7;
	/**
	 * PREREAD doubles as the preference-row key for the language choice in getPreReadTitle and
	 * updateTitle. Keys 1 and 3 are used for the bookmark title and the server.
	 */
	public static final int PREREAD = Menu.FIRST + 1;
	public static final int NOREFRESH = Menu.FIRST + 2;
	public static final int SOCKETERROR = Menu.FIRST + 3;
	public static final int SERVERERROR = Menu.FIRST + 4;
	public static final int DOWNOVER = Menu.FIRST + 5;
	public static final int SERVERDOWN = Menu.FIRST + 6;
	/**
	 * Dialog IDs for showDialog, handled in onCreateDialog together with DIALOG_PROGRESS.
	 */
	private static final int LANGUE_CHOICE = 8;
	private static final int SERVER_CHOICE = 9;
	/**
	 * 0 shows titles as stored. Any other value converts them with gb2big5 and decodes the bytes
	 * as Big5.
	 */
	public int select_language = 0;
	/**
	 * select_server is the choice pending in the server dialog, and selected_server is the server
	 * whose URLs are in use. The value 0 picks the first URL resources and 1 picks the second.
	 */
	public int select_server = 0;
	public int selected_server = 0;
	/**
	 * Assigned in onCreate on the UI thread, so messages sent from background tasks are handled
	 * there. UpdateTask is started only after this is assigned.
	 */
	public Handler myHandler = null;
	private DataArrayAdapter DataAdapter = null;
	private List<DataBean> bookItemList = null;
	private gb2big5 converter = null;
	private static final int DIALOG_PROGRESS = 0;
	/**
	 * Starts as the resource labels and is overwritten by the probes with status strings that the
	 * server dialog compares verbatim.
	 */
	private String[] serverlist = null;
	Button jinb = null;
	private String btnTxt = "获取更多积分  (你当前的";
	static int coinNum = 0;
	private boolean isGoApk = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);
		setProgressBarIndeterminateVisibility(true);
		serverlist = getResources().getStringArray(R.array.select_server);
		converter = gb2big5.getInstance(this);
		if (db == null)
			db = new DBAdapter(this);
		listTitle = new ArrayList<String>();
		bookItemList = new ArrayList<DataBean>();
		listView = findViewById(R.id.listView1);
		listView.setAdapter(getAdapter());
		// getBookMarkId searches listTitle, so it must run after getAdapter has refilled that list.
		// It returns -1 when the stored title is not in the current list.
		listView.setSelection(getBookMarkId());
		// Every message, including an unknown code, ends by hiding the title-bar spinner that
		// onCreate turned on.
		myHandler = new Handler() {
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case booklist.SERVERDOWN:
					Toast.makeText(booklist.this, "你选择了" + select_server,
							Toast.LENGTH_LONG).show();
					Bundle data = msg.getData();
					// onCreateDialog reads MAX_PROGRESS when it builds the dialog, so the length
					// is stored before showDialog is called.
					MAX_PROGRESS = data.getInt("length");
					showDialog(DIALOG_PROGRESS);
					mProgress = 0;
					mProgressDialog.setProgress(0);
					break;
				case booklist.REFRESH:
					// Sent after chapters are stored. Rebuilding the adapter reruns getData, so
					// count and listTitle already include the new rows when the last title is
					// read.
					listView.setAdapter(getAdapter());
					listView.setSelection(getBookMarkId());
					Toast.makeText(booklist.this,
							"更新到" + listTitle.get(count - 1), Toast.LENGTH_LONG)
							.show();
					setTitle(new StringBuilder(getResources().getString(
							R.string.app_name))
							.append("|更到")
							.append(listTitle.get(count - 1)).toString());
					break;
				case booklist.NOREFRESH:
					Toast.makeText(booklist.this, "没有新的更新！",
							Toast.LENGTH_LONG).show();
					break;
				case booklist.SOCKETERROR:
					Toast.makeText(booklist.this,
							"网络不正常，请检查！或者使用备用服务器(推荐使用3G或WIFI网络)",
							Toast.LENGTH_LONG).show();
					break;
				case booklist.SERVERERROR:
					Toast.makeText(booklist.this, "服务器出现异常！可以使用备用服务器",
							Toast.LENGTH_LONG).show();
					break;
				case booklist.DOWNOVER:
					Toast.makeText(booklist.this, "内容下载到最新章节，可供离线阅读",
							Toast.LENGTH_LONG).show();
					break;
				case booklist.BOOKMARK:
					listView.setSelection(getBookMarkId());
					break;

				}
				setProgressBarIndeterminateVisibility(false);
				super.handleMessage(msg);
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(booklist.this, bookContent.class);
				Bundle bundle = new Bundle();
				// Stored URLs are relative, and the base for the working server is prepended. A
				// server value other than 0 or 1 leaves the URL unchanged.
				String url = bookItemList.get(position).getUrl();
				String title = bookItemList.get(position).getTitle();
				if (selected_server == 0)
					url = new StringBuilder(getResources().getString(
							R.string.url_base)).append(url).toString();
				else if (selected_server == 1)
					url = new StringBuilder(getResources().getString(
							R.string.url_base1)).append(url).toString();
				// titleID is the row position, the same index used for bookItemList and listTitle.
				bundle.putInt("titleID", position);
				bundle.putString("url", url);
				bundle.putString("title", title);
				bundle.putInt("select_language", select_language);
				bundle.putInt("select_server", selected_server);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		// 有章节时在标题中显示最新章节
		if (count > 0) {
			setTitle(new StringBuilder(getResources().getString(
					R.string.app_name))
					.append("|更到")
					.append(listTitle.get(count - 1)).toString());
		} else {
			setTitle(getResources().getString(R.string.app_name));
		}

		// 开启后台启动线程，进行程序的更新信息获取显示。
		new UpdateTask(booklist.this).execute("");
		Toast.makeText(booklist.this, "后台更新线程开启，正在更新中",
				Toast.LENGTH_LONG).show();
	}

	// 获取适配器，用来加载书籍列表
	private DataArrayAdapter getAdapter() {
		// Refills both lists from the database and wraps bookItemList, building a new adapter on
		// each call.
		getData();
		DataAdapter = new DataArrayAdapter(this, bookItemList);
		return DataAdapter;
	}

	// 从数据库里取出保存的章节主题，获取当前的连接，获取章节数目等信息
	private List<String> getData() {
		// Both lists are cleared first, so repeated calls after a language change or refresh do
		// not duplicate rows.
		listTitle.clear();
		bookItemList.clear();

		if (!db.isOpen())
			db.open();
		// Column 1 of a preference row holds its value as text. With no language row, the language
		// falls back to 0.
		Cursor cc = db.getPreReadTitle(PREREAD);
		if (cc.getCount() < 1)
			select_language = 0;
		else
			select_language = Integer.parseInt(cc.getString(1));
		cc.close();
		Cursor selectserver = db.getPreReadTitle(3);
		// Without a saved server row, selected_server keeps its current value, which is 0 on first
		// start.
		if (selectserver.getCount() >= 1)
			selected_server = Integer.parseInt(selectserver.getString(1));
		// Resetting the pending choice makes the server dialog start from the working server.
		select_server = selected_server;
		selectserver.close();
		Cursor c = db.getAllTitles();
		if (c.moveToFirst())
			do {
				DataBean dataBean = new DataBean();
				// In getAllTitles rows, column 0 is the title and column 1 the relative URL.
				dataBean.setUrl(c.getString(1));
				String title;
				if (select_language == 0) {
					title = c.getString(0);
					listTitle.add(title);
					dataBean.setTitle(title);
				} else {
					title = c.getString(0);
					// Any conversion failure falls back to the stored title, so every row still
					// adds one entry to both lists and they stay index-aligned. Item clicks index
					// bookItemList and bookmarks index listTitle.
					try {
						title = new String(converter.gb2big5(c.getString(0)), "big5");
						listTitle.add(title);
						dataBean.setTitle(title);
					} catch (UnsupportedEncodingException e) {
						listTitle.add(title);
						dataBean.setTitle(title);
					} catch (Exception e) {
						listTitle.add(title);
						dataBean.setTitle(title);
					}
				}
				bookItemList.add(dataBean);
			} while (c.moveToNext());
		// count always equals both bookItemList.size() and listTitle.size(), because each row adds
		// exactly one entry to each list.
		count = bookItemList.size();
		c.close();
		if (db.isOpen())
			db.close();
		// The same bookItemList object is cleared and refilled on every call and handed to the
		// application object each time.
		MyApplication appState = ((MyApplication) getApplicationContext());
		appState.setList(bookItemList);
		return listTitle;
	}

	// 菜单的显示
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items are added each time the menu is created, and their selection is handled in
		// onMenuItemSelected.
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The ID is read and discarded; menu actions are dispatched in onMenuItemSelected instead.
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	private void populateMenu(Menu menu) {
		// FIVE_ID is added second, so the server item appears before the script, bookmark and exit
		// items.
		menu.add(0, ONE_ID, 0, "更多连载书籍");
		menu.add(0, FIVE_ID, 0, "备用");
		menu.add(0, TWO_ID, 0, "繁/简");
		menu.add(0, THREE_ID, 0, "书签");
		menu.add(0, FOUR_ID, 0, "退出");
	}

	/**
	 * 捕获相应的事件ID号
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		// 退出程序
		if (FOUR_ID == id) {
			// Killing the process ends the app at once.
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
		}
		// 跳转书签位置
		if (THREE_ID == id) {
			// The jump goes through myHandler, whose BOOKMARK case reselects the saved row and
			// hides the spinner.
			Message message = new Message();
			message.what = booklist.BOOKMARK;
			myHandler.sendMessage(message);
		}
		// 选择章节名称以不同的字体显示
		if (TWO_ID == id)
			showDialog(LANGUE_CHOICE);
		// 跳转到连载书籍列表查询
		if (ONE_ID == id) {
			// Opens a market search by publisher, which needs an installed app that handles
			// market: URIs.
			Uri uri = Uri.parse("market://search?q=pub:kid");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
		// 弹出服务器信息，选择工作服务器
		if (FIVE_ID == id) {
			// The probe does network I/O, so it runs on its own thread, and the dialog then
			// shows on the UI thread.
			new Thread() {
				// Server two is probed first, then server one. A non-200 reply or any URL,
				// resource or I/O exception marks that server ERROR. The OK handler of
				// SERVER_CHOICE matches these exact strings, spacing included, so any label change
				// must be made in both places.
				public void run() {
					try {
						URL url1 = new URL(
								getResources().getString(R.string.book_url1));
						HttpURLConnection httpConn1 = (HttpURLConnection) url1
								.openConnection();
						if (httpConn1.getResponseCode() == HttpURLConnection.HTTP_OK)
							serverlist[1] = "服务器二     " + "RUNNING...";
						else
							serverlist[1] = "服务器二     " + "ERROR...";
					} catch (MalformedURLException e1) {
						serverlist[1] = "服务器二     " + "ERROR...";
					} catch (Resources.NotFoundException e) {
						serverlist[1] = "服务器二     " + "ERROR...";
					} catch (IOException e) {
						serverlist[1] = "服务器二     " + "ERROR...";
					}
					try {
						URL url = new URL(getResources().getString(R.string.book_url));
						HttpURLConnection httpConn = (HttpURLConnection) url
								.openConnection();
						if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
							serverlist[0] = "服务器一     " + "RUNNING...";
						else
							serverlist[0] = "服务器一     " + "ERROR...";
					} catch (MalformedURLException e) {
						serverlist[0] = "服务器一     " + "ERROR...";
					} catch (Resources.NotFoundException e) {
						serverlist[0] = "服务器一     " + "ERROR...";
					} catch (IOException e) {
						serverlist[0] = "服务器一     " + "ERROR...";
					}
					// showDialog must run on the UI thread, and it runs here only after both
					// statuses are written.
					runOnUiThread(new Runnable() {
						public void run() {
							showDialog(SERVER_CHOICE);
						}
					});
				}
			}.start();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * 监听Back键按下事件
	 * 
	 * 注意: super.onKeyDown(keyCode, event)表示默认动作,比如点Back键会退出Activity
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is taken. Returning true stops the default finish and shows
		// the exit prompt instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@SuppressWarnings("deprecation")
	protected void dialog() {
		// Confirm kills the process, and Cancel calls onPause and then only dismisses the prompt.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				booklist.this.onPause();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@SuppressWarnings("deprecation")
	protected void dialogDown() {
		// Confirm starts DownTask in the background and lets reading continue.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要下载?（请确保有足够的空间，1500章估计20M的容量,不下载默认的是网络读取,**如下载的话，下次打开软件会有短暂的黑屏，这是在载入本地数据库，不影响阅读）建议不下载，省内存;");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new DownTask(booklist.this).execute("");
				Toast.makeText(booklist.this, "下载线程开启，你可以继续阅读...",
						Toast.LENGTH_LONG).show();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				booklist.this.onPause();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 提示谨慎使用服务器切换
	@SuppressWarnings("deprecation")
	protected void dialogServer() {
		// Both buttons only dismiss, so the prompt changes no state.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请谨慎使用服务器切换,只有当服务器ERROR的情况下才能使用！");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				booklist.this.onPause();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onConfigurationChanged(Configuration mConfig) {
		super.onConfigurationChanged(mConfig);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this once per ID and reuses the dialog it returns. Values read here,
		// such as MAX_PROGRESS and the checked items, are therefore those at first display.
		Dialog dl;
		switch (id) {
		case DIALOG_PROGRESS:
			mProgressDialog = new ProgressDialog(booklist.this);
			mProgressDialog
					.setIcon(android.R.drawable.ic_menu_compass);
			mProgressDialog.setTitle(R.string.progressbar);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(MAX_PROGRESS);
			// Both listeners are empty, so either button just dismisses the dialog while
			// ServerDownTask keeps running.
			mProgressDialog.setButton(getText(R.string.alert_dialog_hide),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			mProgressDialog.setButton2(getText(R.string.alert_dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			dl = mProgressDialog;
			break;
		case LANGUE_CHOICE:
			dl = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_preferences)
					.setTitle(R.string.langue_choice)
					.setSingleChoiceItems(R.array.select_langue,
							select_language,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The tap takes effect in memory at once. If the user cancels,
									// the value stays until the next getData reloads the saved
									// one.
									select_language = whichButton;

								}

							})
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Inserts the language row when none exists, otherwise updates
									// the row keyed by PREREAD. It then rebuilds the list so the
									// titles are converted again.
									if (!db.isOpen())
										db.open();
									Cursor c = db
											.getPreReadTitle(booklist.PREREAD);
									if (c.getCount() < 1)
										db.insertPreTitle(Integer
												.toString(select_language));
									else
										db.updateTitle(PREREAD,
												Integer.toString(select_language));
									c.close();
									if (db.isOpen())
										db.close();
									listView.setAdapter(getAdapter());
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case SERVER_CHOICE:
			dl = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_preferences)
					.setTitle(R.string.server_choice)
					.setSingleChoiceItems(serverlist, selected_server,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									select_server = whichButton;

								}

							})
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// For example, with server one ERROR, server two RUNNING,
									// working server 0 and a pick of 1, neither the both-running
									// nor the both-error case applies and the choice differs.
									// Because server one is not RUNNING, the switch happens and
									// ServerDownTask reloads from server two. Picking the other
									// server while the current one reports RUNNING only shows a
									// toast.
									if (serverlist[0]
											.equals("服务器一     RUNNING...")
											&& serverlist[1]
													.equals("服务器二     RUNNING...")) {
										Toast
												.makeText(
														booklist.this,
														"两个服务器都运行正常，毋须切换（可能是内容加载超时，请重试）",
														Toast.LENGTH_LONG)
												.show();
									} else if (serverlist[0]
											.equals("服务器一     ERROR...")
											&& serverlist[1]
													.equals("服务器二     ERROR...")) {
										Toast
												.makeText(
														booklist.this,
														"两个服务器都无法连接，请检查自身网络，或者更新最新软件",
														Toast.LENGTH_LONG)
												.show();
									} else if (select_server == selected_server)
										;
									else {
										if (select_server == 0) {
											if (serverlist[1]
													.equals("服务器二     RUNNING..."))
												Toast
														.makeText(
																booklist.this,
																"服务器二运行正常，毋须切换",
																Toast.LENGTH_LONG)
														.show();
											else {
												// selected_server changes before the task runs,
												// while the task itself reads select_server to pick
												// its URL.
												selected_server = select_server;
												new ServerDownTask(
														booklist.this)
														.execute("");
											}
										}
										if (select_server == 1) {
											if (serverlist[0]
													.equals("服务器一     RUNNING..."))
												Toast
														.makeText(
																booklist.this,
																"服务器一运行正常，毋须切换",
																Toast.LENGTH_LONG)
														.show();
											else {
												selected_server = select_server;
												new ServerDownTask(
														booklist.this)
														.execute("");
											}
										}
									}

								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			dl = null;
		}
		return dl;
	}

	// 自动获取书签功能，获取到上次阅读的位置
	int getBookMarkId() {
		// Returns 0 when there is no bookmark row, otherwise the index of the saved title in
		// listTitle. Both cases show a toast, so each call is visible to the user.
		if (!db.isOpen())
			db.open();
		int bookid;
		Cursor c = db.getPreReadTitle(1);
		if (c.getCount() < 1) {
			Toast.makeText(booklist.this, "还没有书签记录", Toast.LENGTH_LONG).show();
			bookid = 0;
		} else {
			bookid = listTitle.indexOf(c.getString(1));
			Toast.makeText(booklist.this, "你上次阅读到 " + c.getString(1),
					Toast.LENGTH_LONG).show();
		}
		c.close();
		if (db.isOpen())
			db.close();
		return bookid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// AsyncTask异步线程，用来更新书籍目录
	private class UpdateTask extends AsyncTask<Object, Void, Void> {
		booklist activity;

		public UpdateTask(booklist activity) {
			this.activity = activity;
		}

		/**
		 * Runs on a worker thread, and it reaches the UI only through serverlist and myHandler
		 * messages.
		 */
		protected Void doInBackground(Object... params) {
			if (db == null)
				db = new DBAdapter(activity);
			URL url;
			try {
				if (selected_server == 0) {
					url = new URL(getResources().getString(R.string.book_url));
					System.out.println(getResources().getString(
							R.string.book_url));
				} else if (selected_server == 1) {
					url = new URL(getResources().getString(R.string.book_url1));
					System.out.println(getResources().getString(
							R.string.book_url1));
				} else
					url = null;
				HttpURLConnection httpConn = (HttpURLConnection) url
						.openConnection();
				HttpURLConnection.setFollowRedirects(true);
				httpConn.setRequestMethod("GET");
				httpConn.setRequestProperty("User-Agent",
						"Mozilla/4.0(compatible;MSIE 6.0;Windows 2000)");
				// getInputStream throws IOException for 4xx and 5xx replies, so those reach the
				// IOException branch and send SOCKETERROR.
				InputStream istream = httpConn.getInputStream();
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 服务器正常
					// 如果当前服务器正常，设置当前的工作服务器为正常
					if (selected_server == 0)
						serverlist[0] = "服务器一     " + "RUNNING...";
					else if (selected_server == 1)
						serverlist[1] = "服务器二     " + "RUNNING...";
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						// With this feature the parser rejects any document that has a DOCTYPE. A
						// parser that lacks the feature throws here and then parses with its
						// defaults.
						factory.setFeature(
								"http://apache.org/xml/features/disallow-doctype-decl",
								true);
					} catch (ParserConfigurationException e) {
						// 解析器不支持该特性时按默认方式解析
					}
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(istream);
					// Each ChapterList element counts as one chapter, and ChapterTitle and
					// ChapterUrl are read at the same index j.
					NodeList nl = doc.getElementsByTagName("ChapterList");
					System.out.println(new StringBuilder(Integer.toString(nl
							.getLength())).append("============").append(
							Integer.toString(count)).toString());
					// 判断更新的章节数是否一致，不一致则开启更新进程
					if (nl.getLength() != count) {
						// For example, with 120 stored rows and 125 in the feed, j runs from 120
						// to 124 and five rows are added. If the feed has fewer entries than
						// count, the loop is skipped but REFRESH is still sent.
						for (int j = count; j < nl.getLength(); j++) {
							String Title = doc.getElementsByTagName(
									"ChapterTitle").item(j).getFirstChild()
									.getNodeValue();
							// Chapter markers are stripped before storing, so stored titles, and
							// the bookmark compared with them, are in the cleaned form.
							Title = Title.replace("【第二更】", "");
							Title = Title.replace("【第四更！】", "");
							Title = Title.replace("【第三更！】", "");
							Title = Title.replace("【第五更！】", "");
							String bookTitle = Title.replace("【第一更！】", "");
							String bookurl = doc
									.getElementsByTagName("ChapterUrl")
									.item(j).getFirstChild().getNodeValue();
							if (!db.isOpen())
								db.open();
							// j is 0 only when the table was empty, so the first fill also inserts
							// the bookmark, language and server preference rows, in that order.
							if (j == 0) {
								db.insertPreTitle(bookTitle);
								db.insertPreTitle(Integer
										.toString(select_language));
								db.insertPreTitle(Integer
										.toString(selected_server));
							}
							db.insertTitle(bookTitle, bookurl, null, j);
							System.out.println(new StringBuilder(
									"insert successful!!").append(j).toString());
						}
						if (db.isOpen())
							db.close();
						Message message = new Message();
						message.what = booklist.REFRESH;
						myHandler.sendMessage(message);

					} else { // 自动升级做罢，若没有新的加入，提示没有书籍更新
						Message message = new Message();
						message.what = booklist.NOREFRESH;
						myHandler.sendMessage(message);
					}
				} else { // 服务器失败
					// A reply other than 200 marks only the working server's label as ERROR.
					if (selected_server == 0)
						serverlist[0] = "服务器一" + "    ERROR...";
					else if (selected_server == 1)
						serverlist[1] = "服务器二" + "    ERROR...";
					Message message = new Message();
					message.what = booklist.SERVERERROR;
					myHandler.sendMessage(message);
				}
			} catch (MalformedURLException e) {
				// Each caught exception marks the working server ERROR and sends SOCKETERROR.
				if (selected_server == 0)
					serverlist[0] = "服务器一" + "    ERROR...";
				else if (selected_server == 1)
					serverlist[1] = "服务器二" + "    ERROR...";
				Message message = new Message();
				message.what = booklist.SOCKETERROR;
				myHandler.sendMessage(message);
			} catch (IOException e) {
				if (selected_server == 0)
					serverlist[0] = "服务器一" + "    ERROR...";
				else if (selected_server == 1)
					serverlist[1] = "服务器二" + "    ERROR...";
				Message message = new Message();
				message.what = booklist.SOCKETERROR;
				myHandler.sendMessage(message);
			} catch (ParserConfigurationException e) {
				if (selected_server == 0)
					serverlist[0] = "服务器一" + "    ERROR...";
				else if (selected_server == 1)
					serverlist[1] = "服务器二" + "    ERROR...";
				Message message = new Message();
				message.what = booklist.SOCKETERROR;
				myHandler.sendMessage(message);
			} catch (SAXException e) {
				if (selected_server == 0)
					serverlist[0] = "服务器一" + "    ERROR...";
				else if (selected_server == 1)
					serverlist[1] = "服务器二" + "    ERROR...";
				Message message = new Message();
				message.what = booklist.SOCKETERROR;
				myHandler.sendMessage(message);
			}
			return null;
		}

	}

	// 服务器切换，重新下载章节目录
	private class ServerDownTask extends AsyncTask<Object, Void, Void> {
		booklist activity;

		public ServerDownTask(booklist activity) {
			this.activity = activity;
		}

		/**
		 * Every stored chapter is deleted before connecting, so a failure after this point leaves
		 * the table empty until a later fill.
		 */
		protected Void doInBackground(Object... params) {
			URL url = null;
			if (db == null)
				db = new DBAdapter(activity);
			if (!db.isOpen())
				db.open();
			// 删除原先的数据库资料
			db.deletebooklist();
			try {
				// 如果是切换到服务器1，则切换url到服务器一
				if (select_server == 0) {
					// Uses select_server, the choice confirmed in the dialog.
					url = new URL(getResources().getString(R.string.book_url));
					System.out.println(getResources().getString(
							R.string.book_url));
				} else if (select_server == 1) {
					url = new URL(getResources().getString(R.string.book_url1));
					System.out.println(getResources().getString(
							R.string.book_url1));
				}
				// 获取目录内容
				HttpURLConnection httpConn = (HttpURLConnection) url
						.openConnection();
				HttpURLConnection.setFollowRedirects(true);
				httpConn.setRequestMethod("GET");
				httpConn.setRequestProperty("User-Agent",
						"Mozilla/4.0(compatible;MSIE 6.0;Windows 2000)");
				InputStream istream = httpConn.getInputStream();
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 一切正常
					Message message = new Message();
					// SERVERDOWN carries the chapter count, so the UI can size and show the
					// progress dialog before the first progress update arrives.
					message.what = booklist.SERVERDOWN;
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						factory.setFeature(
								"http://apache.org/xml/features/disallow-doctype-decl",
								true);
					} catch (ParserConfigurationException e) {
						// 解析器不支持该特性时按默认方式解析
					}
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(istream);
					NodeList nl = doc.getElementsByTagName("ChapterList");
					Bundle bd = new Bundle();
					bd.putInt("length", nl.getLength());
					message.setData(bd);
					myHandler.sendMessage(message);
					// 获得内容，存入数据库
					for (int j = 0; j < nl.getLength(); j++) {
						String Title = doc.getElementsByTagName("ChapterTitle")
								.item(j).getFirstChild().getNodeValue();
						// The markers removed here differ from the set UpdateTask removes.
						Title = Title.replace("(求推荐票!)", "");
						Title = Title.replace("（推荐啊，推荐）", "");
						Title = Title.replace("（求推荐收藏）", "");
						Title = Title.replace("（票啊，票）", "");
						Title = Title.replace("（求推荐票！！）", "");
						Title = Title.replace("（求推荐，求收藏！）", "");
						Title = Title.replace("（晚上还有一更，求推荐！）", "");
						Title = Title.replace("（第三更！）", "");
						Title = Title.replace("【第二更！】", "");
						Title = Title.replace("【第三更！】", "");
						Title = Title.replace("【第五更！】", "");
						String bookTitle = Title.replace("【第二更！】", "");
						String bookurl = doc.getElementsByTagName("ChapterUrl")
								.item(j).getFirstChild().getNodeValue();
						if (!db.isOpen())
							db.open();
						if (j == 0) {
							// Updates keys 1 and 3 rather than inserting. This sets the bookmark
							// to the first chapter title and records the new server.
							db.updateTitle(1, bookTitle);
							db.updateTitle(3, Integer
									.toString(select_server));
						}
						db.insertTitle(bookTitle, bookurl, null, j);
						// Progress runs from 0 to length - 1 against a maximum of length. With
						// 1500 chapters, the last value set is 1499. It goes through myHandler, after
						// SERVERDOWN has shown the dialog.
						final int progress = j;
						myHandler.post(new Runnable() {
							public void run() {
								mProgressDialog.setProgress(progress);
							}
						});
						System.out.println(new StringBuilder(
								"insert successful!!").append(j).toString());
					}
					// 数据下载完毕
					if (db.isOpen())
						db.close();
					// Posted through the same handler, so it runs after every queued progress
					// update and before REFRESH rebuilds the list.
					myHandler.post(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
						}
					});
					Message message1 = new Message();
					message1.what = booklist.REFRESH;
					myHandler.sendMessage(message1);

				} else { // 服务器失败
					Message message = new Message();
					message.what = booklist.SERVERERROR;
					myHandler.sendMessage(message);
				}
			} catch (IOException | ParserConfigurationException | SAXException e) {
				// I/O and parser failures alike are reported as SOCKETERROR.
				Message message = new Message();
				message.what = booklist.SOCKETERROR;
				myHandler.sendMessage(message);
			}
			return null;
		}

	}

	// 下载线程开启
	private class DownTask extends AsyncTask<Object, Void, Void> {
		booklist activity;

		public DownTask(booklist activity) {
			this.activity = activity;
		}

		protected Void doInBackground(Object... params) {
			if (db == null)
				db = new DBAdapter(activity);

			URL url;
			try {
				// Always uses the first server's URL, whichever server is selected, and the reply
				// is used only to check its status.
				url = new URL(getResources().getString(R.string.book_url));
				// 下载内容，存入数据库
				HttpURLConnection httpConn = (HttpURLConnection) url
						.openConnection();
				HttpURLConnection.setFollowRedirects(true);
				httpConn.setRequestMethod("GET");
				httpConn.setRequestProperty("User-Agent",
						"Mozilla/4.0(compatible;MSIE 6.0;Windows 2000)");
				httpConn.getInputStream();
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 一切正常
					if (!db.isOpen())
						db.open();
					Cursor c = db.getAllTitles();
					if (c.moveToFirst()) {
						do {
							// Column 2 is the stored content and column 3 the chapter index. Only
							// rows with null or empty content are passed to updateTitle, each with
							// its own title, URL, content and index.
							String content = c.getString(2);
							if (content == null || content.equals("")) {
								db.updateTitle(c.getString(0), c.getString(1),
										content, c.getInt(3));
								System.out.println(getResources().getString(
										R.string.url_base)
										+ c.getString(1)
										+ "   successful!!!!!!!!!!!!!!!"
										+ c.getInt(3));
							}
						} while (c.moveToNext());
						// DOWNOVER is sent only when at least one row exists. A non-200 reply
						// sends no message.
						Message message = new Message();
						message.what = booklist.DOWNOVER;
						myHandler.sendMessage(message);

					}
					c.close();
					// 数据下载完毕
					if (db.isOpen())
						db.close();
				}
			} catch (IOException e) {
				Message message = new Message();
				message.what = booklist.SOCKETERROR;
				myHandler.sendMessage(message);
			}
			return null;
		}

	}

}
