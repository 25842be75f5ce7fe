/*
 * Checks the flight-writing endpoints: POST /flights to create or replace, generateDefaults,
 * refusal of invalid bodies with 403, and DELETE. Webapp.reset restores the five default flights
 * before each test. The flight helper builds one valid body that tests then vary.
 */
package com.quavanix.flights;

import static com.quavanix.flights.Webapp.call;
import static com.quavanix.flights.Webapp.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class FlightsTest {

	@BeforeEach
	void reset() throws Exception {
		Webapp.reset();
	}

	/**
	 * Copied into a HashMap because Map.of is immutable and invalidFlightIsRefused edits entries;
	 * 36000000 and 43200000 ms are 10 and 12 hours.
	 */
	private static Map<String, Object> flight(String number) {
		return new HashMap<>(Map.of("flightNumber", number, "departureAirport", "EDI", "arrivalAirport", "AMS",
				"departsTime", 36000000, "arrivesTime", 43200000, "price", 99, "dayOfWeek", 6, "totalSeats", 120));
	}

	@Test
	void generateDefaults() throws Exception {
		// WW200 is added first, so generateDefaults must drop it: the answer is exactly the five
		// defaults, and GET WW200 yields null (204).
		assertEquals(200, call("POST", "/flights", flight("WW200")).statusCode());
		HttpResponse<String> response = call("POST", "/flights/generateDefaults", null);
		assertEquals(List.of("WW007", "WW023", "WW031", "WW033", "WW092"),
				Webapp.JSON.readTree(response.body()).findValuesAsText("flightNumber"));
		assertNull(get("/flights/WW200"));
	}

	@Test
	void create() throws Exception {
		HttpResponse<String> response = call("POST", "/flights", flight("WW200"));
		assertEquals(200, response.statusCode());
		assertEquals("AMS", Webapp.JSON.readTree(response.body()).get("arrivalAirport").asText());
		assertEquals(120, get("/flights/WW200").get("totalSeats").asInt());
	}

	@Test
	void update() throws Exception {
		Map<String, Object> changed = flight("WW092");
		// Posting an existing number replaces that flight; both the answer and the stored flight
		// must show the new values.
		HttpResponse<String> response = call("POST", "/flights", changed);
		assertEquals(200, response.statusCode());
		for (JsonNode flight : List.of(Webapp.JSON.readTree(response.body()), get("/flights/WW092"))) {
			assertEquals("EDI", flight.get("departureAirport").asText());
			assertEquals(99, flight.get("price").asInt());
			assertEquals(6, flight.get("dayOfWeek").asInt());
		}
	}

	@Test
	void invalidFlightIsRefused() throws Exception {
		// Each body differs from a valid one in one field: a 6-character number, an empty number,
		// no arrival airport, a 4-letter departure, no departure time, no arrival time, a negative
		// price, dayOfWeek 8, or negative seats.
		List<Map<String, Object>> invalid = List.of(flight("WW2000"), flight(""), flight("WW201"), flight("WW202"),
				flight("WW203"), flight("WW204"), flight("WW205"), flight("WW206"), flight("WW207"));
		invalid.get(2).remove("arrivalAirport");
		invalid.get(3).put("departureAirport", "EDIN");
		invalid.get(4).remove("departsTime");
		invalid.get(5).remove("arrivesTime");
		invalid.get(6).put("price", -1);
		invalid.get(7).put("dayOfWeek", 8);
		invalid.get(8).put("totalSeats", -1);
		for (Map<String, Object> flight : invalid) {
			assertEquals(403, call("POST", "/flights", flight).statusCode(), flight.toString());
		}
		// Still the five defaults, so none of the nine refused bodies was stored.
		assertEquals(5, get("/flights").size());
	}

	@Test
	void delete() throws Exception {
		HttpResponse<String> response = call("DELETE", "/flights/WW033", null);
		assertEquals("WW033", Webapp.JSON.readTree(response.body()).get("flightNumber").asText());
		assertNull(get("/flights/WW033"));
		// Deleting the same number a second time answers 404.
		assertEquals(404, call("DELETE", "/flights/WW033", null).statusCode());
	}
}
