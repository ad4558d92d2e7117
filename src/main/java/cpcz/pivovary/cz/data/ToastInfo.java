package cpcz.pivovary.cz.data;

/**
 * id starts at 0 and news at null until set.
 */
public class ToastInfo {

	private String news;
	private long id;

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the news
	 */
	public String getNews() {
		return news;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param news the news to set
	 */
	public void setNews(String news) {
		this.news = news;
	}

}
