package com.quavanix.flights.rest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

/*
 * The JAX-RS application that Jersey's servlet runs (see WEB-INF/web.xml).
 */
public class FlightsApplication extends Application {

	@Override
	public Set<Class<?>> getClasses() {
		return new HashSet<Class<?>>(Arrays.asList(Airports.class, Flights.class, Users.class, Reservations.class));
	}
}
