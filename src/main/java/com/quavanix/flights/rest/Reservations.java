/*
 * JAX-RS resource at /reservations that lists reservations (optionally filtered by first and last
 * name), fetches one by number, and updates one from JSON, all through Database. An update
 * compares the incoming reservation with the stored copy. A change in check-in asks for a save,
 * and a newly set boarded flag runs doFlyCheck instead. doFlyCheck writes its outcome into the
 * reservation's FlyCheck in place, and the update then saves only when that status is "1". The
 * response always echoes the reservation that was sent.
 */
package com.quavanix.flights.rest;

import com.quavanix.flights.cics.FlyCheckCics;
import com.quavanix.flights.data.Database;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/reservations")
@Api(value = "reservations")
public class Reservations {
	private static final Logger LOGGER = Logger.getLogger("Database");

	@GET
	@ApiOperation(value = "Get a list of all reservations. Optionally, find reservations for a specific user")
	@Produces("application/json")
	public List<Reservation> getReservations(
			@ApiParam(value = "first name of user", required = false) @QueryParam("firstname") String firstname,
			@ApiParam(value = "last name of user", required = false) @QueryParam("lastname") String lastname) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("Enterered procedure FlightsREST.getReservations("
					+ String.format("user=%s, pass=%s", firstname, lastname) + ")");
		}
		// Absent query parameters arrive as null and are passed on unchanged, so any filtering is
		// decided inside Database.getReservations.
		List<Reservation> res = Database.getReservations(firstname, lastname);
		LOGGER.info(String.format("List Count: %d", res.size()));
		return res;
	}

	@GET
	@Path("{reservationNumber}")
	@ApiOperation(value = "Get a reservations by ID")
	@Produces("application/json")
	public Reservation getReservationByID(@PathParam("reservationNumber") String reservationNumber) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("Enterered procedure FlightsREST.getReservationByID("
					+ String.format("ReservationNumber=%s", reservationNumber) + ")");
		}
		return Database.getReservationByID(reservationNumber);
	}

	/**
	 * Returns nothing; callers read the result from r.getFlyCheck(), which this method fills in on
	 * every path. Both system properties are read again on each call, so changing them takes
	 * effect without a restart.
	 */
	public void doFlyCheck(final Reservation r) {
		Integer dummyData;
		String flyCheckMethod;

		try {
			// Only "cics" (any case) selects the CICS transaction; the default "SPROC" or any
			// other value goes to Database.doFlyCheck.
			flyCheckMethod = System.getProperty("flightrest.flyCheckMethod", "SPROC");
		} catch (Exception ex) {
			flyCheckMethod = "SPROC";
		}

		try {
			// A non-numeric value such as "yes" makes parseInt throw, which leaves dummy data off
			// (0); any nonzero number switches to the synthetic result below.
			dummyData = Integer.parseInt(System.getProperty("flightrest.dummydata", "0"));
		} catch (Exception ex) {
			dummyData = 0;
		}

		// Fetched before the try so the catch block can write the failure outcome into the same
		// FlyCheck object.
		FlyCheck fc = r.getFlyCheck();
		try {
			LOGGER.info("Using flyCheck method: " + flyCheckMethod);
			if (dummyData == 0) {
				if (flyCheckMethod.equalsIgnoreCase("cics")) {
					FlyCheckCics fcc = new FlyCheckCics();
					fcc.runTransaction(r);
					fcc.destroy();
				} else {
					Database.doFlyCheck(r);
				}

			} else {
				// The synthetic result always clears the passenger ("1") and uses the current
				// local date-time in medium style as the confirm code.
				fc.setClrToFlyStatus("1");
				Calendar cal = Calendar.getInstance();
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
				fc.setConfirmCode(df.format(cal.getTime()));
				fc.setWarning("No Warning");
			}
		} catch (Exception e) {
			LOGGER.info("FlyCheck method: " + flyCheckMethod);
			LOGGER.info(r.toString());
			LOGGER.warning(String.format("Excpetion: %s", e.getMessage()));
			final StringWriter e_errors = new StringWriter();
			e.printStackTrace(new PrintWriter(e_errors));
			LOGGER.warning(e_errors.toString());
			// Any exception from either backend ends here, leaving the reservation marked not
			// checked in with status "0", so updateReservations will not save it.
			Calendar cal = Calendar.getInstance();
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
			r.setCheckedIn(false);
			fc.setClrToFlyStatus("0");
			fc.setConfirmCode(df.format(cal.getTime()));
			fc.setWarning("Unable to process flight check at this time.");
		}
	}

	@PUT
	@ApiOperation(value = "Update a reservation")
	@Produces("application/json")
	@Consumes("application/json")
	public Response updateReservations(
			@ApiParam(value = "reservation to update", required = true) Reservation r) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("Enterered procedure FlightsREST.updateReservations(" + String.format("r = %s", r)
					+ ")");
		}
		// The stored copy is needed only to tell which flags the client changed.
		Reservation r_db = Database.getReservationByID(r.getReservationId());
		boolean doUpdate = false;

		if (r_db.getCheckedIn() != r.getCheckedIn()) {
			// Check-In changed
			doUpdate = true;
		}

		// The fly check runs only for a checked-in reservation whose boarded flag goes from false
		// (stored) to true (incoming). A request that merely repeats boarded=true skips it.
		if (r.getCheckedIn() && !r_db.getBoarded() && r.getBoarded()) {
			// Boarding changed
			doFlyCheck(r);
			// This replaces the earlier decision, so any status other than "1" also cancels a save
			// requested by a check-in change.
			doUpdate = 0 == r.getFlyCheck().getClrToFlyStatus().compareTo("1");
		}

		if (doUpdate) {
			Database.updatePassengerReservation(r);
		}

		LOGGER.finer("FlightREST.updateReservations: Returning OK");
		// The returned body is the incoming reservation, including any fly check fields set above,
		// whether or not it was saved.
		return Response.ok(r, MediaType.APPLICATION_JSON_TYPE).build();
	}

}
