/*
 * Plain mutable holder for one comment: its rating, type, name, pin and text, the author's name
 * and mail, a timestamp and idd. It has only the implicit no-argument constructor, so every field
 * starts at 0 or null until its setter runs.
 */
package cpcz.pivovary.cz.data;

import java.sql.Timestamp;

public class Comment {
	private float rating;
	private String type, name, pin, comment, userName, userMail;

	/**
	 * A java.sql.Timestamp, the Date subclass that adds nanosecond precision; it stays null until
	 * setTimestamp is called.
	 */
	private Timestamp timestamp;

	private int idd;

	public String getComment() {
		return comment;
	}

	public int getIdd() {
		return idd;
	}

	public String getName() {
		return name;
	}

	public String getPin() {
		return pin;
	}

	public float getRating() {
		return rating;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public String getType() {
		return type;
	}
	
	public String getUserMail() {
		return userMail;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setIdd(int idd) {
		this.idd = idd;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserMail(String userMail) {
		this.userMail = userMail;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
