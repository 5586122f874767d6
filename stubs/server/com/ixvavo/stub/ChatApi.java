package com.ixvavo.stub;

/** The backend stand-in's chat helpers (the truth question that a chat sends). */
class ChatApi {

	static void register(BackendServer b) {
	}
}
