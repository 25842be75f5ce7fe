/*
 * Holds a 113-character fixed-width record of eight text fields and converts it to and from bytes
 * in a character encoding. Each setter pads its value with spaces or cuts it to that field's
 * width, so the field widths never change. toString joins the fields in record order and getBytes
 * encodes that string. setBytes decodes bytes and hands the text to setText, which slices it at
 * fixed offsets back through the setters.
 */
package com.quavanix.flights.cics;

import java.io.UnsupportedEncodingException;

public class FlyCommarea {
	
	
	
	//	01  CICS-FLY-CHECK.
	//		05 CA-FIRST-NAME.
	//           10 CA-FIRST-NAME-TEXT PIC X(15).
	//        05 CA-LAST-NAME.
	//           10 CA-LAST-NAME-TEXT PIC X(25).
	//        05 CA-PASSPORT PIC X(10).
	//        05 CA-FLIGHT-NUMBER PIC X(10).
	//        06 CA-WEEK-NUMBER PIC 9(2).
	//        05 CA-CLEAR-TO-FLY-STATUS.
	//           10 CA-CLEAR-TO-FLY-STATUS-TEXT PIC X.
	//        05 CA-CONFIRM-CODE PIC X(20).
	//        05 CA-WARNING PIC X(30).

	private static String BLANKS30 = "                              ";
	/**
	 * Padding sources, one per field width; each setter appends one of these and then cuts to the
	 * same width.
	 */
	private static String BLANKS25 = "                         ";
	private static String BLANKS20 = "                    ";
	private static String BLANKS15 = "               ";
	private static String BLANKS10 = "          ";
	private static String BLANKS2 =  "  ";
	private static String BLANKS1 =  " ";
	

	/**
	 * Every field starts as blanks of its width, so a new instance turns into 113 spaces.
	 */
	private String FirstName = BLANKS15;
	private String LastName = BLANKS25;
	private String Passport = BLANKS10;
	private String FlightNumber = BLANKS10;
	private String WeekNumber = BLANKS2;
	private String ClrToFlyStatus = BLANKS1;
	private String ConfirmCode = BLANKS20;
	private String Warning = BLANKS30;
	/**
	 * Summed once from the starting blank widths: 15+25+10+10+2+1+20+30 = 113. It stays correct
	 * because every setter keeps its field at that same width.
	 */
	private int size = FirstName.length() +
			LastName.length() +
			Passport.length() +
			FlightNumber.length() +
			WeekNumber.length() +
			ClrToFlyStatus.length() +
			ConfirmCode.length() +
			Warning.length();
			
	
	public FlyCommarea() {
		super();
	}
	
	public FlyCommarea(String totData) {
		super();
		this.setText(totData);
	}


	/**
	 * Decodes the whole array; the decoded text must have at least 113 characters for the fixed
	 * slicing in setText.
	 */
	public void setBytes(byte[] data,String encoding) throws UnsupportedEncodingException {
		setText(new String(data, encoding));
	}
	
	public byte[] getBytes(String encoding) throws UnsupportedEncodingException {
		return toString().getBytes("037") ;	// Make sure that your CCSID here is the same as your CCSID on the host side
	}

	/**
	 * Splits the record at fixed offsets, so the input needs at least 113 characters or substring
	 * throws. Each setter then re-pads or truncates its slice.
	 */
	public void setText(String totData) {
		this.setPassengerFirstName(totData.substring(0, 15));
		this.setPassengerLastName(totData.substring(15, 40));
		this.setPassport(totData.substring(40, 50));
		this.setFlightNumber(totData.substring(50, 60));
		this.setWeekNumber(totData.substring(60,62));
		this.setClrToFlyStatus(totData.substring(62, 63));
		this.setConfirmCode(totData.substring(63, 83));
		this.setWarning(totData.substring(83, 113));
	}

	@Override
	public String toString() {
		// The field order here has to match the offsets used in setText, or a round trip through
		// bytes would shift data between fields.
		return this.getPassengerFirstName() +
				this.getPassengerLastName() + 
				this.getPassport() + 
				this.getFlightNumber() +
		        this.getWeekNumber() +
		        this.getClrToFlyStatus() +
		        this.getConfirmCode() +
		        this.getWarning();
	}

	public int length() {
		return size;
	}

	public String getConfirmCode() {
		return ConfirmCode;
	}

	public void setConfirmCode(String theConfirmCode) {
		if (theConfirmCode==null)
			this.ConfirmCode=BLANKS20;
		else{
			// Null becomes all blanks; otherwise pad and then cut, e.g. a 23-character code keeps
			// only its first 20 characters and "AB12" gets 16 trailing spaces.
			this.ConfirmCode = (theConfirmCode+BLANKS20).substring(0,20);
		}
	}

	public String getClrToFlyStatus() {
		return ClrToFlyStatus;
	}

	public void setClrToFlyStatus(String theClrToFlyStatus) {
		if (theClrToFlyStatus==null)
			this.ClrToFlyStatus=BLANKS1;
		else{
			// Only the first character is kept, so "10" becomes "1" and "" becomes a single space.
			this.ClrToFlyStatus = (theClrToFlyStatus+BLANKS1).substring(0,1);
		}
	}

	public String getWeekNumber() {
		return WeekNumber;
	}
	
	public void setWeekNumber(String theWeekNumber) {
		if (theWeekNumber==null)
			this.WeekNumber=BLANKS2;
		else{
			// A one-digit week such as "7" becomes "7 ", with the space on the right rather than a
			// leading zero.
			this.WeekNumber = (theWeekNumber+BLANKS2).substring(0,2);
		}
	}

	public String getPassport() {
		return Passport;
	}
	
	public void setPassport(String thePassport) {
		if (thePassport==null)
			this.Passport=BLANKS10;
		else{
			this.Passport = (thePassport+BLANKS10).substring(0,10);
		}
	}

	public String getFlightNumber() {
		return FlightNumber;
	}
	
	public void setFlightNumber(String theFlightNumber) {
		if (theFlightNumber==null)
			this.FlightNumber=BLANKS10;
		else{
			this.FlightNumber = (theFlightNumber+BLANKS10).substring(0,10);
		}
	}
	
	public String getPassengerFirstName() {
		return FirstName;
	}
	
	public void setPassengerFirstName(String theFirstName) {
		if (theFirstName==null)
			this.FirstName=BLANKS15;
		else{
			this.FirstName = (theFirstName+BLANKS15).substring(0,15);
		}
	}

	public String getPassengerLastName() {
		return LastName;
	}
	
	public void setPassengerLastName(String theLastName) {
		if (theLastName==null)
			this.LastName=BLANKS25;
		else{
			this.LastName = (theLastName+BLANKS25).substring(0,25);
		}
	}

	public String getWarning() {
		return Warning;
	}
	
	public void setWarning(String theWarning) {
		if (theWarning==null)
			this.Warning=BLANKS30;
		else{
			this.Warning = (theWarning+BLANKS30).substring(0,30);
		}
	}

}
