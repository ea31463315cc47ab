/*
 * Wraps an EnablerError so it can cross process boundaries as an Android Parcelable, writing its
 * enabler id, error code and optional SIP response, then rebuilding a new EnablerError from those
 * values through CREATOR. The response travels as serialized bytes behind a length field and is
 * parsed again on the receiving side.
 */
package com.altaria.android.ims.framework.bus;

import android.os.Parcel;
import android.os.Parcelable;

import sip.SipMessage;
import sip.SipResponse;

import parser.SipParser;

import app.log2.Logger;

import framework.EnablerError;

public class ParcelableEnablerError implements Parcelable {

	private EnablerError error;

	public EnablerError getError() {
		return error;
	}

	/**
	 * Package-private constructor for CREATOR, which assigns error after reading the parcel.
	 */
	ParcelableEnablerError() {
		super();
		this.error = null;
	}
	
	public ParcelableEnablerError(EnablerError error) {
		super();
		this.error = error;
	}

	/*
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (! (o instanceof ParcelableEnablerError)) {
			return false;
		}
		
		return error.equals(((ParcelableEnablerError)o).error);
	}

	/*
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return error.hashCode();
	}

	/*
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(error.getEnablerId());
		dest.writeInt(error.getCode());
		SipMessage msg = error.getResponse();
		// A zero length marks a missing response, and createFromParcel then reads no array, so the
		// order of writes here must match its reads exactly.
		if (msg == null) {
			dest.writeInt(0);
		} else {
			byte[] data = msg.toByteArray();
			dest.writeInt(data.length);
			dest.writeByteArray(data);
		}
	}
	
    public static final Creator<ParcelableEnablerError> CREATOR = new Creator<ParcelableEnablerError>() {

		@Override
		public ParcelableEnablerError createFromParcel(Parcel source) {
			String enablerId = source.readString();
			int errorCode = source.readInt();
			int dataLen = source.readInt();
			SipResponse msg = null;
			if (dataLen > 0) {
				byte[] data = new byte[dataLen];
				source.readByteArray(data);
				try {
					// If parsing fails or the result is not a SipResponse, the exception is logged
					// and the error is rebuilt with a null response instead of failing the whole
					// unparcel.
					msg = (SipResponse) SipParser.parse(data);
				} catch (Exception e) {
					Logger.warnWithCause("ParcelableEnablerError", "failed to parse SIP message", e);
				}
			}
			ParcelableEnablerError message = new ParcelableEnablerError();
			message.error = new EnablerError(enablerId, errorCode, msg);
			return message;
		}

		@Override
		public ParcelableEnablerError[] newArray(int size) {
			return new ParcelableEnablerError[size];
		}
    	
    };

}
