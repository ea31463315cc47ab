/*
 * Carries an Enabler's registration details across processes as a Parcelable. writeToParcel
 * flattens its fields into a fixed sequence of strings and ints, and CREATOR reads them back in
 * that same sequence into a new Enabler. The SIP method set travels as its string form and is
 * parsed into a MediaDescriptor again on arrival.
 */
package com.altaria.android.ims.framework.bus;

import android.os.Parcel;
import android.os.Parcelable;

import app.sip.header.MediaDescriptor;

import parser.ParseException;

import app.log2.Logger;

import framework.Enabler;

public class ParcelableEnablerInfo implements Parcelable {

	private Enabler info;

	public Enabler getInfo() {
		return info;
	}

	/**
	 * Package-private constructor for CREATOR, which assigns info directly.
	 */
	ParcelableEnablerInfo() {
		super();
		this.info = null;
	}

	public ParcelableEnablerInfo(Enabler info) {
		super();
		this.info = info;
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
		if (!(o instanceof ParcelableEnablerInfo)) {
			return false;
		}

		return info.equals(((ParcelableEnablerInfo) o).info);
	}

	/*
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return info.hashCode();
	}

	/*
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is id, type, version, display, method set, feature tags, package, class, event
		// package, flags; createFromParcel reads by position, so adding or moving a field needs
		// the same change on both sides.
		dest.writeString(info.getEnablerId());
		dest.writeInt(info.getType());
		dest.writeInt(info.getVersion());
		dest.writeString(info.getDisplay());
		MediaDescriptor med = info.getSipMethods();
		if (med != null) {
			dest.writeString(med.toString());
		} else {
			// A null string keeps the slot in place so the following fields stay aligned, and the
			// reader takes it to mean no method set.
			dest.writeString(null);
		}
		dest.writeString(info.getFeatureTags());
		dest.writeString(info.getPackageName());
		dest.writeString(info.getClassName());
		dest.writeString(info.getEventPackage());
		dest.writeInt(info.getFlags());
	}

	public static final Creator<ParcelableEnablerInfo> CREATOR = new Creator<ParcelableEnablerInfo>() {

		@Override
		public ParcelableEnablerInfo createFromParcel(Parcel medium) {
			ParcelableEnablerInfo parcel = new ParcelableEnablerInfo();
			String enablerId = medium.readString();
			parcel.info = new Enabler(enablerId);
			parcel.info.setType(medium.readInt());
			parcel.info.setVersion(medium.readInt());
			parcel.info.setDisplay(medium.readString());
			String methSetStr = medium.readString();
			if (methSetStr != null) {
				// A parse failure only leaves the method set unset; its string has already been
				// consumed, so the remaining fields still read correctly.
				try {
					MediaDescriptor methSet = new MediaDescriptor(methSetStr);
					parcel.info.setSipMethods(methSet);
				} catch (ParseException e) {
					Logger.warnWithCause("ParcelableEnablerInfo", "failed to parse method set", e);
				}
			}
			parcel.info.setFeatureTags(medium.readString());
			parcel.info.setPackageName(medium.readString());
			parcel.info.setClassName(medium.readString());
			parcel.info.setEventPackage(medium.readString());

			parcel.info.setFlags(medium.readInt());

			return parcel;
		}

		@Override
		public ParcelableEnablerInfo[] newArray(int size) {
			return new ParcelableEnablerInfo[size];
		}

	};

}
