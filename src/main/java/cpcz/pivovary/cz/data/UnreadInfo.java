/*
 * Two counters, ratings and news, both starting at zero; the setters accept any int, negatives
 * included, without checks.
 */
package cpcz.pivovary.cz.data;

public class UnreadInfo {

	private int ratingsCount 	= 0;
    private int newsCount  		= 0;

	public int getNewsCount() {
		return newsCount;
	}

	public int getRatingsCount() {
		return ratingsCount;
	}

	public void setNewsCount(int newsCount) {
		this.newsCount = newsCount;
	}

	public void setRatingsCount(int ratingsCount) {
		this.ratingsCount = ratingsCount;
	}

}
