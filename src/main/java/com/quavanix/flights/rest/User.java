/*
 * Plain passenger record of first name, last name and passport ID with accessors, used as the JSON
 * element type of the users list. The static fakePassportID builds an identifier from characters
 * of the two names. It stands in for the missing name when only one is present.
 */
package com.quavanix.flights.rest;

public class User {
	String passengerFirstName;
	String passengerLastName;
	String passportID;

	public User() {
		passengerFirstName = null;
		passengerLastName = null;
		passportID = null;
	}

	/**
	 * Unlike the no-argument constructor, this one sets the passport ID to an empty string rather
	 * than null.
	 */
	public User(String passengerFirstName, String passengerLastName) {
		super();
		this.passengerFirstName = passengerFirstName;
		this.passengerLastName = passengerLastName;
		this.passportID = "";
	}
	
	public User(String passengerFirstName, String passengerLastName, String passportID) {
		super();
		this.passengerFirstName = passengerFirstName;
		this.passengerLastName = passengerLastName;
		this.passportID = passportID;
	}

	public String getPassengerFirstName() {
		return passengerFirstName;
	}

	public void setPassengerFirstName(String passengerFirstName) {
		this.passengerFirstName = passengerFirstName;
	}

	public String getPassengerLastName() {
		return passengerLastName;
	}

	public void setPassengerLastName(String passengerLastName) {
		this.passengerLastName = passengerLastName;
	}
	
	public String getPassportID() {
		return passportID;
	}

	public void setPassportID(String passportID) {
		this.passportID = passportID;
	}


	@Override
	public String toString() {
		return "User [passengerFirstName=" + passengerFirstName + ", passengerLastName=" + passengerLastName + ", passportID=" + passportID + "]";
	}
	
	public static String fakePassportID(User u) {
		char fn = 0;
		char fn2 = 0;
		char ln = 0; 
		char ln2 = 0;

		// When only one name is non-empty, its characters are copied to the other, so "Ann" with
		// no last name gives "AA656565".
		if ((u.getPassengerFirstName() != null) && !u.getPassengerFirstName().isEmpty()) {
			fn = u.getPassengerFirstName().charAt(0);
			fn2 = u.getPassengerFirstName().charAt(u.getPassengerFirstName().length() - 1);
			if ((u.getPassengerLastName() == null) || u.getPassengerLastName().isEmpty()) {
				ln = fn;
				ln2 = fn2;
			}
		}		
		if ((u.getPassengerLastName() != null) && !u.getPassengerLastName().isEmpty()) {
			ln = u.getPassengerLastName().charAt(0);
			ln2 = u.getPassengerLastName().charAt(u.getPassengerLastName().length() - 1);
			if ((u.getPassengerFirstName() == null) || u.getPassengerFirstName().isEmpty()) {
				fn = ln;
				fn2 = ln2;
			}
		}

		// Two letters followed by three decimal character codes. "Ann Lee" gives
		// 'A','L',65,76,101, which is "AL6576101" (9 characters, kept). "zoe zed" gives
		// "zz122122100", which is cut to "zz12212210". With both names null or empty every char is
		// 0, so the result is two NUL characters followed by "000".
		String genID = String.format("%s%s%d%d%d", fn, ln, (int)fn, (int)ln, (int)ln2);
		if (genID.length() > 10) {
			return genID.substring(0,  10);
		}
		return genID;
	}

}
