/*
 * Serves GET /airports as JSON, returning a fixed list of five airports that the constructor
 * builds once per resource instance; the same list object is handed back on every call.
 */
package com.quavanix.flights.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/airports")
@Api(value = "airports")
public class Airports {
	
	private List<Airport> airports;
	public Airports() {
		airports = new ArrayList<Airport>();
		airports.add(new Airport("AMS","Amsterdam"));
		airports.add(new Airport("BCN", "Barcelona"));
		airports.add(new Airport("BLR", "Bangalore"));
		airports.add(new Airport("EDI","Edinburgh"));
		airports.add(new Airport("STN", "London Stanstead"));
	}
	
	@GET
    @ApiOperation(value = "Get a list of Airports", response = Airport.class, responseContainer = "List")
    @Produces(MediaType.APPLICATION_JSON)
	public List<Airport> getAirports() {
		
		// The list is returned as it stands, so a caller that changes it changes what later calls
		// on this instance see.
		return airports;
	}

}
