/*
 * Reads every attribute of a Cookie once in the constructor into final fields that the getters
 * return, so the object does not change afterwards and Java serialization can write it. isExpired
 * checks the stored expiry against a given date, and toString prints a short summary.
 */
package com.garrebex.voip.android.client.http;

import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;

/**
 * Copy of a cookie's attributes that can be written with the cookie file of
 * PersistentCookieStore.
 */
public class SerializableCookie implements Cookie, Serializable {
	/**
	 * If this value changes, cookies serialized under the old value fail to read back with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;
	private final String comment;
	private final String commentUrl;
	private final Date expiryDate;
	private final boolean persistent;
	private final String domain;
	private final String path;
	private final int[] ports;
	private final boolean secure;
	private final int version;

	public SerializableCookie(Cookie cookie) {
		name = cookie.getName();
		value = cookie.getValue();
		comment = cookie.getComment();
		commentUrl = cookie.getCommentURL();
		expiryDate = cookie.getExpiryDate();
		persistent = cookie.isPersistent();
		domain = cookie.getDomain();
		path = cookie.getPath();
		ports = cookie.getPorts();
		secure = cookie.isSecure();
		version = cookie.getVersion();
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getComment() {
		return comment;
	}

	public String getCommentURL() {
		return commentUrl;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public String getDomain() {
		return domain;
	}

	public String getPath() {
		return path;
	}

	public int[] getPorts() {
		return ports;
	}

	public boolean isSecure() {
		return secure;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * A null expiry never counts as expired. An expiry equal to the given date does count: with
	 * both at time 1000, 1000 <= 1000 gives true.
	 */
	public boolean isExpired(Date date) {
		return expiryDate != null && expiryDate.getTime() <= date.getTime();
	}

	@Override
	public String toString() {
		return "[name=" + name + ",domain=" + domain + ",path=" + path + ",expiry=" + expiryDate + "]";
	}
}
