package com.ixvavo.stub;

import static com.ixvavo.stub.BackendServer.fail;
import static com.ixvavo.stub.BackendServer.ok;
import static com.ixvavo.stub.Store.record;
import static com.ixvavo.stub.Store.s;

import java.util.Map;
import java.util.UUID;

/**
 * The backend stand-in's file storage: the storage host's uploads (QiniuFileUpload: key + file), the chat
 * uploads (voice, image, file), and serving each stored file back at the URLs the app builds for it
 * (the key itself, image/view/&lt;folder&gt;/&lt;name&gt;[/&lt;size&gt;], message_image/view/&lt;key&gt;, user/avatar/&lt;uid&gt;/&lt;size&gt;).
 */
class FileApi {

	static void register(BackendServer b) {
		final Store st = b.store;
		b.route("/upload", req -> {
			BackendServer.Upload f = req.files.get("file");
			if (f == null || req.str("key").isEmpty()) {
				return fail(1, "no file");
			}
			st.files.put(req.str("key"), f.bytes);
			return ok(record("key", req.str("key")));
		});
		chatUpload(b, "/api/message_sound/upload", "sound", "message_sound");
		chatUpload(b, "/api/message_image/upload", "image[]", "message_image");
		chatUpload(b, "/api/message_file/upload", "Filedata", "message_file");
	}

	private static void chatUpload(BackendServer b, String path, final String field, final String folder) {
		final Store st = b.store;
		b.route(path, req -> {
			BackendServer.Upload f = req.files.get(field);
			if (f == null) {
				return fail(1, "no file");
			}
			String key = folder + "/" + UUID.randomUUID().toString().replace("-", "");
			st.files.put(key, f.bytes);
			return ok(record("key", key));
		});
	}

	/** The stored file that a GET of this path names, or null. */
	static byte[] find(Store st, String path) {
		String[] seg = path.replaceFirst("^/", "").split("/");
		if (seg.length == 4 && seg[0].equals("user") && seg[1].equals("avatar")) {
			Map<String, Object> u = st.users.get(seg[2]);
			return u == null ? null : st.files.get(s(u, "u_avatar_path_qn"));
		}
		for (int i = 0; i < seg.length; i++) {
			for (int end = seg.length; end > i && end >= seg.length - 1; end--) {
				byte[] f = st.files.get(String.join("/", java.util.Arrays.copyOfRange(seg, i, end)));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
