package com.quavanix.flights;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/*
 * The webapp as mvn jetty:run joins it (src/main/webapp with its jetty-env.xml), in an embedded Jetty
 * on 127.0.0.1, against the MariaDB database that jetty-env.xml names, loaded from the schema file.
 */
public class Webapp {

	/**
	 * Shared mapper that writes request bodies and that tests use to read answers.
	 */
	static final ObjectMapper JSON = new ObjectMapper();
	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	/**
	 * Null until the first reset, so it also marks whether the server has been started.
	 */
	private static String base;

	/** Starts the webapp once, loads the schema afresh and puts the default flights in. */
	static void reset() throws Exception {
		if (base == null) {
			// Port 0 lets the system pick a free port, which is read back below.
			Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
			// Adds the env and plus configurations after the fragment one, so the webapp's
			// jetty-env.xml resources are bound.
			Configuration.ClassList.setServerDefault(server).addAfter(FragmentConfiguration.class.getName(),
					EnvConfiguration.class.getName(), PlusConfiguration.class.getName());
			WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
			// Classes load from the test's class path first, so the webapp and the tests share the
			// same loaded classes.
			webapp.setParentLoaderPriority(true);
			server.setHandler(webapp);
			server.start();
			// The first connector is the one the Server constructor created for the address above.
			base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		try (Connection connection = database()) {
			// Runs the whole schema file as one statement, which relies on allowMultiQueries
			// below.
			connection.createStatement().execute(Files.readString(Path.of("src/main/sql/quavanix.sql")));
		}
		// The schema reload empties the flights, so the defaults are put back.
		call("POST", "/flights/generateDefaults", null);
	}

	private static Connection database() throws Exception {
		Properties login = new Properties();
		login.setProperty("user", System.getProperty("quavanix.db.user", "quavanix"));
		login.setProperty("password", System.getProperty("quavanix.db.password", "quavanix"));
		// Lets one execute carry the schema file's several statements.
		login.setProperty("allowMultiQueries", "true");
		return DriverManager.getConnection(System.getProperty("quavanix.db.url", "jdbc:mariadb://localhost:3306/quavanix"), login);
	}

	/** The connections that the database server holds open, this one included. */
	static int connections() throws Exception {
		try (Connection connection = database()) {
			// Threads_connected counts the server's open client connections, this one included.
			ResultSet status = connection.createStatement().executeQuery("SHOW STATUS LIKE 'Threads_connected'");
			status.next();
			return status.getInt(2);
		}
	}

	static HttpResponse<String> call(String method, String path, Object body) throws Exception {
		// The JSON Content-Type is sent on every request, even one without a body.
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody()
						: HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(body)))
				.build();
		return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
	}

	static JsonNode get(String path) throws Exception {
		HttpResponse<String> response = call("GET", path, null);
		// A 204 answer becomes null, which tests use to mean nothing was found.
		return response.statusCode() == 204 ? null : JSON.readTree(response.body());
	}
}
