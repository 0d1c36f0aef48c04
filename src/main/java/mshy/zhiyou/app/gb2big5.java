/*
 * Converts Chinese text between Simplified and Traditional one two-byte code at a time. The string
 * is first encoded to GB2312 or Big5, each code is looked up in one of two tables, and the result
 * is returned as bytes in the other encoding, which callers decode themselves. Both tables come
 * from raw resources and are read into one lazily created instance.
 */
package mshy.zhiyou.app;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Simplified/Traditional converter. R.raw.gb2big5 holds, for each GB2312 code (94 x 94), the Big5
 * code of its Traditional form; R.raw.big52gb holds, for each Big5 code (lead 0xA1-0xF9, 157
 * trail bytes), the GB2312 code of its Simplified form. Two bytes an entry, 0 where there is none.
 */
public class gb2big5 {
	/**
	 * Created under the class lock in getInstance and never reset, so only the first caller's
	 * Context is used to read the resources.
	 */
	private static gb2big5 instance = null;
	private final byte[] gbTable;
	private final byte[] big5Table;

	private gb2big5(Context context) throws IOException {
		gbTable = read(context, R.raw.gb2big5);
		big5Table = read(context, R.raw.big52gb);
	}

	/** Loads the two tables once. */
	public static synchronized gb2big5 getInstance(Context context) {
		if (instance == null) {
			try {
				// If reading fails, instance stays null and a later call tries again; the
				// IOException is wrapped so that callers need no throws clause.
				instance = new gb2big5(context);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return instance;
	}

	/** The Big5 bytes of the Traditional text. */
	public byte[] gb2big5(String text) {
		// String.getBytes turns characters that GB2312 cannot encode into the charset's
		// replacement bytes before any lookup.
		return convert(text.getBytes(Charset.forName("GB2312")), gbTable, false);
	}

	/** The GB2312 bytes of the Simplified text. */
	public byte[] big52gb(String text) {
		return convert(text.getBytes(Charset.forName("Big5")), big5Table, true);
	}

	// ASCII passes through; a character that has no entry becomes '?'.
	private static byte[] convert(byte[] in, byte[] table, boolean fromBig5) {
		// The output buffer starts at the input size, because each code becomes at most two bytes,
		// or one '?', so the output is never longer than the input.
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length);
		for (int i = 0; i < in.length; i++) {
			int hi = in[i] & 0xff;
			// A byte of 0x80 or more that is the last byte has no trail byte, so it is copied as
			// it is rather than reading past the end.
			if (hi < 0x80 || i + 1 == in.length) {
				out.write(hi);
				continue;
			}
			int lo = in[++i] & 0xff;
			// The GB index is row by row, 94 to a row, from 0xA1: 0xB0 0xA1 gives 15*94+0 = 1410,
			// which is bytes 2820-2821. For Big5, trail bytes 0x40-0x7E take slots 0-62 and
			// 0xA1-0xFE take 63-156: 0xA4 0xA1 gives 3*157+63 = 534.
			int entry = fromBig5 ? (hi - 0xA1) * 157 + (lo < 0x80 ? lo - 0x40 : lo - 0xA1 + 63)
					: (hi - 0xA1) * 94 + lo - 0xA1;
			// A lead byte below 0xA1 makes the index negative, and a lead beyond the last row puts
			// it past the table; in those cases, and where the entry's first byte is zero, both
			// input bytes become one '?'.
			if (entry >= 0 && entry * 2 < table.length && table[entry * 2] != 0)
				out.write(table, entry * 2, 2);
			else
				out.write('?');
		}
		return out.toByteArray();
	}

	/**
	 * Copies the whole raw resource into memory, 4 KB at a time, until read reports no more bytes.
	 */
	private static byte[] read(Context context, int id) throws IOException {
		InputStream is = context.getResources().openRawResource(id);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = is.read(buffer)) > 0)
			out.write(buffer, 0, count);
		is.close();
		return out.toByteArray();
	}
}
