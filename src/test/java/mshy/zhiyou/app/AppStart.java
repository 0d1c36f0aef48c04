/*
 * Starts both book servers on the same folder and launches the app. It waits until the list's
 * update ends in one of its outcome toasts, prints the list's state, and draws the window into
 * target/booklist.png.
 */
package mshy.zhiyou.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: serves stubs/book from both stub servers, launches the app, lets its
 * background update finish, prints the title, the rows and the toasts, and saves the screen.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		HttpServer one = Books.serve(1, new File("stubs/book"));
		HttpServer two = Books.serve(2, new File("stubs/book"));
		try {
			Activity list = Books.launch();
			// Any of the four prefixes ends the wait, so the run finishes whether the update found
			// chapters, found none or failed; if no such toast appears, Books.await gives up after
			// its timeout.
			Books.await(() -> Books.toasts().stream().anyMatch(t -> t.startsWith("更新到") || t.startsWith("没有")
					|| t.startsWith("网络") || t.startsWith("服务器")));
			System.out.println("title: " + list.getTitle());
			for (String row : Books.rows((booklist) list))
				System.out.println("row: " + row);
			for (String toast : Books.toasts())
				System.out.println("toast: " + toast);
			View screen = list.getWindow().getDecorView();
			// setup has already measured and laid out the decor view, and the native graphics mode
			// makes draw produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/booklist.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen: " + png.getAbsolutePath());
		} finally {
			one.stop(0);
			two.stop(0);
		}
	}
}
