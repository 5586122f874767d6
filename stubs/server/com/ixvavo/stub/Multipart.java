package com.ixvavo.stub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Splits a multipart/form-data body into the request's fields and files (part of the backend stand-in). */
class Multipart {

	static void parse(byte[] body, String contentType, BackendServer.Request req) {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			part(Arrays.copyOfRange(body, start, next), req);
			pos = next;
		}
	}

	private static void part(byte[] part, BackendServer.Request req) {
		byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int headEnd = indexOf(part, sep, 0);
		if (headEnd < 0) {
			return;
		}
		String head = new String(part, 0, headEnd, StandardCharsets.UTF_8);
		int end = part.length;
		if (end >= 2 && part[end - 2] == '\r' && part[end - 1] == '\n') {
			end -= 2;
		}
		byte[] content = Arrays.copyOfRange(part, headEnd + sep.length, end);
		String name = attr(head, "name");
		String fileName = attr(head, "filename");
		if (name == null) {
			return;
		}
		if (fileName != null) {
			req.files.put(name, new BackendServer.Upload(fileName, content));
		} else {
			req.params.put(name, new String(content, StandardCharsets.UTF_8));
		}
	}

	private static String attr(String head, String key) {
		String marker = " " + key + "=\"";
		int i = head.indexOf(marker);
		if (i < 0) {
			marker = ";" + key + "=\"";
			i = head.indexOf(marker);
		}
		if (i < 0) {
			return null;
		}
		int s = i + marker.length();
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
