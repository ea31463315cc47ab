/*
 * Keeps HTTP cookies for Apache HttpClient in an app-private file as one serialized HashMap of
 * SerializableCookie, keyed by getName(). Every public operation reads the whole map from disk,
 * changes it and writes it back, so no cookie state is held in memory between calls. All file
 * access locks on the class object, so every instance shares one lock whatever its file name.
 * addCookie, getCookies and clearExpired log read and write failures instead of throwing them.
 */
package com.garrebex.voip.android.client.http;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import app.log2.Logger;

public class PersistentCookieStore implements CookieStore {
	private Context context = null;
	private String cookieFileName = null;


    public PersistentCookieStore(Context context, String cookieFileName) {
		this.context = context;
		this.cookieFileName = cookieFileName;
	}

	/**
	 * Returns an empty map when the file does not exist yet, as on first use or after clear(), so
	 * callers can always put into the result; other read failures are logged and rethrown.
	 */
	private HashMap<String, SerializableCookie> loadCookieMap()
			throws IOException, ClassNotFoundException {
		synchronized (PersistentCookieStore.class) {
			FileInputStream fin;
			try {
				fin = getContext().openFileInput(getCookieFileName());
			} catch (FileNotFoundException e) {
				Logger.info("FileCookieStore",
						"Return empty HashMap, because the file not found.");
				return new HashMap<String, SerializableCookie>();
			}

			ObjectInputStream ois;
			try {
				// If wrapping fails, the raw stream is closed here, because no ObjectInputStream
				// exists yet for the finally block below to close.
				ois = new ObjectInputStream(fin);
			} catch (IOException e) {
				try {
					fin.close();
				} catch (IOException ee) {
				}

				Logger.error("FileCookieStore",
						"Failed to create ObjectInputStream instance. ", e);
				throw e;
			}

			try {
				@SuppressWarnings("unchecked")
				HashMap<String, SerializableCookie> ret = (HashMap<String, SerializableCookie>) ois
						.readObject();
				return ret;
			} catch (ClassNotFoundException e) {
				Logger.error("FileCookieStore", "Failed to readObject. ", e);
				throw e;
			} catch (IOException e) {
				Logger.error("FileCookieStore", "Failed to readObject. ", e);
				throw e;
			} finally {
				try {
					// Closing the object stream also closes the underlying file stream.
					ois.close();
				} catch (IOException e) {
				}
			}
		}
	}

    private Context getContext() {
		return context;
	}

	private String getCookieFileName() {
		return this.cookieFileName;
	}

    private void saveCookieMap(HashMap<String, SerializableCookie> map)
			throws IOException {
		synchronized (PersistentCookieStore.class) {
			FileOutputStream fos;
			try {
				// Mode 0 (Context.MODE_PRIVATE) truncates the file, so each save replaces the
				// whole stored map instead of appending to it.
				fos = getContext().openFileOutput(getCookieFileName(), 0x00000000);
			} catch (FileNotFoundException e) {
				Logger.error("FileCookieStore", "Faield to create openFileOutput(). ", e);
				throw e;
			}

			ObjectOutputStream oos;
			try {
				oos = new ObjectOutputStream(fos);
			} catch (IOException e) {
				try {
					fos.close();
				} catch (IOException ee) {
				}
				Logger.error("FileCookieStore", "Faield to create ObjectOutputStream. ", e);
				throw e;
			}

			try {
				oos.writeObject(map);
			} catch (IOException e) {
				Logger.error("FileCookieStore", "Failed to writeObject(). ", e);
				throw e;
			} finally {
				try {
					oos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * A cookie whose getName() matches a stored entry replaces that entry. If loading fails, the
	 * cookie is not stored at all.
	 */
	public void addCookie(Cookie cookie) {
		synchronized (PersistentCookieStore.class) {
			SerializableCookie sc = new SerializableCookie(cookie);

			try {
				HashMap<String, SerializableCookie> map = loadCookieMap();
				map.put(sc.getName(), sc);
				saveCookieMap(map);
			} catch (ClassNotFoundException e) {
				Logger.error("FileCookieStore", "Failed to deserialize. ", e);
			} catch (IOException e) {
				Logger.error("FileCookieStore", "Failed to serialize. ", e);
			}

		}
	}

	@Override
	public void clear() {
		synchronized (PersistentCookieStore.class) {
			// Deleting the file is enough, because the next load finds no file and starts from an
			// empty map.
			getContext().deleteFile(getCookieFileName());
		}
	}

	/**
	 * Returns true only when at least one cookie was removed and the shorter map was written; an
	 * empty store or a failed save gives false.
	 */
	public boolean clearExpired(Date date) {
		boolean modified = false;

		synchronized (PersistentCookieStore.class) {
			List<Cookie> cookies = getCookies();

			if (cookies == null || cookies.size() == 0)
				return false;

			if (date == null)
				date = new Date();
			for (Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
				Cookie cookie = it.next();
				if (cookie.isExpired(date)) {
					it.remove();
					modified = true;
				}
			}

			if (modified) {
				// Rebuilds the map from the remaining cookies. The cast holds because getCookies
				// only returns values taken from the stored map.
				HashMap<String, SerializableCookie> map = new HashMap<String, SerializableCookie>();
				for (Cookie cookie : cookies) {
					SerializableCookie sc = (SerializableCookie) cookie;
					map.put(sc.getName(), sc);
				}
				try {
					saveCookieMap(map);
				} catch (IOException e) {
					Logger.error("FileCookieStore", "Failed to serialize. ", e);
					modified = false;
				}
			}
		}

		return modified;
	}

	/**
	 * Returns a fresh list copied from the stored map, and an empty list rather than null when the
	 * file is missing or unreadable, so callers such as clearExpired can change it without
	 * touching the store.
	 */
	public List<Cookie> getCookies() {
		synchronized (PersistentCookieStore.class) {
			try {
				HashMap<String, SerializableCookie> map = loadCookieMap();
				ArrayList<Cookie> ret = new ArrayList<Cookie>();
				ret.addAll(map.values());
				return ret;
			} catch (ClassNotFoundException e) {
				Logger.error("FileCookieStore",
						"Failed to deserialize cookie. ", e);
			} catch (IOException e) {
				Logger.error("FileCookieStore",
						"Failed to deserialize cookie. ", e);
			}

			return new ArrayList<Cookie>();
		}
	}
}
