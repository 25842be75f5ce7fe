/*
 * Plain stand-in for the JavaGateway of IBM's CICS Transaction Gateway client, its gateway daemon
 * and the CICS program NOFLYLST, none of which can be had here. Written from its callers
 * (FlyCheckCics); it opens no network connection.
 *
 * flow() plays NOFLYLST on server CICS1: it reads the passenger's names from the commarea (code page
 * 037, the record layout of FlyCommarea's comments) and answers in the same commarea: clear to fly
 * "1", a confirm code made of the time of the check and a warning of binary zeros; or "0" with a
 * short warning when the passenger is on the no-fly list, which the system property NoFlyList gives
 * as "First Last" names separated by commas. Any other server or program answers a CICS error.
 */
package com.ibm.ctg.client;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class JavaGateway {

	private static final String CODE_PAGE = "Cp037";

	private String url;
	private boolean open;

	public void setProtocolProperties(Properties properties) throws IOException {
		// The stand-in has no SSL to set up.
	}

	public void setURL(String url) {
		this.url = url;
	}

	public void open() throws IOException {
		open = true;
	}

	public boolean isOpen() {
		return open;
	}

	public void close() throws IOException {
		open = false;
	}

	public int flow(ECIRequest request) throws IOException {
		if (!"CICS1".equals(request.server) || !"NOFLYLST".equals(request.program)) {
			request.cicsRc = -1;
			request.rcString = "No program " + request.program + " on server " + request.server + " at " + url;
			return -1;
		}
		// FIRST-NAME X(15), LAST-NAME X(25), PASSPORT X(10), FLIGHT-NUMBER X(10), WEEK-NUMBER 9(2),
		// CLEAR-TO-FLY-STATUS X, CONFIRM-CODE X(20), WARNING X(30)
		String record = new String(request.Commarea, CODE_PAGE);
		String passenger = record.substring(0, 15).trim() + " " + record.substring(15, 40).trim();
		boolean onList = false;
		for (String name : System.getProperty("NoFlyList", "").split(",")) {
			onList |= name.trim().equalsIgnoreCase(passenger);
		}
		String confirmCode = String.format("%-20s", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		String answer = onList ? "0" + confirmCode + String.format("%-30s", "Passenger on no-fly list")
				: "1" + confirmCode + "\u0000".repeat(30);
		request.Commarea = (record.substring(0, 62) + answer).getBytes(CODE_PAGE);
		return 0;
	}
}
