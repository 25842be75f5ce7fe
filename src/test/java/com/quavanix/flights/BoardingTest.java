/*
 * Drives the reservation PUT through check-in and boarding against the running webapp. Each test
 * starts from the database that Webapp.reset reloads. It sends a reservation as GET returned it,
 * with checkedIn, boarded or passportID changed, then checks both the flyCheck block in the answer
 * and the stored record. System properties choose the CICS route, dummy data, the program name and
 * the no-fly list, and clearProperties removes them after every test so none leaks into the next.
 * A refused or failed check must store neither mark. commareaLayout checks that FlyCommarea's
 * fixed-width record reads back field for field.
 */
package com.quavanix.flights;

import static com.quavanix.flights.Webapp.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quavanix.flights.cics.FlyCommarea;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class BoardingTest {

	@BeforeEach
	void reset() throws Exception {
		Webapp.reset();
	}

	@AfterEach
	void clearProperties() {
		for (String property : new String[] { "flightrest.dummydata", "flightrest.flyCheckMethod", "ProgramName", "NoFlyList" }) {
			System.clearProperty(property);
		}
	}

	/** PUTs the reservation as GET answers it, checked in, and boarded with a passport when one is given. */
	private static JsonNode putCheckedIn(String reservationId, String passport) throws Exception {
		// Cast to ObjectNode so the fields can be overwritten in place before the PUT; the nested
		// user node is edited the same way.
		ObjectNode reservation = (ObjectNode) get("/reservations/" + reservationId);
		reservation.put("checkedIn", true);
		// boarded follows the passport, so a null passport asks only for check-in, and a non-null
		// one asks for check-in and boarding.
		reservation.put("boarded", passport != null);
		((ObjectNode) reservation.get("user")).put("passportID", passport);
		HttpResponse<String> response = Webapp.call("PUT", "/reservations", reservation);
		// The PUT answers 200 even when the fly check refuses; a refusal shows only in the body's
		// flyCheck block.
		assertEquals(200, response.statusCode());
		return Webapp.JSON.readTree(response.body());
	}

	private static void assertNothingWritten(JsonNode answer, String reservationId) throws Exception {
		// A refused or failed check leaves clrToFlyStatus "0" and checkedIn false in the answer,
		// and both marks false in the stored record.
		assertEquals("0", answer.get("flyCheck").get("clrToFlyStatus").asText());
		assertFalse(answer.get("checkedIn").asBoolean());
		JsonNode stored = get("/reservations/" + reservationId);
		assertFalse(stored.get("checkedIn").asBoolean());
		assertFalse(stored.get("boarded").asBoolean());
	}

	@Test
	void checkIn() throws Exception {
		// Without a passport only checkedIn is set; boarded must stay false in storage.
		assertTrue(putCheckedIn("A0112", null).get("checkedIn").asBoolean());
		JsonNode stored = get("/reservations/A0112");
		assertTrue(stored.get("checkedIn").asBoolean());
		assertFalse(stored.get("boarded").asBoolean());
	}

	@Test
	void boardCleared() throws Exception {
		// A0114 with passport LK1234 clears the default check, which also stores the passport on
		// the user.
		JsonNode flyCheck = putCheckedIn("A0114", "LK1234").get("flyCheck");
		assertEquals("1", flyCheck.get("clrToFlyStatus").asText());
		assertFalse(flyCheck.get("confirmCode").asText().isEmpty());
		assertEquals("No Warning", flyCheck.get("warning").asText());
		JsonNode stored = get("/reservations/A0114");
		assertTrue(stored.get("boarded").asBoolean());
		assertEquals("LK1234", stored.get("user").get("passportID").asText());
		// a boarded passenger keeps both marks
		((ObjectNode) stored).put("checkedIn", false);
		// Resending the boarded reservation with checkedIn false still answers 200, yet the stored
		// checkedIn stays true.
		assertEquals(200, Webapp.call("PUT", "/reservations", stored).statusCode());
		assertTrue(get("/reservations/A0114").get("checkedIn").asBoolean());
	}

	@Test
	void boardOnNoFlyList() throws Exception {
		// A0127 with passport SB1234 is refused by the default check, so nothing is stored.
		assertNothingWritten(putCheckedIn("A0127", "SB1234"), "A0127");
	}

	@Test
	void failedFlyCheckClosesItsConnection() throws Exception {
		ObjectNode reservation = (ObjectNode) get("/reservations/A0114");
		// Removing the flight makes every fly check fail with the generic warning.
		reservation.put("checkedIn", true).put("boarded", true).remove("flight");
		int before = Webapp.connections();
		for (int i = 0; i < 5; i++) {
			JsonNode answer = Webapp.JSON.readTree(Webapp.call("PUT", "/reservations", reservation).body());
			assertEquals("Unable to process flight check at this time.", answer.get("flyCheck").get("warning").asText());
		}
		// If each of the five failures kept one connection open, the count would reach before + 5;
		// the bound of before + 3 catches that while tolerating a little unrelated activity.
		assertTrue(Webapp.connections() < before + 3);
	}

	@Test
	void checkInNotStoredIsAnError() throws Exception {
		ObjectNode reservation = (ObjectNode) get("/reservations/A0112");
		reservation.put("checkedIn", true);
		((ObjectNode) reservation.get("user")).put("passportID", "BP668011612345678901234");
		// With this 23-character passportID the PUT answers 500, and the checkedIn mark is not
		// persisted either.
		assertEquals(500, Webapp.call("PUT", "/reservations", reservation).statusCode());
		assertFalse(get("/reservations/A0112").get("checkedIn").asBoolean());
	}

	@Test
	void boardWithDummyData() throws Exception {
		JsonNode reservation = get("/reservations/A0114");
		// Set after the GET, so the reservation sent is the one read from the database and the
		// flag affects only the PUT.
		System.setProperty("flightrest.dummydata", "1");
		((ObjectNode) reservation).put("checkedIn", true).put("boarded", true);
		JsonNode flyCheck = Webapp.JSON.readTree(Webapp.call("PUT", "/reservations", reservation).body()).get("flyCheck");
		assertEquals("1", flyCheck.get("clrToFlyStatus").asText());
		assertEquals("No Warning", flyCheck.get("warning").asText());
	}

	@Test
	void boardClearedThroughCics() throws Exception {
		// Routes the check through the CICS gateway; the list given does not name A0114's
		// passenger, so the check clears.
		System.setProperty("flightrest.flyCheckMethod", "cics");
		System.setProperty("NoFlyList", "Mandy Lifeboats");
		JsonNode flyCheck = putCheckedIn("A0114", "LK1234").get("flyCheck");
		assertEquals("1", flyCheck.get("clrToFlyStatus").asText());
		// The confirm code is a yyyy-MM-dd HH:mm:ss time, 19 characters, padded with spaces to the
		// 20-character field, so at least one trailing space must follow.
		assertTrue(flyCheck.get("confirmCode").asText().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d +"));
		assertEquals("No Warning", flyCheck.get("warning").asText());
		assertTrue(get("/reservations/A0114").get("boarded").asBoolean());
	}

	@Test
	void boardOnCicsNoFlyList() throws Exception {
		System.setProperty("flightrest.flyCheckMethod", "cics");
		// Entries are split on commas, trimmed and compared ignoring case, so the differently
		// cased second entry must still match A0131's passenger.
		System.setProperty("NoFlyList", "Wai Ofader, mandy LIFEBOATS");
		JsonNode answer = putCheckedIn("A0131", "ML1234");
		// trim() because the warning comes back padded to its 30-character field.
		assertEquals("Passenger on no-fly list", answer.get("flyCheck").get("warning").asText().trim());
		assertNothingWritten(answer, "A0131");
	}

	@Test
	void cicsError() throws Exception {
		System.setProperty("flightrest.flyCheckMethod", "cics");
		// A program name the gateway does not serve makes flow fail, so the answer carries the
		// generic warning and nothing is written.
		System.setProperty("ProgramName", "OTHER");
		JsonNode answer = putCheckedIn("A0114", "LK1234");
		assertEquals("Unable to process flight check at this time.", answer.get("flyCheck").get("warning").asText());
		assertNothingWritten(answer, "A0114");
	}

	@Test
	void commareaLayout() {
		FlyCommarea written = new FlyCommarea();
		written.setPassengerFirstName("Mandy");
		written.setPassengerLastName("Lifeboats");
		written.setPassport("ML1234");
		written.setFlightNumber("WW031");
		written.setWeekNumber("12");
		written.setClrToFlyStatus("1");
		written.setConfirmCode("2026-12-17 10:00:01X");
		written.setWarning("W");
		// The record is the sum of the field widths: 15 + 25 + 10 + 10 + 2 + 1 + 20 + 30 = 113
		// characters.
		assertEquals(113, written.toString().length());
		// Parsing the written record back must give every field as it was set.
		FlyCommarea read = new FlyCommarea(written.toString());
		assertEquals(written.getPassengerFirstName(), read.getPassengerFirstName());
		assertEquals(written.getPassengerLastName(), read.getPassengerLastName());
		assertEquals(written.getPassport(), read.getPassport());
		assertEquals(written.getFlightNumber(), read.getFlightNumber());
		assertEquals("12", read.getWeekNumber());
		assertEquals("1", read.getClrToFlyStatus());
		assertEquals("2026-12-17 10:00:01X", read.getConfirmCode());
		assertEquals(written.getWarning(), read.getWarning());
	}
}
