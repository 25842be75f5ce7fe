/*
 * Holds three strings about one check: a clear-to-fly status, a confirmation code and a warning.
 * All constructors fill them through setFlyCheck, the no-argument one with empty strings and the
 * copy constructor with another instance's values.
 */
package com.quavanix.flights.rest;

/*
 * This class represents a FlyCheck 
 * for a particular reservation.
 * 
 * Useful for holding info acquired during
 * a check in procedure
 */

public class FlyCheck {

	
	private String ClrToFlyStatus;
	private String ConfirmCode;
	private String Warning;
	
	private void setFlyCheck(String clrToFlyStatus,
		    				 String confirmCode,
		    				 String warning) {
		
		this.ClrToFlyStatus = clrToFlyStatus;
		this.ConfirmCode = confirmCode;
		this.Warning= warning;
		
	}
	
	/**
	 * Empty strings rather than null, so toString prints blanks and getters on a new instance
	 * return empty text.
	 */
	public FlyCheck() {
		
		setFlyCheck("",
			    "",
			    "");
	}
	
	public FlyCheck(String clrToFlyStatus,
				    String confirmCode,
				    String warning) {
		
		setFlyCheck(clrToFlyStatus,
					confirmCode,
					warning);
		
	}
	/**
	 * Copies the three string references from fc, which must not be null.
	 */
	public FlyCheck(FlyCheck fc) {
		
		setFlyCheck(fc.getClrToFlyStatus(),
					fc.getConfirmCode(),
					fc.getWarning());
	}
	
	public String getClrToFlyStatus() {
		
		return ClrToFlyStatus;
	}
	
	public void setClrToFlyStatus(String clrToFlyStatus) {
		
		this.ClrToFlyStatus = clrToFlyStatus;
	}
	
	public String getConfirmCode() {
		
		return ConfirmCode;
	}
	public void setConfirmCode(String confirmCode) {
	
		this.ConfirmCode = confirmCode;
	}
	
	public String getWarning() {
		
		return Warning;
	}
	public void setWarning(String warning) {
	
		this.Warning = warning;
	}

	@Override
	public String toString() {
		return "FlyCheck [" + "ClrToFlyStatus=" + ClrToFlyStatus + ", ConfirmCode=" + ConfirmCode
		+ ", Warning=" + Warning + "]";
	}

}
