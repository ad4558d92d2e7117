/*
 * Serializable record of one named picture with three size variants and a timestamp, all kept as
 * strings.
 */
package cpcz.pivovary.cz.data;

import java.io.Serializable;

public class Image implements Serializable {

	private String name;
	private String small;
	private String medium;
	private String large;
	private String timestamp;

	/**
	 * An empty object has every field null until the setters fill it.
	 */
	public Image() {
	}

	public String getLarge() {
		return large;
	}

	public String getMedium() {
		return medium;
	}

	public String getName() {
		return name;
	}

	public String getSmall() {
		return small;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setLarge(String large) {
		this.large = large;
	}

	public void setMedium(String medium) {
		this.medium = medium;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSmall(String small) {
		this.small = small;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Arguments go straight into fields in the order name, small, medium, large, timestamp; none
	 * are checked, so nulls are kept as given.
	 */
	public Image(String name, String small, String medium, String large,
			String timestamp) {
		this.name = name;
		this.small = small;
		this.medium = medium;
		this.large = large;
		this.timestamp = timestamp;
	}

}
