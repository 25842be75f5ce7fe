package com.quavanix.flights.cics;

import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.JavaGateway;
import com.quavanix.flights.rest.FlyCheck;
import com.quavanix.flights.rest.Reservation;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Properties;
import java.util.logging.Logger;

public class FlyCheckCics {
	
	private static final Logger LOGGER = Logger.getLogger("enclosing_type");
    // Start ctg code
	private static JavaGateway gateway = null;
	private String             gatewayURL;
	private String             serverName;
	private String             programName;
	private String             encoding = "037";	// See CCSID on the z/OS side...that is what you need to put here


	// Default URL
	private static final String DEFAULT_SERVER_NAME = "CICS1";
	private static final String DEFAULT_URL = "tcp://localhost:2006";
	private static final String DEFAULT_PROGRAM_NAME = "NOFLYLST";

	public FlyCheckCics() {

		serverName = System.getProperty("GatewayServerName",DEFAULT_SERVER_NAME);
		gatewayURL = System.getProperty("GatewayURL",DEFAULT_URL);
		programName = System.getProperty("ProgramName",DEFAULT_PROGRAM_NAME);
		
		gateway = new JavaGateway();

		LOGGER.info("Connecting to CICS server- " + serverName
				+ " through url- " + gatewayURL + " and running program- "
				+ programName);

		String sslKeyring = System.getProperty("SSLClassname");
		String sslPassword = System.getProperty("SSLPassword");
		if (sslKeyring != null && sslPassword != null) {

			Properties sslProps = new Properties();
			sslProps.setProperty("SslKeyRingClass", sslKeyring.trim());
			sslProps.setProperty("SslKeyRingPassword", sslPassword.trim());

			//
			// Make sure that JSSE is in the classpath
			//
			try {
				gateway.setProtocolProperties(sslProps);
			} catch (java.io.IOException e) {
				StringWriter exceptionOut = new StringWriter();
				e.printStackTrace(new PrintWriter(exceptionOut));

				LOGGER.warning(exceptionOut.toString());
			}
		}

        try {
            gateway.setURL(gatewayURL);
            gateway.open();
        }
        catch (IOException e) {
            LOGGER.warning(String.format("Excpetion: %s", e.getMessage()));
            StringWriter e_errors = new StringWriter();
            e.printStackTrace(new PrintWriter(e_errors));
            LOGGER.warning(e_errors.toString());
        }
	}

	/** 
	 * Clean up resources
	*/
	public void destroy()
	{
	    try {
            if ((gateway != null) && gateway.isOpen()) {
                gateway.close();
            }
        }
	    catch (IOException e) {
            StringWriter exceptionOut = new StringWriter();
            e.printStackTrace(new PrintWriter(exceptionOut));

            LOGGER.warning(exceptionOut.toString());
        }
	}
	
	//	   *********  Start transaction  *********
	//	   ***** This is the bit that does the work *****
	
	public void runTransaction(Reservation r) throws IOException, Exception 
	{
		
		// 1. Build up the commarea from scratch
		// (in real life you would probably be provided with one as a parm)
		
		// This example program expects a 113 byte parm as follows:

		//    The java client side code creates an instance of FlyCommarea (a toy class which we created for this demo program).
		//    This class provides for various 'getters' and 'setters' to build up and access the parameter list.
		//    The commarea has the following structure: 
		//
		//	01  CICS-FLY-CHECK.
		//		05  CA-FIRST-NAME.
		//		   10  CA-FIRST-NAME-TEXT PIC X(15).
		//      05  CA-LAST-NAME.
		//		   10  CA-LAST-NAME-TEXT PIC X(25).
		//	    05  CA-PASSPORT PIC X(10).
		//	    05  CA-FLIGHT-NUMBER PIC X(10).
		//	    05  CA-WEEK-NUMBER PIC X(2).
		//	    05  CA-CLR-TO-FLY-STATUS PIC X.
		//	    05  CA-CONFIRM-CODE PIC X(20).
		//	    05  CA-WARNING PIC X(30).

		FlyCommarea flya = new FlyCommarea();
		flya.setPassengerFirstName(r.getUser().getPassengerFirstName());
		flya.setPassengerLastName(r.getUser().getPassengerLastName());
		flya.setFlightNumber(r.getFlight().getFlightNumber());
		flya.setPassport(r.getUser().getPassportID());

		//
		// Pull the week number from the departure date
		//
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(r.getFlight().getDepartsTime().getTime());
		flya.setWeekNumber(Integer.toString(cal.get(Calendar.WEEK_OF_YEAR)));
		
		byte[] abytCommarea = flya.getBytes(encoding);
		


		//   *********  Making the call to run the transaction  *********              
		   
		// Build up an ECI call with the parms we fashioned up
		// Then we run the transaction through the gateway
		// And pick up any results from the commarea passed back  
		

		// build up the call details
		ECIRequest eci = new ECIRequest(
				1, 				// call type - synchronous request
				serverName, 	// The name of the CICS server (defined to the Gateway as a Server)
				null, 			// userid  (for now we'll run without security checking CICS)
				null, 			// password
				programName, 	// The name of the program to run
				null, 			// tpn - we won't use this because the Gateway defn has a setting to use the default one
				abytCommarea, 	// the commarea, shown above
				flya.length(), 	// consize - length of input commarea
				0, 	// luw_token
				0  		// extend_mode
				);

		if (gateway == null) {
			gateway = new JavaGateway();
		}
		// Now actually make the call to CICS . . .
		int returnCode = gateway.flow(eci);
		
		// Check return code
		checkReturnCode(returnCode, eci);
		
		// Pick up response
		flya = new FlyCommarea();

		if (eci.Commarea !=null ) {
	        flya.setBytes(eci.Commarea, encoding);	// CCSID of the data from z/OS
		}
		
		FlyCheck fc=r.getFlyCheck();
		if(Integer.parseInt(flya.getClrToFlyStatus(), 10)==1) 
			fc.setClrToFlyStatus("1");
		else {
			fc.setClrToFlyStatus("0");
			r.setCheckedIn(false);
			}
		fc.setConfirmCode(flya.getConfirmCode());
		
		String warning=flya.getWarning();
		if (warning.startsWith("\u0000")) warning="No Warning";
		fc.setWarning(warning);
	}
	
	private void checkReturnCode(int returnCode, ECIRequest eci) throws Exception {
		if (returnCode != 0) {
			if (eci.getCicsRc() == 0) {
				throw new Exception("Gateway exception: Return code number:"
						+ returnCode + " Return code String: "
						+ eci.getRcString());

			} else {
				if (eci.getCicsRc() == -27 // 0xffffffe5
						|| (eci.Abend_Code != null && eci.Abend_Code
								.equalsIgnoreCase("AEY7"))) {
					// AEY7 is a CICS-generated abend
					throw new Exception(
							"Server is unable to validate user ID or password");
				} else {
					throw new Exception("CICS exception: Return code number:"
							+ returnCode + " Return code String: "
							+ eci.getCicsRcString());
				}

			}

		}

	}

}
