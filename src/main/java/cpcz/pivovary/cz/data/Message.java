/*
 * Mutable holder for one message: an idd, pin and name, a timestamp, the sender's name and mail, a
 * type, comment text and a web address, each read and written through its own getter and setter
 * with no checks.
 */
package cpcz.pivovary.cz.data;

import java.sql.Timestamp;

public class Message {

	private String idd;
	private String pin;
	private String name;
	/**
	 * Typed as java.sql.Timestamp rather than a string, and null until setTimestamp is called.
	 */
	private Timestamp timestamp;
	private String userName;
	private String userMail;
	private String type;
	private String comment;
	private String www;

	public String getComment() {
		return comment;
	}

	public String getIdd() {
		return idd;
	}

	public String getName() {
		return name;
	}

	public String getPin() {
		return pin;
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
	
	public String getWww() {
		return www;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setIdd(String idd) {
		this.idd = idd;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	/**
	 * Stores the given object itself, so later changes made to that Timestamp also show up here.
	 */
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

	public void setWww(String www) {
		this.www = www;
	}
	
}
