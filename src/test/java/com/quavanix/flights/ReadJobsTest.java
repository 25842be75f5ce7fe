/*
 * Checks the read endpoints against the default data that Webapp.reset loads: airports, flights
 * with their filters, a single flight, flights with reservations, reservations per flight, users,
 * and reservations by name. It also checks the dummy-data switch and User.fakePassportID directly.
 * addFlight posts an extra flight when a case needs one.
 */
package com.quavanix.flights;

import static com.quavanix.flights.Webapp.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.quavanix.flights.rest.User;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ReadJobsTest {

	@BeforeEach
	void reset() throws Exception {
		Webapp.reset();
	}

	@AfterEach
	void clearDummyData() {
		System.clearProperty("flightrest.dummydata");
	}

	/**
	 * Departs at 10:00 and arrives at 12:00 as milliseconds; Map.of suffices since the body is
	 * never edited.
	 */
	private static void addFlight(String number, String departure, String arrival, int dayOfWeek) throws Exception {
		Map<String, Object> flight = Map.of("flightNumber", number, "departureAirport", departure, "arrivalAirport", arrival,
				"departsTime", 36000000, "arrivesTime", 43200000, "price", 20, "dayOfWeek", dayOfWeek, "totalSeats", 50);
		assertEquals(200, Webapp.call("POST", "/flights", flight).statusCode());
	}

	@Test
	void airports() throws Exception {
		// Airports come back ordered by code.
		assertEquals(List.of("AMS", "BCN", "BLR", "EDI", "STN"), get("/airports").findValuesAsText("code"));
	}

	@Test
	void allFlightsOrderedByNumber() throws Exception {
		assertEquals(List.of("WW007", "WW023", "WW031", "WW033", "WW092"), get("/flights").findValuesAsText("flightNumber"));
	}

	@Test
	void flightFilters() throws Exception {
		addFlight("WW100", "BCN", "STN", 1);
		// Filters combine with AND; dayofweek=1 matches WW092 and the added WW100, and a
		// combination that matches nothing gives an empty list.
		assertEquals(List.of("WW100"), get("/flights?dep=BCN").findValuesAsText("flightNumber"));
		assertEquals(List.of("WW007", "WW023", "WW031", "WW033", "WW092"), get("/flights?arr=BCN").findValuesAsText("flightNumber"));
		assertEquals(List.of("WW092", "WW100"), get("/flights?dayofweek=1").findValuesAsText("flightNumber"));
		assertEquals(List.of("WW033"), get("/flights?dep=STN&arr=BCN&dayofweek=3").findValuesAsText("flightNumber"));
		assertEquals(List.of(), get("/flights?dep=BCN&dayofweek=2").findValuesAsText("flightNumber"));
	}

	@Test
	void flightByNumber() throws Exception {
		JsonNode flight = get("/flights/WW092");
		assertEquals("STN", flight.get("departureAirport").asText());
		// WW092 takes 107 minutes, so arrival minus departure is 107 × 60000 = 6420000 ms.
		assertEquals(107 * 60000, flight.get("arrivesTime").asLong() - flight.get("departsTime").asLong());
		// An unknown number answers 204, which get turns into null.
		assertNull(get("/flights/XX999"));
	}

	@Test
	void flightsWithReservations() throws Exception {
		addFlight("WW100", "BCN", "STN", 1);
		List<String> numbers = get("/flights/withReservations").findValuesAsText("flightNumber");
		// Sorted because the endpoint's order is not asserted; WW100 is absent since it has no
		// reservation.
		numbers.sort(null);
		assertEquals(List.of("WW007", "WW023", "WW031", "WW033", "WW092"), numbers);
	}

	@Test
	void reservationsForFlight() throws Exception {
		// The lowercase number still finds flight WW092.
		assertEquals(List.of("A0112"), get("/flights/ww092/reservations").findValuesAsText("reservationId"));
	}

	@Test
	void reservedFlightArrivingAtNoon() throws Exception {
		// Replaces WW007 with one arriving at 43200000 ms; the same arrivesTime must appear in
		// every view that embeds the flight.
		addFlight("WW007", "STN", "BCN", 2); // arrives at 12:00 where the server runs on UTC
		String arrives = get("/flights/WW007").get("arrivesTime").asText();
		assertEquals(arrives, get("/reservations/A0114").get("flight").get("arrivesTime").asText());
		assertEquals(List.of(arrives), get("/flights/WW007/reservations").findValuesAsText("arrivesTime"));
		assertTrue(get("/flights/withReservations").findValuesAsText("arrivesTime").contains(arrives));
	}

	@Test
	void users() throws Exception {
		assertEquals(List.of("Bill", "Lee", "Mandy", "Sandy", "Wai"),
				get("/users").findValuesAsText("passengerFirstName").stream().sorted().toList());
	}

	@Test
	void reservationsByName() throws Exception {
		assertEquals(5, get("/reservations").size());
		// Name filters ignore case and combine with AND; a pair matching no one gives an empty
		// array.
		assertEquals(List.of("A0112"), get("/reservations?firstname=BILL").findValuesAsText("reservationId"));
		assertEquals(List.of("A0127"), get("/reservations?lastname=beech").findValuesAsText("reservationId"));
		assertEquals(List.of("A0114"), get("/reservations?firstname=lee&lastname=KEESHOO").findValuesAsText("reservationId"));
		assertEquals(0, get("/reservations?firstname=Bill&lastname=Beech").size());
	}

	@Test
	void reservationById() throws Exception {
		JsonNode reservation = get("/reservations/A0114");
		assertEquals("LK7675111", reservation.get("user").get("passportID").asText());
		assertEquals("WW007", reservation.get("flight").get("flightNumber").asText());
		// A0114 is on flight WW007 in week 12.
		assertEquals(12, reservation.get("flight").get("weekNumber").asInt());
	}

	@Test
	void dummyData() throws Exception {
		// With the flag set, users and reservations come back in exactly the order shown.
		System.setProperty("flightrest.dummydata", "1");
		assertEquals(List.of("Lee", "John", "Nick", "Ashish"), get("/users").findValuesAsText("passengerFirstName"));
		assertEquals(List.of("A0112", "A0114", "A0122", "A0131", "A0127"), get("/reservations").findValuesAsText("reservationId"));
	}

	@Test
	void fakePassportID() {
		assertEquals("BP6680116", User.fakePassportID(new User("Bill", "Payment")));
		// A null last name and an empty first name with the name moved give the same ID.
		assertEquals("AA6565110", User.fakePassportID(new User("Ann", null)));
		assertEquals("AA6565110", User.fakePassportID(new User("", "Ann")));
		// longer than 10 characters: cut to 10
		assertEquals("zz12212212", User.fakePassportID(new User("zz", "zz")));
	}
}
