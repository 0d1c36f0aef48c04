/*
 * Books.rows casts each item of the list adapter to this type and reads its title.
 */
package util.zhiyou.app;

/** One chapter of the list: its title and its URL relative to the server's base. */
public class DataBean {
	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
