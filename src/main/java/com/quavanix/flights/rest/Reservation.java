/*
 * Groups one booking: its id, the user, the flight, a check-in flag, a boarding flag and a
 * FlyCheck. Both constructors start with a fresh empty FlyCheck and boarded false; the longer one
 * builds its Flight from loose fields.
 */
package com.quavanix.flights.rest;

import java.util.Date;

public class Reservation {

	private String reservationId;
	
	private User user;
	
	private Flight flight;
	
	/**
	 * Neither constructor changes this, so it stays false until setCheckedIn is called.
	 */
	private boolean checkedIn = false;
	
	private FlyCheck flyCheck; 
	
	private boolean boarded;
	
	public void setBoarded(boolean b) {
		this.boarded = b;
	}
	
	public boolean getBoarded() {
		return this.boarded;
	}
	
	public void setReservationId(String resId) {
		this.reservationId = resId;
	}
	
	public void setUser(User u) {
		this.user = u;
	}
	
	public void setFlight(Flight f) {
		this.flight = f;
	}
	
	public void setCheckedIn(boolean cki) {
		this.checkedIn = cki;
	}
	
	public Reservation() {
		this.reservationId = null;
		this.user = null;
		this.flight = null;		
		this.flyCheck = new FlyCheck();
		this.boarded = false;
	}
	
	/**
	 * Uses the six-argument Flight constructor, so the flight's dayOfWeek, totalSeats and
	 * weekNumber are 0.
	 */
	public Reservation(User user, 
		   String flight_reservation_Id,
		   String flight_flightnr, 
		   Date flight_departuretime, 
		   Date flight_landingtime,  
		   String flight_departureairport ,
		   String flight_arrivalairport,
		   int price) {
	
		this.reservationId = flight_reservation_Id;
		this.user = user;
		this.flight = new Flight(flight_flightnr,
								 flight_departureairport,
								 flight_arrivalairport,
								 flight_departuretime,
								 flight_landingtime,
								 price);
		this.flyCheck = new FlyCheck();
		this.boarded = false;
		}
	
	public String getReservationId() {
		return reservationId;
	};
	
	public Flight getFlight() {
		return flight;
	};
	
	public boolean getCheckedIn() {
		return checkedIn;
	};
	
	public FlyCheck getFlyCheck() {
		return flyCheck;
	};
	
	/**
	 * Replaces the FlyCheck object itself rather than copying it, so later changes through the
	 * passed object show here.
	 */
	public void setFlyCheck(FlyCheck cti) {
		flyCheck = cti;
	}
	
	public User getUser() {
		return user;
	}

	@Override
	public String toString() {
		return "Reservation [reservationId=" + reservationId + ", user=" + user + ", flight=" + flight
				+ ", checkedIn=" + checkedIn + ", flyCheck=" + flyCheck + ", boarded=" + boarded + "]";
	};

}
