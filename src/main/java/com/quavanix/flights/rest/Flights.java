/*
 * Serves the /flights REST resource, which lists, fetches, creates, updates and deletes flights
 * and reports flights with reservations. Reads go through a JPA EntityManager shared by the
 * methods of one instance, while writes run as JDBC statements on a connection from the DataSource
 * found under the JNDI name jdbc/quavanix. Every method that uses the EntityManager first calls
 * checkEntityManager so it is open, and createFlight clears it after a write before reading the
 * row back. Reservation queries are passed straight to Database.
 */
package com.quavanix.flights.rest;

import com.quavanix.flights.data.Database;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.sql.DataSource;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/flights")
@Api(value = "flights")
public class Flights {

	@Resource(name = "jdbc/quavanix")
	private DataSource dataSource;

	/**
	 * Built once when the class is loaded, from the persistence unit flightsJPA, and shared by
	 * every instance; each instance opens its own EntityManager from it.
	 */
	static EntityManagerFactory entityManagerFactory = Persistence.createEntityManagerFactory("flightsJPA");
	EntityManager em = entityManagerFactory.createEntityManager();

	public Flights() {
	}

	/**
	 * Stores a flight as an upsert: after validation the number is looked up through JPA, an
	 * existing row is rewritten with UPDATE and a new one added with INSERT, each on its own
	 * connection. Any naming or SQL failure is printed and leaves result at 0, so the request ends
	 * with 500; on success the row is read back fresh and returned.
	 */
	@POST
	@ApiOperation(value = "Create a new Flight", response = Flight.class)
	@ApiResponses(value = { @ApiResponse(code = 500, message = "Cannot Create Flight"),
			@ApiResponse(code = 403, message = "Flight data was not given in valid format") })
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Flight createFlight(
			@ApiParam(value = "Flight to create", required = true) Flight flight) {

		Connection databaseConnection = null;

		// Rejects invalid input with 403 before any lookup or write, so the JDBC code below can
		// rely on both times being non-null.
		validateFlightData(flight);
		
		int result = 0;
		
		checkEntityManager();
		// Decides the branch: a found entity means the number is already stored.
		Flight existingFlight = em.find(Flight.class, flight.getFlightNumber());
		if (existingFlight != null) {
			try {
				InitialContext initialContext = new InitialContext();
				DataSource dataSource = (DataSource) initialContext.lookup("jdbc/quavanix");
				databaseConnection = dataSource.getConnection();

				// Converted to java.sql.Time because the columns hold only a time of day; the
				// millisecond value is carried over unchanged.
				Time sqlDepartsTime = new Time(flight.getDepartsTime().getTime());
				Time sqlArrivesTime = new Time(flight.getArrivesTime().getTime());

				// Parameter order follows the column list, with the flight number last for the
				// WHERE clause; changing one list means changing the setter indexes below.
				String updateStatement = "UPDATE FLIGHTS SET DEP_AIRPORT=?, ARR_AIRPORT=?, DEP_TIME=?, ARR_TIME=?, PRICE=?, DAY_OF_WEEK=?, TOTAL_SEATS=? WHERE FLIGHT_NO=?";
				PreparedStatement prepareStatement = databaseConnection.prepareStatement(updateStatement);
				prepareStatement.setString(1, flight.getDepartureAirport());
				prepareStatement.setString(2, flight.getArrivalAirport());
				prepareStatement.setTime(3, sqlDepartsTime);
				prepareStatement.setTime(4, sqlArrivesTime);
				prepareStatement.setInt(5, flight.getPrice());
				prepareStatement.setInt(6, flight.getDayOfWeek());
				prepareStatement.setInt(7, flight.getTotalSeats());
				prepareStatement.setString(8, flight.getFlightNumber());
				result = prepareStatement.executeUpdate();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			} catch (NamingException e) {
				e.printStackTrace();
			} finally {
				// Closes the connection whether or not the statement ran; a close failure is only
				// printed.
				if (databaseConnection != null) {
					try {
						databaseConnection.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			try {
				InitialContext initialContext = new InitialContext();
				DataSource dataSource = (DataSource) initialContext.lookup("jdbc/quavanix");
				databaseConnection = dataSource.getConnection();

				Time sqlDepartsTime = new Time(flight.getDepartsTime().getTime());
				Time sqlArrivesTime = new Time(flight.getArrivesTime().getTime());

				// Eight parameters in column order, starting with the key, unlike the update where
				// the key comes last.
				String insertStatement = "INSERT INTO FLIGHTS (FLIGHT_NO, DEP_AIRPORT, ARR_AIRPORT, DEP_TIME, ARR_TIME, PRICE, DAY_OF_WEEK, TOTAL_SEATS) VALUES (?,?,?,?,?,?,?,?)";
				PreparedStatement prepareStatement = databaseConnection.prepareStatement(insertStatement);
				prepareStatement.setString(1, flight.getFlightNumber());
				prepareStatement.setString(2, flight.getDepartureAirport());
				prepareStatement.setString(3, flight.getArrivalAirport());
				prepareStatement.setTime(4, sqlDepartsTime);
				prepareStatement.setTime(5, sqlArrivesTime);
				prepareStatement.setInt(6, flight.getPrice());
				prepareStatement.setInt(7, flight.getDayOfWeek());
				prepareStatement.setInt(8, flight.getTotalSeats());
				result = prepareStatement.executeUpdate();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			} catch (NamingException e) {
				e.printStackTrace();
			} finally {
				if (databaseConnection != null) {
					try {
						databaseConnection.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// executeUpdate returns the number of rows touched, and one row is expected for a single
		// key; 0 also covers a swallowed exception.
		if (result != 1) {
			throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
		} else {
			// Drop the instance read before the JDBC write, so the answer is the row as it now stands
			em.clear();
			existingFlight = em.find(Flight.class, flight.getFlightNumber());
			
			// A row that the write reported but JPA cannot find still ends in 500.
			if (existingFlight == null) {
				throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
			}
		}
		return existingFlight;
	}

	/**
	 * Replaces the whole table with five sample flights from STN to BCN, each priced 10 with 180
	 * seats, and returns the full list sorted by number. The delete runs on this method's
	 * connection, then each flight goes through createFlight, which opens its own.
	 */
	@POST
	@Path("generateDefaults")
	@Produces(MediaType.APPLICATION_JSON)
	public List<Flight> generateDefaultFlights() {
		
		Connection databaseConnection = null;

		try {
			InitialContext initialContext = new InitialContext();
			DataSource dataSource = (DataSource) initialContext.lookup("jdbc/quavanix");
			databaseConnection = dataSource.getConnection();
			
			String deleteStatement = "DELETE FROM FLIGHTS";
			PreparedStatement prepareStatement = databaseConnection.prepareStatement(deleteStatement);
			prepareStatement.executeUpdate();
			
			// The default flights, which the sample reservations name
			String[][] defaultFlights = { { "WW092", "08:00:00", "09:47:00" }, { "WW007", "18:00:00", "19:47:00" },
					{ "WW033", "14:00:00", "15:47:00" }, { "WW031", "21:00:00", "22:47:00" }, { "WW023", "02:00:00", "03:47:00" } };
			// Row i becomes day of week i + 1, so WW092 gets day 1 and WW023 day 5; Time.valueOf
			// needs the hh:mm:ss form used in the table.
			for (int i = 0; i < defaultFlights.length; i++) {
				Flight flight = new Flight(defaultFlights[i][0], "STN", "BCN", Time.valueOf(defaultFlights[i][1]), Time.valueOf(defaultFlights[i][2]), 10);
				flight.setDayOfWeek(i + 1);
				flight.setTotalSeats(180);
				// A failed store here throws WebApplicationException out of the loop, skipping the
				// rest; the connection is still closed by the finally block.
				createFlight(flight);
			}
			
		} catch (SQLException sqle) {
			// Unlike createFlight, failures here are not swallowed but turned into 500 after
			// printing.
			sqle.printStackTrace();
			throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
		} catch (NamingException e) {
			e.printStackTrace();
			throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
		} finally {
			if (databaseConnection != null) {
				try {
					databaseConnection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Obtain list of all flights without any filter
		return getFlightsNoNames(null, null, -1);
	}

	/**
	 * Builds a JPQL query whose WHERE clause holds one condition per given filter, joined by AND;
	 * null airports and a day of -1 or lower mean no filter on that field. For example departure
	 * STN and day 3 give SELECT f FROM Flight f WHERE f.departureAirport = :depAirport AND
	 * f.dayOfWeek = :dayOfWeek ORDER BY f.flightNumber.
	 */
	private List<Flight> getFlightsNoNames(String departureAirport, String arrivalAirport, int dayOfWeek) {
		checkEntityManager();

		StringBuilder jpaQueryString = new StringBuilder("SELECT f FROM Flight f");
		Map<String, Object> jpaQueryParms = new HashMap<String, Object>();
		// WHERE is added only when at least one filter is present, so the unfiltered query stays
		// valid.
		if (departureAirport != null || arrivalAirport != null || dayOfWeek > -1) {
			jpaQueryString.append(" WHERE");
			int jpaParmCount = 0;
			if (departureAirport != null) {
				jpaQueryString.append(" f.departureAirport = :depAirport");
				jpaQueryParms.put("depAirport", departureAirport);
				jpaParmCount++;
			}
			if (arrivalAirport != null) {
				// jpaParmCount tracks whether a condition already precedes, so AND goes only
				// between conditions.
				if (jpaParmCount > 0) {
					jpaQueryString.append(" AND");
				}
				jpaQueryString.append(" f.arrivalAirport = :arrAirport");
				jpaQueryParms.put("arrAirport", arrivalAirport);
				jpaParmCount++;
			}
			if (dayOfWeek > -1) {
				if (jpaParmCount > 0) {
					jpaQueryString.append(" AND");
				}
				jpaQueryString.append(" f.dayOfWeek = :dayOfWeek");
				jpaQueryParms.put("dayOfWeek", dayOfWeek);
				jpaParmCount++;
			}
		}
		jpaQueryString.append(" ORDER BY f.flightNumber");

		Query q = em.createQuery(jpaQueryString.toString());
		// Values are bound by name, so the map's unordered key order does not matter, and the
		// query string itself holds only fixed text.
		for (String parmKey : jpaQueryParms.keySet()) {
			q.setParameter(parmKey, jpaQueryParms.get(parmKey));
		}
		return q.getResultList();
	}

	/**
	 * An absent dep or arr arrives as null and an absent dayofweek as -1 through DefaultValue, so
	 * with no parameters every flight is returned.
	 */
	@GET
	@ApiOperation(value = "Get a list of Flights", notes = "If no paramaters are given, then all flights are returned.", response = Flight.class, responseContainer = "List")
	@Produces(MediaType.APPLICATION_JSON)
	public List<Flight> getFlights(
			@ApiParam(value = "Name of departing airport", required = false) @QueryParam("dep") String departureAirport,
			@ApiParam(value = "Name of arriving airport", required = false) @QueryParam("arr") String arrivalAirport,
			@ApiParam(value = "Day of week for flights", required = false) @DefaultValue("-1") @QueryParam("dayofweek") int dayOfWeek) {
		
		// Obtain the list of flights
		return getFlightsNoNames(departureAirport, arrivalAirport, dayOfWeek);
	}

	/**
	 * Delegates entirely to Database; no EntityManager is used.
	 */
	@GET
	@Path("withReservations")
	@ApiOperation(value = "Find Flights that have reservations", response = Flight.class, responseContainer = "List")
	@Produces(MediaType.APPLICATION_JSON)
	public List<Flight> getFlightsWithReservations() {
		
		return Database.getFlightsWithReservations();
	}

	/**
	 * An unknown number ends the request with 204 No Content rather than 404.
	 */
	@GET
	@Path("{flightNo}")
	@ApiOperation(value = "Get a Flight by it's number", response = Flight.class)
	@ApiResponses(value = { @ApiResponse(code = 204, message = "Invalid Flight number supplied") })
	@Produces(MediaType.APPLICATION_JSON)
	public Flight getFlightByNumber(@ApiParam(value = "Flight number of Flight") @PathParam("flightNo") String flightNo) {

		checkEntityManager();
		
		Flight flight = em.find(Flight.class, flightNo);
		
		if (flight == null) {
			throw new WebApplicationException(Response.Status.NO_CONTENT);
		}
		return flight;
	}

	@GET
	@Path("{flightNo}/reservations")
	@ApiOperation(value = "Get reservations for a particular flight", response = Reservation.class, responseContainer = "List")
	@Produces(MediaType.APPLICATION_JSON)
	public List<Reservation> getReservationsForFlight(
			@ApiParam(value = "Flight number to find reservations for", required = true) @PathParam("flightNo") String flightNo) {
		
		return Database.getReservationsForFlight(flightNo);
	}

	/**
	 * Confirms the flight exists through JPA, answering 404 if not, then deletes the row with
	 * JDBC; the instance read beforehand is what gets returned. A delete that touches no row, or
	 * any SQL or naming failure, leaves result at 0 and ends in 500.
	 */
	@DELETE
	@Path("{flightNo}")
	@ApiOperation(value = "Delete a Flight", response = Flight.class)
	@ApiResponses(value = { @ApiResponse(code = 404, message = "Invalid Flight number supplied"),
			@ApiResponse(code = 500, message = "Cannot Delete flight") })
	@Produces(MediaType.APPLICATION_JSON)
	public Flight deleteFlightByNumber(
			@ApiParam(value = "Flight number to delete", required = true) @PathParam("flightNo") String flightNo) {

		Connection databaseConnection = null;
		PreparedStatement statement = null;

		checkEntityManager();
		
		Flight flight = em.find(Flight.class, flightNo);
		
		if (flight == null) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}

		int result = 0;
		try {
			InitialContext initialContext = new InitialContext();
			DataSource dataSource = (DataSource) initialContext.lookup("jdbc/quavanix");
			databaseConnection = dataSource.getConnection();
			statement = databaseConnection.prepareStatement("DELETE FROM FLIGHTS WHERE FLIGHT_NO = ?");
			statement.setString(1, flight.getFlightNumber());
			result = statement.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
		} finally {
			if (databaseConnection != null) {
				try {
					databaseConnection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		if (result == 1) {
			return flight;
		} else {
			throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Reopens the EntityManager when it is missing or closed, so callers can use em right after
	 * calling this.
	 */
	private void checkEntityManager() {

		if (em == null || !em.isOpen()) {
			em = entityManagerFactory.createEntityManager();
		}
	}

	/**
	 * Turns a false answer from validateFields into a 403 Forbidden response; a valid flight
	 * returns without effect.
	 */
	private void validateFlightData(Flight flight) {
		
		String callbackValidationError = null;
		
		boolean valid = flight.validateFields(callbackValidationError);
		if (!valid) {
			if (callbackValidationError != null) {
				throw new WebApplicationException(new Throwable(callbackValidationError), Response.Status.FORBIDDEN);
			} else {
				throw new WebApplicationException(Response.Status.FORBIDDEN);
			}
		}
	}
}
