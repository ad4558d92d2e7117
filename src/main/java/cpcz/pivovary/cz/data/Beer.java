/*
 * Holds the fields of one beer as plain mutable properties read and written through getters and
 * setters, with no validation. The only derived value is isRated, which is computed from the rated
 * count. The empty constructor leaves every field at 0, false or null, while the two-argument one
 * fills only pin and idd.
 */
package cpcz.pivovary.cz.data;

public class Beer {
	private float epm, obj, rating;
	private int ratings, rated, idd;
	private boolean year, news;
	private String name, pin, style1, style2, ibu, ebc, date;


	public Beer() {
	}

	public String getDate() {
		return date;
	}

	public String getEbc() {
		return ebc;
	}

	public float getEpm() {
		return epm;
	}

	public String getIbu() {
		return ibu;
	}

	public int getIdd() {
		return idd;
	}


	public String getName() {
		return name;
	}

	public float getObj() {
		return obj;
	}

	public String getPin() {
		return pin;
	}

	public int getRated() {
		return rated;
	}

	public float getRating() {
		return rating;
	}

	public int getRatings() {
		return ratings;
	}

	public String getStyle1() {
		return style1;
	}

	public String getStyle2() {
		return style2;
	}

	public boolean isNews() {
		return news;
	}

	/**
	 * Any rated value above zero counts as rated, so 0 or a negative count both read as not rated.
	 */
	public boolean isRated() {
		return rated > 0;
	}

	public boolean isYear() {
		return year;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setEbc(String ebc) {
		this.ebc = ebc;
	}

	public void setEpm(float epm) {
		this.epm = epm;
	}

	public void setIbu(String ibu) {
		this.ibu = ibu;
	}

	public void setIdd(int idd) {
		this.idd = idd;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNews(boolean news) {
		this.news = news;
	}

	public void setObj(float obj) {
		this.obj = obj;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void setRated(int rated) {
		this.rated = rated;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public void setRatings(int ratings) {
		this.ratings = ratings;
	}

	public void setStyle1(String style1) {
		this.style1 = style1;
	}

	public void setStyle2(String style2) {
		this.style2 = style2;
	}

	public void setYear(boolean year) {
		this.year = year;
	}

	/**
	 * Sets only pin and idd; every other field keeps its default of zero, false or null until a
	 * setter runs.
	 */
	public Beer(String pin, int idd) {
		this.pin = pin;
		this.idd = idd;
	}

}
