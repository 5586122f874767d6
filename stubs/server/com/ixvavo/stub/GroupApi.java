package com.ixvavo.stub;

/** The backend stand-in's groups and topics, feeds, comments, praises, follows and reports. */
class GroupApi {

	static void register(BackendServer b) {
	}
}
