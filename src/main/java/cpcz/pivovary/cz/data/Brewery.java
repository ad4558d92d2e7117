/*
 * Carries one brewery's data between the brewery table and the rest of the app as a mutable,
 * Serializable record. BreweryDataSource fills it from cursor rows and writes its getters back as
 * column values when syncing a list. Most fields are plain values, but id is a boxed Integer that
 * can be null, isRated is derived from the rated count, and deleted marks an entry that the sync
 * should remove rather than store. The save flag only ever moves from true to false.
 */
package cpcz.pivovary.cz.data;

import java.io.Serializable;

public class Brewery implements Serializable {

	private int pid, rated, visits, ratings;
	/**
	 * Boxed, so it stays null on an object built with the empty constructor until setId runs;
	 * BreweryDataSource.updateSingle turns it into the _id key with String.valueOf.
	 */
	private Integer id;
	/**
	 * When true, BreweryDataSource.updateBreweriesData deletes the row with the matching key and
	 * writes nothing for this object.
	 */
	private boolean visited, deleted;

	private double latitude, longitude;
	private String name, nameFn, pin, company, type, open, address, addressFn,
			street, region, state, phone, email, www, fb, owner, brewer, beers,
			product;
	private float rating;

	/**
	 * Stays 0 unless set; BreweryDataSource writes it to the updated column, which the Updated
	 * sort orders descending, so unset values sort last.
	 */
	private long updatedMilisec = 0;
	/**
	 * Starts true. Only setSaved() changes it, and nothing here sets it back to true.
	 */
	private boolean save = true;

	public Brewery() {
	}

	public String getAddress() {
		return address;
	}

	public String getAddressFn() {
		return addressFn;
	}

	public String getBeers() {
		return beers;
	}

	public String getBrewer() {
		return brewer;
	}

	public String getCompany() {
		return company;
	}

	/**
	 * Read by the sync to choose between deleting the row and inserting or updating it.
	 */
	public boolean getDeleted() {
		return deleted;
	}

	public String getEmail() {
		return email;
	}

	public String getFb() {
		return fb;
	}

	
	/**
	 * May return null, unlike the primitive pid.
	 */
	public Integer getId() {
		return id;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public String getNameFn() {
		return nameFn;
	}

	public String getOpen() {
		return open;
	}

	public String getOwner() {
		return owner;
	}

	public String getPhone() {
		return phone;
	}

	public int getPid() {
		return pid;
	}

	public String getPin() {
		return pin;
	}

	public String getProduct() {
		return product;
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

	public String getRegion() {
		return region;
	}

	public boolean getSave() {
		return save;
	}

	public String getState() {
		return state;
	}

	public String getStreet() {
		return street;
	}

	public String getType() {
		return type;
	}

	public long getUpdatedMilisec() {
		return updatedMilisec;
	}

	public int getVisits() {
		return visits;
	}

	public String getWww() {
		return www;
	}

	/**
	 * Any positive rated value counts as rated; map-mode rows from cursorToBrewery never read
	 * rated, so they always report false.
	 */
	public boolean isRated() {
		return rated > 0;
	}

	/**
	 * Takes no argument and sets save to false, so getSave returns false from then on.
	 */
	public void setSaved() {
		this.save = false;
	}

	public boolean isVisited() {
		return visited;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddressFn(String addressFn) {
		this.addressFn = addressFn;
	}

	public void setBeers(String beers) {
		this.beers = beers;
	}

	public void setBrewer(String brewer) {
		this.brewer = brewer;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFb(String fb) {
		this.fb = fb;
	}

	
	public void setId(Integer id) {
		this.id = id;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameFn(String nameFn) {
		this.nameFn = nameFn;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void setProduct(String product) {
		this.product = product;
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

	public void setRegion(String region) {
		this.region = region;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdatedMilisec(long updatedMilisec) {
		this.updatedMilisec = updatedMilisec;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	public void setVisits(int visits) {
		this.visits = visits;
	}

	public void setWww(String www) {
		this.www = www;
	}

}
