/*
 * Tests the chapter reader that a tap on a list row starts. Before each test, a copy of the sample
 * book, with a hidden div added to chapter 02, is served by server one, and the list finishes its
 * first update. A reader is opened by tapping a row, and its page is whatever its WebView was last
 * given.
 */
package mshy.zhiyou.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adwo.adsdk.AdwoAdView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BookContentTest {
	private HttpServer one;
	private booklist list;

	@Before
	public void startOnServerOne() throws Exception {
		File book = Books.sampleCopy();
		// Appends a div hidden by an inline style to the second chapter, so the first test can
		// check that this markup never reaches the page.
		Files.write(new File(book, "02").toPath(),
				"<div style='display:none'> 奇文 奇文 奇文 奇文 奇文</div>\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		one = Books.serve(1, book);
		list = (booklist) Books.launch();
		// Waiting for the update toast makes sure the rows exist before any test taps one.
		Books.awaitToast("更新到");
	}

	@After
	public void stopServer() {
		one.stop(0);
	}

	private static String title(bookContent reader) {
		return ((TextView) reader.findViewById(R.id.contentTitle)).getText().toString();
	}

	@Test
	public void tappingARowReadsThatChapterFromTheServer() throws Exception {
		// Row 1 is the second chapter, because the server lists files in name order.
		bookContent reader = Books.open(list, 1).get();
		assertEquals("第二章 山中夜雨", title(reader));
		String text = Books.page(reader);
		assertTrue(text, text.startsWith("夜里下起了雨，他在破庙里点起一盏灯。<br/>门外有人敲门"));
		assertFalse(text, text.contains("display:none"));
		// The reader's dialog with id 0 must be closed once the page has been shown.
		Books.await(() -> !shadowOf(reader).getDialogById(0).isShowing());
	}

	@Test
	public void aStoredChapterIsReadFromTheDatabase() throws Exception {
		DBAdapter db = new DBAdapter(list).open();
		db.updateTitle("第一章 初入江湖", "01.html", "本地保存的正文", 0);
		db.close();
		// With the server stopped, the reader can only have the stored text from the local
		// database.
		one.stop(0);
		assertEquals("本地保存的正文", Books.page(Books.open(list, 0).get()));
	}

	@Test
	public void previousAndNextLoadTheNeighbouringChapters() throws Exception {
		bookContent reader = Books.open(list, 0).get();
		Books.page(reader);
		// Previous from the first chapter only toasts. Next walks through chapters two and three,
		// one more next past the last chapter toasts instead of loading, and previous goes back to
		// two; the title checks show that the header follows the page.
		reader.findViewById(R.id.preitem).performClick();
		Books.awaitToast("没有上一章了");
		reader.findViewById(R.id.nextitem).performClick();
		Books.await(() -> Books.shown(reader).startsWith("夜里下起了雨"));
		assertEquals("第二章 山中夜雨", title(reader));
		reader.findViewById(R.id.nextitem).performClick();
		Books.await(() -> Books.shown(reader).startsWith("天亮以后"));
		reader.findViewById(R.id.nextitem).performClick();
		Books.awaitToast("没有下一篇了");
		reader.findViewById(R.id.preitem).performClick();
		Books.await(() -> Books.shown(reader).startsWith("夜里下起了雨"));
		assertEquals("第二章 山中夜雨", title(reader));
	}

	@Test
	public void backInTheReaderStoresTheBookmarkThatTheNextStartShows() throws Exception {
		bookContent reader = Books.open(list, 1).get();
		Books.page(reader);
		// Both halves of the back press are sent. What the reader stores here is what the next
		// launch reports in its last-read toast.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(reader.isFinishing());

		booklist again = (booklist) Books.launch();
		assertEquals("你上次阅读到 第二章 山中夜雨", Books.awaitToast("你上次阅读到"));
		ListView rows = again.findViewById(R.id.listView1);
		// The THREE_ID menu item must select row 1, the stored chapter; the wait keeps the looper
		// running until the selection shows.
		shadowOf(again).clickMenuItem(booklist.THREE_ID);
		Books.await(() -> rows.getSelectedItemPosition() == 1);
	}

	@Test
	public void theReaderShowsTheAdBannerAndFinalizesItOnDestroy() throws Exception {
		ActivityController<bookContent> reader = Books.open(list, 0);
		// The banner is the first child of the ad layout. Destroying the reader must reach the
		// banner's finalize, which sets it to GONE.
		View banner = ((LinearLayout) reader.get().findViewById(R.id.AdLinearLayout)).getChildAt(0);
		assertTrue(banner instanceof AdwoAdView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		Books.page(reader.get());
		reader.destroy();
		assertEquals(View.GONE, banner.getVisibility());
	}
}
