/*
 * Checks the converter on one fixed sample, then round-trips the first line of every sample
 * chapter file: GB2312 to Big5 and back must give the same string.
 */
package mshy.zhiyou.app;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Gb2big5Test {
	/** The reader finds a chapter's row by its title converted back, so every title must round-trip. */
	@Test
	public void titlesConvertToTraditionalAndBackUnchanged() throws Exception {
		gb2big5 converter = gb2big5.getInstance(RuntimeEnvironment.getApplication());
		// The ASCII part, "Vol.1 ", comes through both encodings unchanged.
		assertEquals("Vol.1 書院來客", new String(converter.gb2big5("Vol.1 书院来客"), "Big5"));
		for (File chapter : new File("stubs/book").listFiles()) {
			String title = Files.readAllLines(chapter.toPath(), StandardCharsets.UTF_8).get(0);
			String traditional = new String(converter.gb2big5(title), "Big5");
			// Both directions use the one instance, so both tables must have loaded.
			assertEquals(title, new String(converter.big52gb(traditional), "GB2312"));
		}
	}
}
