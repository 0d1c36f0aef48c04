/*
 * Checks that GetHttpData.GetData returns its errors as text rather than throwing: for an empty
 * URL, an unparsable one, a page in the other server's markup, and a server that has stopped.
 */
package mshy.zhiyou.app;

import static org.junit.Assert.assertEquals;

import bookserver.BookServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;

public class GetHttpDataTest {
	@Test
	public void errorsComeBackAsText() throws Exception {
		// An empty URL gives an empty string, not one of the error texts.
		assertEquals("", GetHttpData.GetData("", 0));
		assertEquals("发生未知错误，请重启程序", GetHttpData.GetData("no url", 0));
		HttpServer one = BookServer.start(0, 1, new File("stubs/book"));
		HttpServer two = BookServer.start(0, 2, new File("stubs/book"));
		String base = "http://localhost:" + one.getAddress().getPort() + "/";
		try {
			// Server one's page read with 1 as the second argument gives the read-failure text, so
			// that argument must match the page's markup.
			assertEquals("网页读取失败，请重试，或者更新最新版本(或者使用备用服务器)(推荐使用3G或WIFI网络)",
					GetHttpData.GetData(base + "01.html", 1));
			// Server two's page holds server one's first marker only once.
			assertEquals("网页读取失败，请重试，或者更新最新版本(或者使用备用服务器)(推荐使用3G或WIFI网络)",
					GetHttpData.GetData("http://localhost:" + two.getAddress().getPort() + "/01.html", 0));
		} finally {
			one.stop(0);
			two.stop(0);
		}
		// Both servers are stopped by now, so the same URL fails while connecting and gives the
		// timeout text instead of the read-failure one.
		assertEquals("网络超时或者连接失败，请检查网络(或者使用备用服务器)(推荐使用3G或WIFI网络)",
				GetHttpData.GetData(base + "01.html", 0));
	}
}
