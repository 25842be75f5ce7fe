/*
 * JAX-RS resource at /users that returns the user list loaded from Database.getUsers when the
 * instance is constructed. setUsers can replace that list, and later GET calls then return it.
 */
package com.quavanix.flights.rest;

import com.quavanix.flights.data.Database;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("/users")
@Api(value = "users")
public class Users {
	private List<User> users;

	public void setUsers(List<User> r) {
		this.users = r;
	}

	@GET
	@ApiOperation(value = "Get a list of users")
	@Produces("application/json")
	public List<User> getUsers() {
		return this.users;
	}

	public Users() {
		super();
		this.users = Database.getUsers();
	}
}
