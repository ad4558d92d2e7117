package cpcz.pivovary.cz.data;

/**
 * Rating and visit counters for one pin. The pin constructor leaves every number at zero and
 * visited false.
 */
public class RatingInfo {

	private String pin;
	private int ratings;
	private float rating;
	private int rated;
	private int visits;
	
	private boolean visited;
	private int photos;

	public RatingInfo(String pin) {
		this.pin = pin;
	}

	/**
	 * @return the photos
	 */
	public int getPhotos() {
		return photos;
	}

	/**
	 * @return the pin
	 */
	public String getPin() {
		return pin;
	}

	/**
	 * @return the rated
	 */
	public int getRated() {
		return rated;
	}

	/**
	 * @return the rating
	 */
	public float getRating() {
		return rating;
	}

	/**
	 * @return the ratings
	 */
	public int getRatings() {
		return ratings;
	}

	/**
	 * @return the visits
	 */
	public int getVisits() {
		return visits;
	}
	
	/**
	 * Any positive rated value counts as rated. Zero and negatives do not.
	 */
	public boolean isRated() {
		return rated > 0;
	}
	
	public boolean isVisited() {
		return visited;
	}

	/**
	 * @param photos
	 *            the photos to set
	 */
	public void setPhotos(int photos) {
		this.photos = photos;
	}

	/**
	 * @param pin
	 *            the pin to set
	 */
	public void setPin(String pin) {
		this.pin = pin;
	}

	/**
	 * @param rated
	 *            the rated to set
	 */
	public void setRated(int rated) {
		this.rated = rated;
	}

	/**
	 * @param rating
	 *            the rating to set
	 */
	public void setRating(float rating) {
		this.rating = rating;
	}

	/**
	 * @param ratings
	 *            the ratings to set
	 */
	public void setRatings(int ratings) {
		this.ratings = ratings;
	}

	/**
	 * @param visited the visited to set
	 */
	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	/**
	 * @param visits
	 *            the visits to set
	 */
	public void setVisits(int visits) {
		this.visits = visits;
	}

	/**
	 * This constructor leaves pin null. Callers must use setPin if the pin is needed.
	 */
	public RatingInfo(float rating, int ratings, int rated, int visits, boolean visited, int photos) {
		this.ratings 	= ratings;
		this.rating 	= rating;
		this.rated 		= rated;
		this.visits 	= visits;
		this.visited 	= visited;

		this.photos 	= photos;
	}

}
