// Stand-in for ASimpleCache (org.afinal.simplecache.ACache): a string cache kept in files, with
// only the members this project calls.
package org.afinal.simplecache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/** Strings stored one file per key in the folder "ACache" under the app's cache folder. */
public class ACache {

	private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

	private final File mDir;

	private ACache(File dir) {
		mDir = dir;
		mDir.mkdirs();
	}

	/** The cache in {@code <cacheDir>/ACache} of the given context's app. */
	public static synchronized ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		String path = dir.getAbsolutePath();
		ACache cache = INSTANCES.get(path);
		if (cache == null) {
			cache = new ACache(dir);
			INSTANCES.put(path, cache);
		}
		return cache;
	}

	/** Saves value under key (replacing any earlier value). */
	public synchronized void put(String key, String value) {
		File file = fileFor(key);
		if (value == null) {
			file.delete();
			return;
		}
		mDir.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(value.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** The value saved under key, or null when there is none. */
	public synchronized String getAsString(String key) {
		File file = fileFor(key);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			return new String(data, 0, off, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/** Keys may hold any characters, so the file is named by the key's MD5. */
	private File fileFor(String key) {
		String name;
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			name = String.format("%032x", new BigInteger(1, md5));
		} catch (NoSuchAlgorithmException e) {
			name = String.valueOf(key.hashCode());
		}
		return new File(mDir, name);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
