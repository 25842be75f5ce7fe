/*
 * Plain stand-in for IBM's CICS Transaction Gateway client, its gateway and the CICS program
 * NOFLYLST, which no registry serves and these machines lack: the request that JavaGateway.flow
 * answers. Written from its callers (FlyCheckCics), with only what they use.
 */
package com.ibm.ctg.client;

public class ECIRequest {

	public byte[] Commarea;
	public String Abend_Code;

	String server;
	String program;
	int cicsRc;
	String rcString = "";

	public ECIRequest(int callType, String server, String userid, String password, String program, String transid,
			byte[] commarea, int commareaLength, int luwToken, int extendMode) {
		this.server = server;
		this.program = program;
		this.Commarea = commarea;
	}

	public int getCicsRc() {
		return cicsRc;
	}

	public String getRcString() {
		return rcString;
	}

	public String getCicsRcString() {
		return rcString;
	}
}
