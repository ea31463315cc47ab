/*
 * Carries either a SIP message (type 1) or a bus notice (type 0) between processes as a
 * Parcelable, writing the type first so CREATOR knows which layout follows. A SIP message travels
 * as its serialized bytes plus its body text sent separately, which is reattached as a TextBody
 * when the parsed message comes back without a body. A notice travels as its notice type, source
 * and destination ids and a type-specific tail of states, present only for registration (3) and
 * status (2) notices.
 */
package com.altaria.android.ims.framework.bus;

import android.os.Parcel;
import android.os.Parcelable;

import i5.MessageBody;

import app.callback.AppStateException;

import sip.SipMessage;

import parser.SipParser;

import app.log2.Logger;

import framework.Notice;
import framework.RegistrationNotice;
import framework.StatusNotice;

public class ParcelableMessage implements Parcelable {

	private SipMessage sipMessage;

	private Notice notice;

	/**
	 * 1 for a SIP message, 0 for a notice; the no-arg constructor leaves it at 0 until CREATOR
	 * overwrites it.
	 */
	private int type;

	public SipMessage getSipMessage() {
		// Throws AppStateException for a notice, so callers check getType first.
		if (type != 1) {
			throw new AppStateException("unexpected message type");
		}
		return sipMessage;
	}

	public int getType() {
		return type;
	}

	ParcelableMessage() {
		super();
		this.notice = null;
		this.sipMessage = null;
	}

	public ParcelableMessage(SipMessage sipMessage) {
		super();
		this.type = 1;
		this.sipMessage = sipMessage;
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
		if (!(o instanceof ParcelableMessage)) {
			return false;
		}

		switch (type) {
		case 1: // SIP message
			return sipMessage.equals(((ParcelableMessage) o).sipMessage);

		case 0: // notice
			return notice.equals(((ParcelableMessage) o).notice);

		default:
			return false;
		}
	}

	/*
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int code = 0;
		switch (type) {
		case 1: // SIP message
			code = sipMessage.hashCode();
			break;
		case 0: // notice
			code = notice.hashCode();
			break;
		default:
			// Unknown types hash to the type itself, while known types mix it in: type 1 with a
			// message hash of 6 gives 1 ^ 6 = 7.
			return type;
		}
		return type ^ code;
	}

	/*
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		switch (type) {
		case 1: // SIP message
			byte[] data = sipMessage.toByteArray();
			dest.writeInt(data.length);
			dest.writeByteArray(data);
			MessageBody body = sipMessage.getBody();
			// The text is sent only for a non-null body that is not already a TextBody and has
			// content; in every other case a null string holds the slot so the reader stays
			// aligned.
			if (body == null ||
					(body instanceof TextBody) ||
					body.getContent() == null) {
				dest.writeString(null);
			} else {
				dest.writeString(sipMessage.getBody().getContent());
			}
			break;
		case 0: // notice
			int n = notice.getNoticeType();
			dest.writeInt(n);
			dest.writeString(notice.getSourceId());
			dest.writeString(notice.getDestinationId());
			// Each notice type writes its own tail, which createFromParcel must read with the same
			// count and order: one int for registration, two (previous then current) for status,
			// none otherwise.
			switch (n) {
			case 3: // registration notice
				dest.writeInt(((RegistrationNotice) notice).getRegistrationState());
				break;
			case 2: // status notice
				dest.writeInt(((StatusNotice) notice).getPreviousState());
				dest.writeInt(((StatusNotice) notice).getCurrentState());
				break;
			default:

				Logger.error("ParcelableMessage", "unexpected notice type. ntype=[" + n + "]");
				break;
			}
			break;
		default:
			Logger.error("ParcelableMessage", "unexpected message type. type=[" + type + "]");
	

		}
	}

	public static final Creator<ParcelableMessage> CREATOR = new Creator<ParcelableMessage>() {

		@Override
		public ParcelableMessage createFromParcel(Parcel source) {
			ParcelableMessage parcel = new ParcelableMessage();
			parcel.type = source.readInt();

			switch (parcel.type) {
			case 1: // SIP message
				byte[] data = new byte[source.readInt()];
				source.readByteArray(data);

				// The body string is read before parsing, so the parcel position stays correct
				// even when parsing fails.
				String str = source.readString();
				try {
					parcel.sipMessage = SipParser.parse(data);
				} catch (Exception e) {
					Logger.warnWithCause("ParcelableMessage", "failed to parse SIP message", e);
				}
				// The separately sent text is reattached only when parsing succeeded and produced
				// no body of its own.
				if (str != null && parcel.sipMessage != null && parcel.sipMessage.getBody() == null) {
					parcel.sipMessage.setBody(new TextBody(str));
				}
				break;
			case 0: // notice
				int n = source.readInt();
				String enablerId = source.readString();
				String notice = source.readString();
				int sub = -1;
				int ss = -1;
				switch (n) {
				case 3: // registration notice
					sub = source.readInt();
					parcel.notice = new RegistrationNotice(enablerId, notice, sub);
					break;
				case 2: // status notice
					sub = source.readInt();
					ss = source.readInt();
					parcel.notice = new StatusNotice(enablerId, notice, sub, ss, null);
					break;
				// For an unknown notice type no tail is read and notice stays null.
				default:
					Logger.error("ParcelableMessage", "unexpected message type. type=[" + parcel.type + "]");
					break;
				}
				break;
			default:
				break;
			}
			return parcel;
		}

		@Override
		public ParcelableMessage[] newArray(int size) {
			return new ParcelableMessage[size];
		}

	};
	
	/**
	 * Minimal MessageBody holding only the body text received alongside a parsed message.
	 */
	private static class TextBody implements MessageBody {
		private String body;
		private TextBody(String body) {
			super();
			this.body = body;
		}
		
		/*
		 * @see i5.MessageBody#getContent()
		 */
		@Override
		public String getContent() {
			return body;
		}
	}

}
