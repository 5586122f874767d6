package com.ixvavo.stub;

/** The backend stand-in's notices to users (partner and comment notices), and the contacts list. */
class NoticeApi {

	static void register(BackendServer b) {
	}
}
