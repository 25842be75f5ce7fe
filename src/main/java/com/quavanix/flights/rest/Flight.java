/*
 * Maps one row of the FLIGHTS table to a JPA entity keyed by flight number, and serves as the JSON
 * body that the flights resource reads and writes. validateFields checks the fields against the
 * same limits the column mappings declare, such as five characters for the number and three for
 * each airport code. It records every rule broken before it answers.
 */
package com.quavanix.flights.rest;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Entity implementation class for Entity: Flight
 *
 */

@Entity
@Table(name = "FLIGHTS")
public class Flight {
	
	@Id
	@Column(name = "FLIGHT_NO", nullable = false, length = 5)
	private String flightNumber;
	/**
	 * Marked transient, so it is never read from or written to the table and keeps whatever a
	 * caller last set on this instance.
	 */
	@Transient
	private int weekNumber;
	@Column(name = "DEP_AIRPORT", length = 3)
	private String departureAirport;
	@Column(name = "ARR_AIRPORT", length = 3)
	private String arrivalAirport;
	/**
	 * Only the time of day is mapped, so the date part of the value is not kept in the column.
	 */
	@Temporal(TemporalType.TIME)
	@Column(name = "DEP_TIME")
	private Date departsTime;
	@Temporal(TemporalType.TIME)
	@Column(name = "ARR_TIME")
	private Date arrivesTime;
	@Column(name = "PRICE")
	private int price;
	@Column(name = "DAY_OF_WEEK")
	private int dayOfWeek;
	@Column(name = "TOTAL_SEATS")
	private int totalSeats;
	
	public Flight() {	
	}
	
	/**
	 * Leaves weekNumber, dayOfWeek and totalSeats at 0; callers that need them set them
	 * afterwards, as generateDefaultFlights does.
	 */
	public Flight(String flightNumber, String departureAirport, String arrivalAirport, Date departure, Date arrival, int price) {
		super();
		this.flightNumber = flightNumber;
		this.departureAirport = departureAirport;
		this.arrivalAirport = arrivalAirport;
		this.departsTime = departure;
		this.arrivesTime = arrival;
		this.price = price;
	}
	
	public String getFlightNumber() {
		return flightNumber;
	}
	public void setFlightNumber(String flightNumber) {
		this.flightNumber = flightNumber;
	}
	public int getWeekNumber() {
		return weekNumber;
	}
	public void setWeekNumber(int weekNumber) {
		this.weekNumber = weekNumber;
	}
	public int getDayOfWeek() {
		return dayOfWeek;
	}
	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	public String getDepartureAirport() {
		return departureAirport;
	}
	public void setDepartureAirport(String departureAirport) {
		this.departureAirport = departureAirport;
	}
	public String getArrivalAirport() {
		return arrivalAirport;
	}
	public void setArrivalAirport(String arrivalAirport) {
		this.arrivalAirport = arrivalAirport;
	}
	public Date getDepartsTime() {
		return departsTime;
	}
	public void setDepartsTime(Date departs) {
		this.departsTime = departs;
	}
	public Date getArrivesTime() {
		return arrivesTime;
	}
	public void setArrivesTime(Date arrives) {
		this.arrivesTime = arrives;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}

	public int getTotalSeats() {
		return totalSeats;
	}

	public void setTotalSeats(int totalSeats) {
		this.totalSeats = totalSeats;
	}
	
	/**
	 * Treats null and the empty string alike, so both count as missing.
	 */
	private boolean isNullorEmpty(String s) {
		return (s == null || s.isEmpty());
	}
	
	/**
	 * Checks every rule in turn and appends a message for each one broken, so the answer is false
	 * when at least one rule fails; for example a six-character number and a price of -1 give the
	 * text FlightNumber longer than 5 chars;Price missing;.
	 */
	public boolean validateFields(String callbackValidationError) {
		StringBuffer errors = new StringBuffer();
		if (isNullorEmpty(this.flightNumber)) {
			errors.append("FlightNumber missing;");
		} else if (this.flightNumber.length() > 5) {
			errors.append("FlightNumber longer than 5 chars;");
		}
		if (isNullorEmpty(this.departureAirport)) {
			errors.append("DepartureAirport missing;");
		} else if (this.departureAirport.length() > 3) {
			errors.append("DepartureAirport longer than 3 chars");
		}
		if (isNullorEmpty(this.arrivalAirport)) {
			errors.append("ArrivalAirport missing;");
		} else if (this.arrivalAirport.length() > 3) {
			errors.append("ArrivalAirport longer than 3 chars");
		}
		if (this.departsTime == null) {
			errors.append("DepartureTime missing;");
		}
		if (this.arrivesTime == null) {
			errors.append("ArrivalTime missing;");
		}
		if (this.price < 0) {
			errors.append("Price missing;");
		}
		// Only values above 7 are flagged.
		if (this.dayOfWeek > 7) {
			errors.append("DayOfWeek invalid;");
		}
		if (this.totalSeats < 0) {
			errors.append("TotalSeats invalid;");
		}
		if (errors.length() > 0) {
			callbackValidationError = errors.toString();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public String toString() {
		return "Flight [flightNumber=" + flightNumber + ", weekNumber=" + weekNumber + ", departureAirport="
				+ departureAirport + ", arrivalAirport=" + arrivalAirport + ", departsTime=" + departsTime
				+ ", arrivesTime=" + arrivesTime + ", price=" + price + ", dayOfWeek=" + dayOfWeek + ", totalSeats="
				+ totalSeats + "]";
	}
}
