/*
 * Tests the chapter list activity end to end against local book servers on the ports of the app's
 * own URL settings. It covers the first and later updates, the error toasts, the Traditional
 * choice, the switch to server two through the probe dialog, and the market and exit menu items.
 * Servers are started through serve, so @After stops them even when an assertion fails. The list's
 * network work finishes later, so every check goes through Books.await or awaitToast, which keep
 * the main looper running.
 */
package mshy.zhiyou.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class BooklistTest {
	/**
	 * Every server the current test started; stopping them all frees their ports for the next
	 * test.
	 */
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	@After
	public void stopServers() {
		for (HttpServer server : servers)
			server.stop(0);
	}

	private HttpServer serve(int server, File book) throws Exception {
		HttpServer http = Books.serve(server, book);
		servers.add(http);
		return http;
	}

	/** Taps 备用. The probe runs off the UI thread, so its dialog shows only after the tap returns. */
	static AlertDialog probe(booklist list) throws InterruptedException {
		shadowOf(list).clickMenuItem(booklist.FIVE_ID);
		BooleanSupplier shown = () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing();
		// This holds only if every earlier dialog was dismissed, which choose waits for.
		assertFalse(shown.getAsBoolean());
		Books.await(shown);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void choose(int item) throws InterruptedException {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the item and confirms with the positive button. The wait covers only the dialog
		// closing, not the work the choice starts, so callers wait for that work's own toast.
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Books.await(() -> !dialog.isShowing());
	}

	@Test
	public void firstStartListsTheServedBookAndALaterStartAddsOnlyTheNewChapter() throws Exception {
		File book = Books.sampleCopy();
		serve(1, book);
		booklist list = (booklist) Books.launch();
		// The toast and the title name the last chapter of the list the server returned.
		assertEquals("更新到第三章 书院来客", Books.awaitToast("更新到"));
		assertTrue(Books.toasts().contains("还没有书签记录"));
		assertEquals("小说阅读|更到第三章 书院来客", list.getTitle().toString());
		assertEquals(Arrays.asList("第一章 初入江湖", "第二章 山中夜雨", "第三章 书院来客"), Books.rows(list));

		// The server reads the folder again on each request, so a fourth file added now shows up
		// on the next launch.
		Files.write(new File(book, "04").toPath(), "第四章 城中灯火\n夜色渐深。\n".getBytes(StandardCharsets.UTF_8));
		// The second launch keeps the three stored rows and adds only the new one, for four in
		// all.
		booklist again = (booklist) Books.launch();
		assertEquals("更新到第四章 城中灯火", Books.awaitToast("更新到第四章"));
		assertEquals(4, Books.rows(again).size());
		assertEquals("第四章 城中灯火", Books.rows(again).get(3));

		// A third launch finds nothing new and only toasts that.
		Books.launch();
		Books.awaitToast("没有新的更新！");
	}

	@Test
	public void aServerThatIsDownGivesTheNetworkErrorToast() throws Exception {
		// No server is started, so the request to the configured port fails; the title keeps no
		// update suffix and the list stays empty.
		booklist list = (booklist) Books.launch();
		Books.awaitToast("网络不正常，请检查！或者使用备用服务器(推荐使用3G或WIFI网络)");
		assertEquals("小说阅读", list.getTitle().toString());
		assertTrue(Books.rows(list).isEmpty());
	}

	@Test
	public void traditionalChoiceConvertsTheListAndTheReaderAndIsKept() throws Exception {
		File book = Books.sampleCopy();
		// A fourth chapter is added here for the last check of this test.
		Files.write(new File(book, "04").toPath(), "第四章 乾坤\n乾坤未定。\n".getBytes(StandardCharsets.UTF_8));
		serve(1, book);
		booklist list = (booklist) Books.launch();
		Books.awaitToast("更新到");
		// Item 1 of the TWO_ID dialog converts the rows already on screen to Traditional at once.
		shadowOf(list).clickMenuItem(booklist.TWO_ID);
		choose(1);
		assertEquals("第三章 書院來客", Books.rows(list).get(2));

		// The choice is kept: a relaunch with no new chapters still shows Traditional rows.
		booklist again = (booklist) Books.launch();
		Books.awaitToast("没有新的更新！");
		assertEquals("第三章 書院來客", Books.rows(again).get(2));
		// The reader converts the page text too, so the Simplified form of the same words is gone.
		String text = Books.page(Books.open(again, 2).get());
		assertTrue(text, text.contains("書院的老先生聽說"));
		assertFalse(text, text.contains("书院"));
		// 乾 does not convert back to itself, so no row is found and the page comes from the server.
		String fourth = Books.page(Books.open(again, 3).get());
		assertTrue(fourth, fourth.contains("乾坤未定"));
	}

	@Test
	public void backupServerSwitchReloadsFromServerTwoAndKeepsIt() throws Exception {
		File book = Books.sampleCopy();
		HttpServer one = serve(1, book);
		serve(2, book);
		booklist list = (booklist) Books.launch();
		Books.awaitToast("更新到");
		DBAdapter db = new DBAdapter(list).open();
		db.updateTitle(1, "第三章 书院来客");
		db.close();

		// With server one stopped, the probe marks one as in error and two as running; the spaces
		// inside each label are part of the expected text.
		one.stop(0);
		ListView servers = probe(list).getListView();
		assertEquals(Arrays.asList("服务器一     ERROR...", "服务器二     RUNNING..."),
				Arrays.asList(servers.getAdapter().getItem(0), servers.getAdapter().getItem(1)));
		choose(1);
		// Choosing server two reloads the list, which gives a second update toast after the one
		// from the first launch.
		Books.await(() -> Books.toasts().stream().filter(t -> t.startsWith("更新到")).count() == 2);
		assertTrue(Books.toasts().contains("你选择了1"));
		assertFalse(shadowOf(list).getDialogById(0).isShowing());
		assertEquals("你上次阅读到 第一章 初入江湖", Books.awaitToast("你上次阅读到"));
		assertEquals(3, Books.rows(list).size());

		// A later launch stays on server two: the tapped row's URL is built on book_url1's base,
		// port 18082 here.
		booklist again = (booklist) Books.launch();
		Books.awaitToast("没有新的更新！");
		shadowOf((ListView) again.findViewById(R.id.listView1)).performItemClick(1);
		Intent open = shadowOf(again).getNextStartedActivity();
		assertEquals("http://localhost:18082/02.html", open.getStringExtra("url"));
		String text = Books.page(Robolectric.buildActivity(bookContent.class, open).setup().get());
		assertTrue(text, text.startsWith("夜里下起了雨"));
	}

	@Test
	public void aFirstStartThatSwitchesToServerTwoStillKeepsTheBookmark() throws Exception {
		// Only server two runs, so the first start fails with the network toast. The bookmark is
		// stored only after the switch, and the next launch must still report it.
		serve(2, Books.sampleCopy());
		booklist list = (booklist) Books.launch();
		Books.awaitToast("网络不正常");
		probe(list);
		choose(1);
		Books.awaitToast("更新到");
		bookContent reader = Books.open(list, 1).get();
		Books.page(reader);
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Books.launch();
		assertEquals("你上次阅读到 第二章 山中夜雨", Books.awaitToast("你上次阅读到"));
	}

	@Test
	public void serverDialogRefusesWhenBothRunOrBothAreDownAndReportsABrokenList() throws Exception {
		File book = Books.sampleCopy();
		HttpServer one = serve(1, book);
		HttpServer two = serve(2, book);
		booklist list = (booklist) Books.launch();
		Books.awaitToast("更新到");
		probe(list);
		// With both servers answering, the switch is refused with a toast.
		choose(1);
		Books.awaitToast("两个服务器都运行正常，毋须切换（可能是内容加载超时，请重试）");

		// With both servers down, the switch is refused too and the three rows already shown are
		// kept.
		one.stop(0);
		two.stop(0);
		probe(list);
		choose(1);
		Books.awaitToast("两个服务器都无法连接，请检查自身网络，或者更新最新软件");
		assertEquals(3, Books.rows(list).size());

		// A server on server two's port that answers 200 with a cut-off list lets the switch go
		// ahead. The reload then cannot use the list and gives the network toast.
		HttpServer broken = HttpServer.create(new InetSocketAddress(two.getAddress().getPort()), 0);
		broken.createContext("/", exchange -> {
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
			exchange.getResponseBody().write("<Book><ChapterList>".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		broken.start();
		servers.add(broken);
		probe(list);
		choose(1);
		Books.awaitToast("网络不正常，请检查！或者使用备用服务器(推荐使用3G或WIFI网络)");
	}

	@Test
	public void moreBooksOpensTheMarketSearch() throws Exception {
		booklist list = (booklist) Books.launch();
		shadowOf(list).clickMenuItem(booklist.ONE_ID);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:kid", intent.getDataString());
	}

	@Test
	public void exitEndsTheProcessAndBackAsksFirst() throws Exception {
		booklist list = (booklist) Books.launch();
		// Robolectric's ShadowProcess records killed pids instead of ending the test JVM, so the
		// checks below can see the kill.
		int pid = android.os.Process.myPid();
		// Back only opens a confirm dialog; its negative button leaves both the activity and the
		// process alive.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Books.await(() -> !ask.isShowing());
		assertFalse(ShadowProcess.wasKilled(pid));
		assertFalse(list.isFinishing());

		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Books.await(() -> ShadowProcess.wasKilled(pid));

		// FOUR_ID kills at once with no dialog, as the check right after the click shows.
		ShadowProcess.clearKilledProcesses();
		shadowOf((booklist) Books.launch()).clickMenuItem(booklist.FOUR_ID);
		assertTrue(ShadowProcess.wasKilled(pid));
	}
}
