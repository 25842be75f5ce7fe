/*
 * Serves as the data-access layer for flights and reservations. Each public method looks up the
 * "jdbc/quavanix" DataSource through JNDI, opens its own connection, runs one SQL statement, maps
 * the rows into Flight, Reservation and User objects, and closes the connection in a finally
 * block. When the flightrest.dummydata property holds a nonzero integer, getUsers,
 * getReservationByID, getReservations and getReservationsForFlight return hard-coded samples and
 * updatePassengerReservation does nothing. getFlightsWithReservations and doFlyCheck always use
 * the database. Read methods print failures and return what they gathered so far, while the update
 * wraps failures in an HTTP 500 and doFlyCheck rethrows them.
 */
package com.quavanix.flights.data;

import com.quavanix.flights.rest.Flight;
import com.quavanix.flights.rest.FlyCheck;
import com.quavanix.flights.rest.Reservation;
import com.quavanix.flights.rest.User;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class Database {

	/**
	 * The FINE and FINER entry messages below are guarded by isLoggable, so their strings are only
	 * built when that level is enabled.
	 */
	private final static Logger LOGGER = Logger.getLogger("Database");
	
	/**
	 * The property is read on every call, so changing it at runtime takes effect at once. A
	 * missing property makes parseInt(null) throw NumberFormatException, which falls to 0 and
	 * gives false. For example, "abc" gives false, while "1" or "-1" gives true.
	 */
	private static boolean dummydata() {
		Integer dummydata;
		
		try {
			dummydata = Integer.parseInt(System.getProperty("flightrest.dummydata"));
		} catch ( Exception e ) {
			dummydata = 0;
		}

		return dummydata != 0;
	}

	/**
	 * The query selects DISTINCT name pairs, so several reservations by the same first and last
	 * name yield one User. Database users are built without a passport ID, unlike the dummy users.
	 */
	public static List<User> getUsers() {

		if ( LOGGER.isLoggable(Level.FINE) ) {
			LOGGER.fine("Enterered procedure Database.getUsers()");
		}

		List<User> list = new ArrayList<User>();
		
		if ( !dummydata() ) {

			Connection connection = null;
			
			try {

				InitialContext initialContext = new InitialContext();
				// The name must be bound in the container's JNDI context. Otherwise the lookup
				// throws NamingException, which the catch below prints, and an empty list is
				// returned.
				DataSource dataSource = (DataSource) initialContext.lookup("jdbc/quavanix");

				connection = dataSource.getConnection();
				PreparedStatement statement = connection
						.prepareStatement("SELECT DISTINCT FIRST_NAME, LAST_NAME FROM RESERVATION");
				statement.execute();

				ResultSet usersRs = statement.getResultSet();

				while (usersRs.next()) {
					User u = new User(usersRs.getString("FIRST_NAME"), usersRs.getString("LAST_NAME"));
					list.add(u);
				}

			} catch (Exception exception) {
				// Any naming or SQL failure is only printed, and the caller gets the rows added
				// before the failure, possibly none.
				exception.printStackTrace();
			} finally {

				// The connection is still null when the lookup or getConnection failed, and errors
				// from close are swallowed.
				if (connection != null)
					try {
						connection.close();
					} catch (Exception e) {
					}
			}

		} else {
			
			LOGGER.info("Using dummy user information.");
			
			list.add(new User("Lee", "Boarding", "LB123456"));
			list.add(new User("John", "Baggage", "JB64265"));
			list.add(new User("Nick", "Cabin", "NC987095"));
			list.add(new User("Ashish", "Pilot", "AP76530"));
		
		}

		return list;
	}

	/**
	 * The subquery reduces RESERVATION to distinct flight numbers that have at least one booking,
	 * and the join back to FLIGHTS lists each such flight once. Week number is not set on these
	 * flights.
	 */
	public static List<Flight> getFlightsWithReservations() {

		if ( LOGGER.isLoggable(Level.FINE) ) {
			LOGGER.fine("Enterered procedure Database.getFlightsWithReservations()");
		}

		List<Flight> list = new ArrayList<Flight>();
		Connection connection = null;

		try {

			InitialContext initialContext = new InitialContext();
			DataSource dataSource = (DataSource) initialContext.lookup("jdbc/quavanix");

			connection = dataSource.getConnection();
			PreparedStatement statement = connection
					.prepareStatement("SELECT F.FLIGHT_NO, F.DEP_AIRPORT, F.DEP_TIME, F.ARR_AIRPORT, " +
									  "\tF.ARR_TIME, F.DAY_OF_WEEK, F.PRICE, F.TOTAL_SEATS FROM FLIGHTS F INNER JOIN (" +
							          "\tSELECT DISTINCT FX.FLIGHT_NO FROM FLIGHTS FX \tINNER JOIN RESERVATION R " +
							          "ON R.FLIGHT_NUMBER = FX.FLIGHT_NO) AS FWR ON FWR.FLIGHT_NO = F.FLIGHT_NO");
			statement.execute();

			ResultSet flightsRs = statement.getResultSet();

			// With HH, the 24-hour pattern, "18:30:00" parses to a Date on the epoch day in the
			// default time zone. Only the time of day carries meaning.
			SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");

			while (flightsRs.next()) {
				Flight f = new Flight();

				// The numeric columns are read as strings and parsed as int. Non-integer text such
				// as "99.50" throws NumberFormatException, which stops the loop and returns the
				// flights read so far.
				f.setDayOfWeek(Integer.parseInt(flightsRs.getString("DAY_OF_WEEK")));
				f.setDepartureAirport(flightsRs.getString("DEP_AIRPORT"));
				f.setDepartsTime(sdfTime.parse(flightsRs.getString("DEP_TIME")));
				f.setArrivalAirport(flightsRs.getString("ARR_AIRPORT"));
				f.setArrivesTime(sdfTime.parse(flightsRs.getString("ARR_TIME")));
				f.setFlightNumber(flightsRs.getString("FLIGHT_NO"));
				f.setTotalSeats(Integer.parseInt(flightsRs.getString("TOTAL_SEATS")));
				f.setPrice(Integer.parseInt(flightsRs.getString("PRICE")));

				list.add(f);
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {

			if (connection != null)
				try {
					connection.close();
				} catch (Exception e) {
				}
		}

		return list;
	}

	/**
	 * Returns null when no row matches, when a failure occurs, or when the dummy parse fails. Only
	 * the first matching row is used.
	 */
	public static Reservation getReservationByID(String reservationNumber) {
	
		if ( LOGGER.isLoggable(Level.FINER) ) {
			LOGGER.finer("Enterered procedure Database.getReservationByID("
						+ String.format("reservationNumber=%s", reservationNumber) + ")");
		}

		// Each call creates its own SimpleDateFormat, since that class is not thread-safe and must
		// not be shared across concurrent requests.
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
		Reservation res = null;
	
		if ( !dummydata() ) {
	
			Connection connection = null;
		
			try {

				InitialContext initialContext = new InitialContext();
				DataSource dataSource = (DataSource) initialContext.lookup("jdbc/quavanix");

				connection = dataSource.getConnection();
				PreparedStatement statement = connection
						.prepareStatement("SELECT R.FIRST_NAME, R.LAST_NAME, R.WEEK_NUMBER, R.FLIGHT_NUMBER, " +
								          "\tR.RESERVATION_NUMBER, R.COMMENT, R.PASSPORT_ID, R.BOARDED, F.DEP_AIRPORT, " +
								          "F.DEP_TIME, F.ARR_AIRPORT, " +
								          "\tF.ARR_TIME, F.DAY_OF_WEEK, F.PRICE, F.TOTAL_SEATS FROM RESERVATION R " +
								          "INNER JOIN FLIGHTS F ON R.FLIGHT_NUMBER = F.FLIGHT_NO " +
								          "WHERE R.RESERVATION_NUMBER = (?)");
				
				// The number is bound as a parameter rather than concatenated into the SQL.
				statement.setString(1, reservationNumber);
				statement.execute();

				ResultSet rs = statement.getResultSet();

	    		if (rs.next()) {
	
    				Reservation r = new Reservation();
    				Flight f = new Flight();
    				// Unlike populateReservationsList, this lookup also reads PASSPORT_ID into the
    				// User.
    				User u = new User(rs.getString("FIRST_NAME"), rs.getString("LAST_NAME"), rs.getString("PASSPORT_ID"));

    				r.setReservationId(rs.getString("RESERVATION_NUMBER"));
    				r.setUser(u);

    				// Check-in state is derived from COMMENT: any non-empty text counts as checked
    				// in, while null or "" does not. updatePassengerReservation writes either "OK:
    				// <timestamp>" or "" here.
    				String checkedIn = rs.getString("COMMENT");

    				if ((checkedIn != null) && (checkedIn.length() > 0)) {
    					r.setCheckedIn(true);
    				} else {
    					r.setCheckedIn(false);
    				}

    				// BOARDED follows the same rule as COMMENT: non-empty text means boarded.
    				String boarded = rs.getString("BOARDED");

    				if ((boarded != null) && (boarded.length() > 0)) {
    					r.setBoarded(true);
    				} else {
    					r.setBoarded(false);
    				}

    				f.setDayOfWeek(Integer.parseInt(rs.getString("DAY_OF_WEEK")));
    				// The week number comes from the reservation row, not the flight. Later the
    				// flight number is taken from R.FLIGHT_NUMBER, which the join makes equal to
    				// F.FLIGHT_NO.
    				f.setWeekNumber(Integer.parseInt(rs.getString("WEEK_NUMBER")));
    				f.setTotalSeats(Integer.parseInt(rs.getString("TOTAL_SEATS")));
    				f.setDepartureAirport(rs
    						.getString("DEP_AIRPORT"));
    				f.setDepartsTime(sdfTime.parse(rs
    						.getString("DEP_TIME")));
    				f.setArrivalAirport(rs
    						.getString("ARR_AIRPORT"));
    				f.setArrivesTime(sdfTime.parse(rs
    						.getString("ARR_TIME")));
    				f.setFlightNumber(rs
    						.getString("FLIGHT_NUMBER"));
    				f.setPrice(Integer.parseInt(rs.getString("PRICE")));

    				r.setFlight(f);

    				res = r;
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
	
				if (connection != null)
					try {
						connection.close();
					} catch (Exception e) {
					}
			}
	
		} else {
			
			LOGGER.info("Using dummy flight information.");
			
			try {
				// In dummy mode the same sample reservation is returned whatever reservationNumber
				// was asked for.
				res = new Reservation(new User("Bill","Payment"), "A0112", "WW092", sdfTime.parse("08:00:00"), sdfTime.parse("09:47:00"), "STN", "BCN", 10);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	
		return res;
	}

	/**
	 * Maps every remaining row of rs into list, using the same column names as getReservationByID.
	 * Exceptions propagate to the caller's catch, so rows already added stay in the list.
	 * PASSPORT_ID is selected by the callers but not read here.
	 */
	private static void populateReservationsList(List<Reservation> list, ResultSet rs) throws SQLException, ParseException {
		
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");

		while (rs.next()) {

			Reservation r = new Reservation();
			Flight f = new Flight();
			User u = new User(rs.getString("FIRST_NAME"), rs.getString("LAST_NAME"));

			r.setReservationId(rs.getString("RESERVATION_NUMBER"));
			r.setUser(u);

			String checkedIn = rs.getString("COMMENT");

			if ((checkedIn != null) && (checkedIn.length() > 0)) {
				r.setCheckedIn(true);
			} else {
				r.setCheckedIn(false);
			}

			String boarded = rs.getString("BOARDED");

			if ((boarded != null) && (boarded.length() > 0)) {
				r.setBoarded(true);
			} else {
				r.setBoarded(false);
			}

			f.setDayOfWeek(Integer.parseInt(rs.getString("DAY_OF_WEEK")));
			f.setWeekNumber(Integer.parseInt(rs.getString("WEEK_NUMBER")));
			f.setTotalSeats(Integer.parseInt(rs.getString("TOTAL_SEATS")));
			f.setDepartureAirport(rs.getString("DEP_AIRPORT"));
			f.setDepartsTime(sdfTime.parse(rs.getString("DEP_TIME")));
			f.setArrivalAirport(rs.getString("ARR_AIRPORT"));
			f.setArrivesTime(sdfTime.parse(rs.getString("ARR_TIME")));
			f.setFlightNumber(rs.getString("FLIGHT_NUMBER"));
			f.setPrice(Integer.parseInt(rs.getString("PRICE")));

			r.setFlight(f);

			list.add(r);
		}
	}
	
	public static List<Reservation> getReservations(String firstname,
												    String lastname) {

		if ( LOGGER.isLoggable(Level.FINE) ) {
			LOGGER.fine("Enterered procedure Database.getPassengerReservations("
					   + String.format("firstname=%s, lastname=%s", firstname, lastname) + ")");
		}

		List<Reservation> list = new ArrayList<Reservation>();

		if (!dummydata()) {

			String optionalName = "";
			
			// The clause depends on which names are given. With both null there is no WHERE, so
			// every reservation is returned. LOWER on both sides makes the match case-insensitive.
			if ((firstname != null) && (lastname != null)) {
				optionalName += " WHERE LOWER(R.FIRST_NAME) = LOWER(?) AND LOWER(R.LAST_NAME) = LOWER(?)";
			} else if (firstname != null) {
				optionalName += " WHERE LOWER(R.FIRST_NAME) = LOWER(?)";
			} else if (lastname != null) {
				optionalName += " WHERE LOWER(R.LAST_NAME) = LOWER(?)";
			}

			Connection connection = null;

			try {

				InitialContext initialContext = new InitialContext();
				DataSource dataSource = (DataSource) initialContext.lookup("jdbc/quavanix");

				connection = dataSource.getConnection();
				PreparedStatement statement = connection

						.prepareStatement("SELECT R.FIRST_NAME, R.LAST_NAME, R.WEEK_NUMBER, R.FLIGHT_NUMBER, "
										+ "\tR.RESERVATION_NUMBER, R.COMMENT, R.PASSPORT_ID, R.BOARDED, F.DEP_AIRPORT, F.DEP_TIME, F.ARR_AIRPORT, "
										+ "\tF.ARR_TIME, F.DAY_OF_WEEK, F.PRICE, F.TOTAL_SEATS FROM RESERVATION R INNER JOIN FLIGHTS F "
										+ "ON R.FLIGHT_NUMBER = F.FLIGHT_NO" + optionalName);

				// Binding must follow the placeholder order in optionalName, first name before
				// last name. With only lastname "Smith", the clause has one placeholder and
				// paramIndex stays 1, so "Smith" is bound at 1. With both names, firstname goes to
				// 1 and lastname to 2.
				int paramIndex = 1;

				if (firstname != null) {
					statement.setString(paramIndex++, firstname);
				}

				if (lastname != null) {
					statement.setString(paramIndex, lastname);
				}

				statement.execute();

				ResultSet rs = statement.getResultSet();

				populateReservationsList(list, rs);

				rs.close();

			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {

				if (connection != null)
					try {
						connection.close();
					} catch (Exception e) {
					}
			}

		} else {

			// The dummy branch ignores the name filters and always returns the same five sample
			// reservations.
			SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm:ss");

			LOGGER.info("Using dummy flight information.");
			
			try {

				list.add(new Reservation(new User("Bill", "Payment"), "A0112", "WW092", sdfTime.parse("08:00:00"),sdfTime.parse("09:47:00"), "STN", "BCN", 10));
				list.add(new Reservation(new User("Lee", "Keeshoo"), "A0114", "WW007", sdfTime.parse("18:00:00"),sdfTime.parse("19:47:00"), "STN", "BCN", 10));
				list.add(new Reservation(new User("Wai", "Ofader"), "A0122", "WW033", sdfTime.parse("14:00:00"),sdfTime.parse("15:47:00"), "STN", "BCN", 10));
				list.add(new Reservation(new User("Mandy", "Lifeboats"), "A0131", "WW031", sdfTime.parse("21:00:00"),sdfTime.parse("22:47:00"), "STN", "BCN", 10));
				list.add(new Reservation(new User("Sandy", "Beech"), "A0127", "WW023", sdfTime.parse("02:00:00"),sdfTime.parse("03:47:00"), "STN", "BCN", 10));

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return list;

	}

	/**
	 * Flight numbers are compared case-insensitively, so "ww092" matches "WW092".
	 */
	public static List<Reservation> getReservationsForFlight(String flightNumber) {

		if ( LOGGER.isLoggable(Level.FINE) ) {
			LOGGER.fine("Enterered procedure Database.getReservationsForFlight("
					   + String.format("flightNumber=%s", flightNumber) + ")");
		}

		List<Reservation> list = new ArrayList<Reservation>();

		if (!dummydata()) {

			Connection connection = null;

			try {

				InitialContext initialContext = new InitialContext();
				DataSource dataSource = (DataSource) initialContext.lookup("jdbc/quavanix");

				connection = dataSource.getConnection();
				PreparedStatement statement = connection

				.prepareStatement("SELECT R.FIRST_NAME, R.LAST_NAME, R.WEEK_NUMBER, R.FLIGHT_NUMBER, "
										+ "\tR.RESERVATION_NUMBER, R.COMMENT, R.PASSPORT_ID, R.BOARDED, F.DEP_AIRPORT, F.DEP_TIME, F.ARR_AIRPORT, "
										+ "\tF.ARR_TIME, F.DAY_OF_WEEK, F.PRICE, F.TOTAL_SEATS FROM RESERVATION R INNER JOIN FLIGHTS F "
										+ "ON R.FLIGHT_NUMBER = F.FLIGHT_NO WHERE LOWER(R.FLIGHT_NUMBER) = LOWER(?)");

				statement.setString(1, flightNumber);
				statement.execute();

				ResultSet rs = statement.getResultSet();

				populateReservationsList(list, rs);

				rs.close();

			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {

				if (connection != null) {
					try {
						connection.close();
					} catch (Exception e) {
					}
				}
			}

		} else {

			// As in getReservations, the dummy data ignores flightNumber and returns the same five
			// entries.
			SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm:ss");

			LOGGER.info("Using dummy flight information.");
			
			try {
				list.add(new Reservation(new User("Bill", "Payment"),"A0112", "WW092", sdfTime.parse("08:00:00"), sdfTime.parse("09:47:00"), "STN", "BCN", 10));
				list.add(new Reservation(new User("Lee", "Keeshoo"),"A0114", "WW007", sdfTime.parse("18:00:00"), sdfTime.parse("19:47:00"), "STN", "BCN", 10));
				list.add(new Reservation(new User("Wai", "Ofader"),"A0122", "WW033", sdfTime.parse("14:00:00"), sdfTime.parse("15:47:00"), "STN", "BCN", 10));
				list.add(new Reservation(new User("Mandy", "Lifeboats"),"A0131", "WW031", sdfTime.parse("21:00:00"), sdfTime.parse("22:47:00"), "STN", "BCN", 10));
				list.add(new Reservation(new User("Sandy", "Beech"),"A0127", "WW023", sdfTime.parse("02:00:00"), sdfTime.parse("03:47:00"), "STN", "BCN", 10));

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return list;

	}

	/**
	 * Re-reads the stored reservation through getReservationByID, which uses a separate
	 * connection. Only marks that are not yet set are written, so an existing check-in or boarding
	 * timestamp is never overwritten. When the lookup returns null, whether because no row exists
	 * or the read failed, nothing happens and no error is raised.
	 */
	public static void updatePassengerReservation(Reservation r) {

		if ( LOGGER.isLoggable(Level.FINE) ) {
			LOGGER.fine("Enterered procedure Database.updatePassengerReservation()");
		}

		if ( !dummydata() ) {
			Connection connection = null;
			Reservation curRes = getReservationByID(r.getReservationId());

			if (curRes != null) {

				try {

					InitialContext initialContext = new InitialContext();
					DataSource dataSource = (DataSource) initialContext.lookup("jdbc/quavanix");

					connection = dataSource.getConnection();

					// When quavanix.schema is unset, the table name stays unqualified.
					String schema = System.getProperty("quavanix.schema");
					// For example, quavanix.schema=APP produces "UPDATE APP.RESERVATION SET".
					String schemaPrefix = (schema != null) ? schema + "." : "";
					StringBuilder sqlBuilder = new StringBuilder();

					sqlBuilder.append( "UPDATE " + schemaPrefix + "RESERVATION SET");

					DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					// Marks are stored as "OK: " plus the server's local time in yyyy/MM/dd
					// HH:mm:ss.
					String curDateTime = dateFormat.format(new Date());

					String apiComment = "";
					String boarded = "";

					// COMMENT is included whenever the stored reservation is not checked in. It
					// gets "OK: ..." only if the request asks for check-in; otherwise it is
					// written as "", which still reads back as not checked in.
					if (!curRes.getCheckedIn()) {
						sqlBuilder.append("\tCOMMENT=?,");

						if (r.getCheckedIn()) {

							LOGGER.info("Updating COMMENT in OK");

							apiComment = "OK: " + curDateTime;
						}
					}

					// PASSPORT_ID from the request's user is written together with BOARDED
					// whenever the stored reservation has not boarded, even if boarding is not
					// requested.
					if (!curRes.getBoarded()) {

						sqlBuilder.append(" PASSPORT_ID=?, BOARDED=?,");

						if (r.getBoarded()) {
							LOGGER.info("Updating BOARDED in OK");

							boarded = "OK: " + curDateTime;
						}
					}

					// Ends the SET list, which is then valid whichever marks it holds, even none.
					sqlBuilder.append(" RESERVATION_NUMBER=RESERVATION_NUMBER ");

					// The row must match the reservation number and, case-insensitively, the
					// passenger's first and last name. If the names differ, zero rows are updated
					// and no error is raised.
					sqlBuilder.append("WHERE RESERVATION_NUMBER = ? " + "    AND LOWER(?)=LOWER(FIRST_NAME) "
									+ "    AND LOWER(?)=LOWER(LAST_NAME)");

					String sql = sqlBuilder.toString();
					LOGGER.info(sql);

					PreparedStatement statement = connection.prepareStatement(sql);

					// Values are bound in the same order the SET items were appended. For example,
					// if already checked in but not boarded: passport is 1, boarded is 2,
					// reservation number 3, first name 4, last name 5. If neither mark is set,
					// COMMENT takes 1 and everything else shifts by one, for six in total.
					int paramIndex = 1;

					if (!curRes.getCheckedIn()) {
						statement.setString(paramIndex++, apiComment);
					}

					if (!curRes.getBoarded()) {

						statement.setString(paramIndex++, r.getUser().getPassportID());
						statement.setString(paramIndex++, boarded);
					}

					statement.setString(paramIndex++, r.getReservationId());
					statement.setString(paramIndex++, r.getUser().getPassengerFirstName());
					statement.setString(paramIndex++, r.getUser().getPassengerLastName());

					statement.executeUpdate();
					statement.close();

				} catch (Exception exception) {

					exception.printStackTrace();
					// Failures reach the JAX-RS caller as an HTTP 500 carrying the original
					// exception.
					throw new WebApplicationException(exception, Response.Status.INTERNAL_SERVER_ERROR);

				} finally {

					if (connection != null) {
						try {
							connection.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	/**
	 * Unlike the read methods, failures propagate to the caller. The call maps five inputs and
	 * three outputs to the procedure's parameters by name, so the names must match the procedure's
	 * own.
	 */
	public static void doFlyCheck(Reservation r) throws Exception {

		if ( LOGGER.isLoggable(Level.FINE) ) {
			LOGGER.fine("Enterered procedure Database.doFlyCheck()");
		}

		// The lookup and getConnection sit outside the try, so their failures propagate with
		// nothing to close. Once a connection exists, the finally block closes it.
		InitialContext initialContext = new InitialContext();
		DataSource dataSource = (DataSource) initialContext.lookup("jdbc/quavanix");

		Connection connection = dataSource.getConnection();

		try {
			CallableStatement statement = connection.prepareCall("{call doFlyCheck(?,?,?,?,?,?,?,?)}");

			statement.setString("passengerFirstName", r.getUser().getPassengerFirstName());
			statement.setString("passengerLastName", r.getUser().getPassengerLastName());
			statement.setString("flightNumber", r.getFlight().getFlightNumber());
			statement.setString("identification", r.getUser().getPassportID());
			statement.setInt("weekNumber", r.getFlight().getWeekNumber());

			statement.registerOutParameter("clearToFlyStatus", Types.BOOLEAN);
			statement.registerOutParameter("confirmationCode", Types.TIMESTAMP);
			statement.registerOutParameter("warning", Types.VARCHAR);

			statement.execute();

			// Results are written into the FlyCheck object already held by the reservation, which
			// must therefore be non-null.
			FlyCheck flyCheck = r.getFlyCheck();

			// JDBC getBoolean returns false for SQL NULL, so a null status is treated as not
			// cleared, giving "0".
			if (statement.getBoolean("clearToFlyStatus")) {
				flyCheck.setClrToFlyStatus("1");
			} else {
				flyCheck.setClrToFlyStatus("0");

				// A passenger not cleared to fly loses the check-in
				r.setCheckedIn(false);
			}

			// The confirmation timestamp is rendered in the default locale's MEDIUM date and time
			// style.
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());

			Date confirmationDate = statement.getTimestamp("confirmationCode");
			flyCheck.setConfirmCode(dateFormat.format(confirmationDate.getTime()));

			// The warning is passed through as returned by the procedure, and may be null.
			flyCheck.setWarning(statement.getString("warning"));
		} finally {
			connection.close();
		}
	}
}
