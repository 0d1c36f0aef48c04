/*
 * Test helpers that tie the tests to the running app. They start book servers on the ports taken
 * from the app's URL strings, launch whatever activity the manifest marks as launcher, and run the
 * main looper until a condition holds. The other helpers read what the UI showed (toasts, list
 * rows, WebView data) through Robolectric shadows, so callers usually wait first.
 */
package mshy.zhiyou.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Toast;

import bookserver.BookServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import util.zhiyou.app.DataBean;

/** Shared by the tests and the start: the stub book servers, the launcher, the main looper. */
final class Books {
	private Books() {
	}

	/** A copy of the sample book in stubs/book, to add chapters to. */
	static File sampleCopy() throws Exception {
		// A fresh temporary folder for each call, so a test can add chapter files without changing
		// the shared sample.
		File dir = Files.createTempDirectory("book").toFile();
		for (File f : new File("stubs/book").listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		return dir;
	}

	/** Starts stub server 1 or 2 on the port of the app's own setting (book_url or book_url1). */
	static HttpServer serve(int server, File book) throws Exception {
		// The port comes from the app's own URL string, so the app reaches the server unchanged;
		// for server two it is 18082, as the chapter URL in BooklistTest shows.
		int id = server == 1 ? R.string.book_url : R.string.book_url1;
		return BookServer.start(new URL(RuntimeEnvironment.getApplication().getString(id)).getPort(), server, book);
	}

	/** Starts the manifest's launcher activity, as Android would. */
	static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first matching activity is taken. setup runs create, start and resume, so the
		// activity's onCreate work has already begun when this returns.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
	}

	/** Runs the main looper until the condition holds, while the app's background tasks go on. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Fifteen seconds in all. Each round idles the main looper so posted work runs, checks the
		// condition, then sleeps 20 ms so background threads can get on.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** The texts of the toasts shown so far. */
	static List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			texts.add(ReflectionHelpers.<String>getField(Shadow.extract(toast), "text"));
		return texts;
	}

	/** Waits for a toast that starts with prefix and returns the latest such text. */
	static String awaitToast(String prefix) throws InterruptedException {
		await(() -> toasts().stream().anyMatch(t -> t.startsWith(prefix)));
		// The latest match wins: after two update toasts, the second is returned. get cannot fail,
		// because await has just seen a match.
		return toasts().stream().filter(t -> t.startsWith(prefix)).reduce((a, b) -> b).get();
	}

	/** The titles of the chapter rows. */
	static List<String> rows(booklist list) {
		ListView view = list.findViewById(R.id.listView1);
		List<String> titles = new ArrayList<String>();
		// Items are read from the adapter rather than from the row views, so rows off screen count
		// too.
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			titles.add(((DataBean) view.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	/** What the reader's WebView was last given, or "" before it is given anything. */
	static String shown(bookContent reader) {
		WebView wv = reader.findViewById(R.id.wv);
		// Gives null until loadDataWithBaseURL has been called, then the data argument of the
		// latest call; other load methods are not seen here.
		return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	static String page(bookContent reader) throws InterruptedException {
		// Returns only once the WebView has been given something, within await's limit.
		await(() -> !shown(reader).isEmpty());
		return shown(reader);
	}

	/** Taps a chapter row and starts the reader with the intent that the tap sent. */
	static ActivityController<bookContent> open(booklist list, int row) {
		shadowOf((ListView) list.findViewById(R.id.listView1)).performItemClick(row);
		// The reader is built from the very intent the tap started, so it gets the list's own
		// extras.
		return Robolectric.buildActivity(bookContent.class, shadowOf(list).getNextStartedActivity()).setup();
	}
}
