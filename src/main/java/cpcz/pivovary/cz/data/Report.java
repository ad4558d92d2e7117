/*
 * Mutable holder of a report: a pin, the sender's name and mail, and a comment, each with a getter
 * and setter; every field starts null and no value is checked.
 */
package cpcz.pivovary.cz.data;

public class Report {

	private String pin;
	private String userName;
	private String userMail;
	private String comment;
	
	public String getComment() {
		return comment;
	}

	public String getPin() {
		return pin;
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

	public void setPin(String pin) {
		this.pin = pin;
	}
	
	public void setUserMail(String userMail) {
		this.userMail = userMail;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}

}
