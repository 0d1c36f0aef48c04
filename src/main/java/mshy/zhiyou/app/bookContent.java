/*
 * Shows one book chapter in a WebView and lets the reader step to the previous or next chapter.
 * onCreate reads the chapter index, title, url, language and server from the intent extras, then
 * starts GetDataThread. That task looks the chapter up in the local database by title, fetches it
 * with GetHttpData when no text is stored, strips hidden filler markup, and then loads the result
 * into the WebView on the UI thread. The prev/next buttons move titleid through the list held by
 * MyApplication and start a fresh task. Any key press saves the current title to the database as
 * the last one read.
 */
package mshy.zhiyou.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adwo.adsdk.AdwoAdView;

import java.io.UnsupportedEncodingException;

import util.zhiyou.app.DataBean;

public class bookContent extends Activity {
	private String title = null;
	private String contenturl = null;
	/**
	 * Written by the background task and read in onPostExecute, so each task overwrites the
	 * previous chapter's text.
	 */
	private String chapterContent = "";
	/**
	 * Zero shows text as stored; any other value converts the title to simplified for lookup and
	 * the content to big5 for display.
	 */
	private int languageid = 0;
	/**
	 * Selects the URL resources: 0 uses the first set, 1 the second. For building contenturl, any
	 * non-zero value uses the second set.
	 */
	private int serverid = 0;
	/**
	 * Index into appState's chapter list; the buttons keep it within 0 to size - 1.
	 */
	private int titleid = 0;
	private WebView wv = null;
	/**
	 * Opened and closed around each use, so every reader checks isOpen first.
	 */
	private DBAdapter db = null;
	private MyApplication appState;
	private TextView tvTitle;
	private ProgressDialog dialog = null;
	public static final int NETWORK = 1;
	public static final int LOCAL = 2;
	public static final int SHOWDATA = 3;
	private static final int DIALOG_LOADING = 0;
	private final String mimeType = "text/html";
	private final String encoding = "UTF-8";
	public Handler contentHandler = null;
	private gb2big5 converter = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookcontent);
		this.showDialog(DIALOG_LOADING);
        LinearLayout adLayout = findViewById(R.id.AdLinearLayout);
        // Adwo_PID is an instance field, so it is already set when onCreate runs.
        adview = new AdwoAdView(this, Adwo_PID, 0x400080, 0xff0000, false, 30);
        adLayout.addView(adview);

		// The application object holds the chapter list that getBean and getList read from.
		appState = (MyApplication) getApplicationContext();
		if (null == db)
			db = new DBAdapter(this);
		Bundle bundle = this.getIntent().getExtras();
		titleid = bundle.getInt("titleID");
		title = bundle.getString("title");
		tvTitle = this.findViewById(R.id.contentTitle);
		tvTitle.setText(title);
		contenturl = bundle.getString("url");
		languageid = bundle.getInt("select_language");
		serverid = bundle.getInt("select_server");
		// Only SHOWDATA is handled here; the task's NETWORK and LOCAL messages match no case and
		// go straight to the superclass.
		contentHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOWDATA:
					// A serverid other than 0 or 1 loads nothing, but the dialog is still
					// dismissed.
					if (serverid == 0) {
						wv.loadDataWithBaseURL(getResources().getString(
								R.string.book_url),
								"<meta HTTP-EQUIV=\"Content-Type\" content=\"text/html; charset=big5\" />"
										+ chapterContent, mimeType,
								encoding, "");
					} else if (serverid == 1) {
						wv.loadDataWithBaseURL(getResources().getString(
								R.string.book_url1),
								"<meta HTTP-EQUIV=\"Content-Type\" content=\"text/html; charset=big5\" />"
										+ chapterContent, mimeType,
								encoding, "");
					}
					if (null != dialog) {
						if (dialog.isShowing()) {
							bookContent.this.dismissDialog(DIALOG_LOADING);
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		wv = this.findViewById(R.id.wv);
		// Passing false clears only the in-memory cache and keeps disk files.
		wv.clearCache(false);
		wv.getSettings().setJavaScriptEnabled(false);
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.getSettings().setBuiltInZoomControls(true);
		// The task uses wv and contentHandler, so it starts once both are set.
		new GetDataThread().execute();

		ImageView prebtn = this.findViewById(R.id.preitem);
		prebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At titleid 0 the check gives -1 and the toast is shown; titleid is never allowed
				// below 0.
				if ((titleid - 1) >= 0) {
					titleid--;
					DataBean bean = appState.getBean(titleid);
					// Dialogs are managed, so onCreateDialog builds the progress dialog only once
					// and later calls just show it again.
					showDialog(DIALOG_LOADING);
					title = bean.getTitle();
					// The stored bean URL is relative, so the server's base prefix is added to it.
					if (serverid == 0) {
						contenturl = getResources().getString(
								R.string.url_base)
								+ bean.getUrl();
					} else {
						contenturl = getResources().getString(
								R.string.url_base1)
								+ bean.getUrl();
					}

					tvTitle.setText(bean.getTitle());
					showDialog(DIALOG_LOADING);
					new GetDataThread().execute();
				} else {
					Toast.makeText(bookContent.this, "没有上一章了", Toast.LENGTH_LONG)
							.show();
				}
			}

		});
		ImageView nextbtn = this.findViewById(R.id.nextitem);
		nextbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The task reopens the database itself, so closing it here only releases it
				// between lookups.
				if (db.isOpen()) {
					db.close();
				}
				// With 10 chapters, titleid 9 reaches 10 - 1 and shows the toast, so titleid never
				// goes past the last index.
				if (titleid >= appState.getList().size() - 1) {
					Toast.makeText(bookContent.this, "没有下一篇了",
							Toast.LENGTH_LONG).show();
				} else {
					titleid++;
					DataBean bean = appState.getBean(titleid);
					title = bean.getTitle();
					if (serverid == 0) {
						contenturl = getResources().getString(
								R.string.url_base)
								+ bean.getUrl();
					} else {
						contenturl = getResources().getString(
								R.string.url_base1)
								+ bean.getUrl();
					}

					tvTitle.setText(bean.getTitle());
					showDialog(DIALOG_LOADING);
					new GetDataThread().execute();
				}

			}

		});
	}

	/**
	 * Runs on every key, not just back: it saves the title, then lets the superclass handle the
	 * key, so back still finishes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (null == db) {
			db = new DBAdapter(this);
		}
		if (!db.isOpen()) {
			db.open();
		}
		// Row 1 is the single last-read record; it is inserted the first time and updated after
		// that.
		Cursor c = db.getPreReadTitle(1);
		if (c.getCount() < 1) {
			db.insertPreTitle(title);
		} else {
			db.updateTitle(1, title);
		}
		if (wv != null) {
			wv.clearCache(false);
		}
		if (c != null) {
			c.close();
		}
		if (db.isOpen()) {
			db.close();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_LOADING:
			this.dialog = new ProgressDialog(this);
			dialog.setTitle("");
			dialog.setMessage("");
			dialog.setIndeterminate(true);
			// Being cancelable lets the user dismiss the spinner while the task keeps running.
			dialog.setCancelable(true);
			return dialog;
		default:
			return null;
		}
	}

	private class GetDataThread extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread and only sets fields; the WebView is touched only in
			// onPostExecute.
			if (!db.isOpen()) {
				db.open();
			}
			Cursor c = null;
			if (languageid == 0) {
				c = db.getTitle(title);
			} else {
				converter = gb2big5.getInstance(bookContent.this);
				try {
					// The display title is converted back to GB2312 text because lookups use the
					// simplified title. Any exception leaves c null, so the page is downloaded
					// instead.
					String simplifiedTitle = new String(converter.big52gb(title), "GB2312");
					c = db.getTitle(simplifiedTitle);
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A title that does not convert back finds no row, and the page is then fetched.
			if (null != c) {
				// An empty cursor gives null, which sends control into the network branch below.
				chapterContent = c.getCount() > 0 ? c.getString(2) : null;
				c.close();
			}
			if (db.isOpen()) {
				db.close();
			}

			// Both null and "" count as not cached, so an empty stored row is fetched again.
			if (null == chapterContent || chapterContent.equals("")) {
				// The downloaded text is not written back to the database here, so the next visit
				// to this chapter fetches it again.
				chapterContent = GetHttpData.GetData(contenturl, serverid);
				Message message = new Message();
				message.what = NETWORK;
				contentHandler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = LOCAL;
				contentHandler.sendMessage(message);
			}
			// strip site watermarks and hidden filler text from the chapter
			chapterContent = chapterContent.replace("",
					"");
			chapterContent = chapterContent.replace("",
					"");
			chapterContent = chapterContent
					.replace(
							"<div style='display:none'> 网络文学 网络文学 网络文学 网络文学 网络文学</div>",
							"");
			chapterContent = chapterContent
					.replace(
							"<div style='display:none'> 83K 书库 文学 玄幻 武侠</div>", "");
			chapterContent = chapterContent
					.replace(
							"<div style='display:none'> 奇文 奇文 奇文 奇文 奇文</div>", "");
			chapterContent = chapterContent
					.replace(
							"<div style='display:none'> 高操小说网 高操小说网 高操小说网 高操小说网 高操小说网</div>",
							"");
			chapterContent = chapterContent
					.replace(
							"",
							"");
			chapterContent = chapterContent
					.replace(
							"",
							"");
			chapterContent = chapterContent
					.replace(
							"<div style=\"display:none\"> 小说 网络文学 武侠 武侠 网游</div>",
							"");
			chapterContent = chapterContent.replace(
					"",
					"");
			chapterContent = chapterContent.replace("", "");
			chapterContent = chapterContent
					.replace(
							"",
							"");
			chapterContent = chapterContent
					.replace(
							"",
							"");
			chapterContent = chapterContent.replace(".电脑看小说访问ＷＷＷ．１６ＫＸｓ．Ｃ0M",
					"");
			chapterContent = chapterContent
					.replace(
							"",
							"");
			chapterContent = chapterContent
					.replace(
							"",
							"");
			chapterContent = chapterContent.replace(
					"",
					"");
			chapterContent = chapterContent.replace(
					"",
					"");
			chapterContent = chapterContent.replace(
					"",
					"");

			// Nothing is returned; onPostExecute reads the cleaned text from chapterContent.
			return null;
		}

		// The WebView and the dialog belong to the UI thread.
		protected void onPostExecute(Void result) {
			// When languageid is 0, converter may never have been set, so it is used only in the
			// else branch.
			if (languageid == 0) {
				if (serverid == 0) {
					wv.loadDataWithBaseURL(
							getResources().getString(R.string.book_url),
							chapterContent, mimeType, encoding, "");
				} else if (serverid == 1) {
					wv.loadDataWithBaseURL(
							getResources().getString(R.string.book_url1),
							chapterContent, mimeType, encoding, "");
				}
			} else {
				try {
					if (serverid == 0) {
						// The big5 meta tag is added before the converted text, while the data
						// itself is still passed to loadDataWithBaseURL as UTF-8.
						wv
								.loadDataWithBaseURL(
										getResources().getString(
												R.string.book_url),
										"<meta HTTP-EQUIV=\"Content-Type\" content=\"text/html; charset=big5\" />"
												+ new String(converter
														.gb2big5(chapterContent),
														"big5"), mimeType,
										encoding, "");
					} else if (serverid == 1) {
						wv
								.loadDataWithBaseURL(
										getResources().getString(
												R.string.book_url1),
										"<meta HTTP-EQUIV=\"Content-Type\" content=\"text/html; charset=big5\" />"
												+ new String(converter
														.gb2big5(chapterContent),
														"big5"), mimeType,
										encoding, "");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// showDialog in onCreate always creates the dialog before any task runs, so dialog is
			// non-null here.
			if (dialog.isShowing()) {
				bookContent.this.dismissDialog(DIALOG_LOADING);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration mConfig) {
		super.onConfigurationChanged(mConfig);
	}
    // AD
    private  AdwoAdView adview = null;
    /**
     * Publisher id passed to the ad view in onCreate.
     */
    final String Adwo_PID = "";//各开发者自己的广告代码
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adview != null)
        {
            // The ad view is kept as a field only so it can be finalized here when the activity is
            // destroyed.
            adview.finalize();
        }
    }
}
