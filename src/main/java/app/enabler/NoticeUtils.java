/*
 * Converts Notice objects to broadcast Intents and back, using one action and a per-type set of
 * extras. toIntent always writes the numeric type, the source id and, when set, the destination
 * id, then adds extras under a key prefix that belongs to that type. fromIntent reads the type,
 * uses the same keys to rebuild the matching Notice subclass, and returns null for a type it does
 * not handle. Nested SIP messages, dialog ids and enabler errors travel as Parcelable wrappers,
 * and SIP enums travel by name.
 */
package app.enabler;

import android.content.Intent;

import app.log2.Logger;
import app.log2.SdkCompat;

import com.altaria.android.ims.framework.bus.ParcelableEnablerError;
import com.altaria.android.ims.framework.bus.ParcelableMessage;
import com.altaria.android.net.sip.ParcelableDialogId;

import sip.SipError;
import sip.SipObservation;
import sip.SipRequest;
import sip.SipResponse;

import constants.ActionConstants;

import framework.ControlNotice;
import framework.DialogStateNotice;
import framework.EnablerError;
import framework.FirmwareUpdateNotice;
import framework.Notice;
import framework.QuickRecoveryNotice;
import framework.RegistrationNotice;
import framework.SessionNotice;
import framework.SipErrorNotice;
import framework.SipObservationNotice;
import framework.StatusNotice;

/**
 * Conversion utility to translate between Parcelable Intent and
 * Notice.
 */
public class NoticeUtils {

    /**
     * Every notice Intent uses this action; the notice kind is carried in the "type" extra, not in
     * the action.
     */
    public static final String NOTICE_ACTION = ActionConstants.ACTION_PREFIX + "Notice";

    /**
     * The notice is cast to the subclass that matches its type code, so a type code paired with
     * another subclass throws ClassCastException.
     */
    public static Intent toIntent(Notice notice) {
        Intent intent = new Intent(NOTICE_ACTION);
        intent.putExtra("type", notice.getNoticeType());
        intent.putExtra("srcId", notice.getSourceId());
        // Left out when there is no destination, so fromIntent then reads a null destination id.
        if (notice.getDestinationId() != null) intent.putExtra("dstId", notice.getDestinationId());
        switch(notice.getNoticeType()) {
            case 2: { // status update
                StatusNotice snotice = (StatusNotice)notice;
                intent.putExtra("statupd.prev", snotice.getPreviousState());
                intent.putExtra("statupd.curr", snotice.getCurrentState());
                EnablerError err = snotice.getCause();
                if (err != null) {
                    // EnablerError is wrapped so it can travel as a Parcelable extra; the cause
                    // extra is absent when there is no error.
                    ParcelableEnablerError _err = new ParcelableEnablerError(err);
                    intent.putExtra("statupd.cause", _err);
                }
                } break;
            case 6: { // SIP error
                SipErrorNotice enotice = (SipErrorNotice)notice;
                // The error type is sent by its enum name and restored with valueOf on the
                // receiving side.
                intent.putExtra("siperr.subtype", enotice.getError().getType().name());
                if (enotice.getError().getRequest() != null) { 
                    intent.putExtra("siperr.dlgid", new ParcelableDialogId(enotice.getError().getRequest().getDialogId()));
                    intent.putExtra("siperr.req", new ParcelableMessage(enotice.getError().getRequest()));
                }
                // When both a request and a response are present, the response's dialog id
                // overwrites the request's under the same key.
                if (enotice.getError().getResponse() != null) {
                    intent.putExtra("siperr.dlgid", new ParcelableDialogId(enotice.getError().getResponse().getDialogId()));
                    intent.putExtra("siperr.res", new ParcelableMessage(enotice.getError().getResponse()));
                }
                } break;
            case 8: { // dialog state
                DialogStateNotice enotice = (DialogStateNotice)notice;
                intent.putExtra("dialog.id", enotice.getDialogId());
                intent.putExtra("dialog.state", enotice.getState());
                } break;
            case 1: { // firmware update
                FirmwareUpdateNotice fnotice = (FirmwareUpdateNotice)notice;
                // Only the update type and cause are sent; fromIntent rebuilds this notice without
                // source or destination ids.
                intent.putExtra("frmupd.type", fnotice.getUpdateType());
                EnablerError err = fnotice.getCause();
                if (err != null) {
                    ParcelableEnablerError _err = new ParcelableEnablerError(err);
                    intent.putExtra("frmupd.cause", _err);
                }
                } break;
            case 7: { // SIP observation
                SipObservationNotice onotice = (SipObservationNotice)notice;
                // Flow and registration id are optional and written only when set.
                intent.putExtra("sipob.subtype", onotice.getObservation().getType().name());
                if (onotice.getObservation().getFlow() != null) {
                    intent.putExtra("sipob.flow", onotice.getObservation().getFlow());
                }
                if (onotice.getObservation().getRegId() != null) {
                    intent.putExtra("sipob.regid", onotice.getObservation().getRegId());
                }
                } break;
            case 3: { // registration
                RegistrationNotice rnotice = (RegistrationNotice)notice;
                intent.putExtra("regupd.stat", rnotice.getRegistrationState());
                } break;
            case 5: { // session
                SessionNotice snotice = (SessionNotice)notice;
                intent.putExtra("sessupd.code", snotice.getCode());
                intent.putExtra("sessupd.dlgid", new ParcelableDialogId(snotice.getDialogId()));
                } break;
            case 4: { // control
                ControlNotice cnotice = (ControlNotice)notice;
                // The maximum wait is always written, but fromIntent reads it back only when the
                // mode is 1.
                intent.putExtra("control.mode", cnotice.getMode());
                intent.putExtra("control.max-wait", cnotice.getMaxWait());
                } break;
            case 10: { // quick recovery
                QuickRecoveryNotice qnotice = (QuickRecoveryNotice)notice;
                intent.putExtra("quick.recovery.type", qnotice.getRecoveryType());
                intent.putExtra("quick.recovery.cause", qnotice.getRecoveryCause());
                } break;
            // An unknown type is logged, and the Intent is still returned with only the common
            // extras.
            default: {
                Logger.warn("NoticeUtils", "unknown notice message. " +
                        "type=[" + Notice.NoticeType.nameOf(notice.getNoticeType()) + "], [" + notice.getNoticeType() + "]");
                }
        }
        return intent;
    }

    /**
     * Reverses toIntent by switching on the stored type code and reading the same extra keys.
     */
    public static Notice fromIntent(Intent intent) {
        // A missing type reads as -1, which matches no case, so the method returns null.
        int    type = intent.getIntExtra("type", -1);
        String srcId = intent.getStringExtra("srcId");
        String dstId = intent.getStringExtra("dstId");
        Notice notice = null;

        switch (type) {
            case 2: { // status update
                // Missing state extras come back as -1.
                int pstat = intent.getIntExtra("statupd.prev", -1);
                int cstat = intent.getIntExtra("statupd.curr", -1);
                ParcelableEnablerError _err =
                        SdkCompat.getParcelableExtra(intent, "statupd.cause", ParcelableEnablerError.class);
                EnablerError err = null;
                if (_err != null) err = _err.getError();
                notice = new StatusNotice(srcId, dstId, pstat, cstat, err);
                } break;
            case 6: { // SIP error
                String subt = intent.getStringExtra("siperr.subtype");
                SipRequest req = null; SipResponse res = null;
                ParcelableMessage _req = SdkCompat.getParcelableExtra(intent, "siperr.req", ParcelableMessage.class);
                ParcelableDialogId _did = null; 
                if (_req != null) {
                    // The dialog id is read only when a request or response is present, so an
                    // error with neither carries no dialog id.
                    _did = SdkCompat.getParcelableExtra(intent, "siperr.dlgid", ParcelableDialogId.class);
                    req = (SipRequest) _req.getSipMessage();
                }
                ParcelableMessage _res = SdkCompat.getParcelableExtra(intent, "siperr.res", ParcelableMessage.class);
                if (_res != null) {
                    _did = SdkCompat.getParcelableExtra(intent, "siperr.dlgid", ParcelableDialogId.class);
                    res = (SipResponse) _res.getSipMessage();
                }
                // Severity is not sent, so every rebuilt SIP error gets Severity.Error.
                SipError err = new SipError(SipError.Severity.Error, SipError.SipErrorType.valueOf(subt), req, res);
                SipErrorNotice enotice = new SipErrorNotice(srcId, dstId, err);
                notice = enotice;
                if (_did != null) {
                    enotice.setDialogId(_did.getDialogId());
                }
                } break;
            case 8: { // dialog state
                String  dlgid = intent.getStringExtra("dialog.id");
                int     state = intent.getIntExtra("dialog.state", -1);
                notice = new DialogStateNotice(srcId, dstId, dlgid, state);
                } break;
            case 1: { // firmware update
                int    fupdtyp = intent.getIntExtra("frmupd.type", -1);
                ParcelableEnablerError _err =
                        SdkCompat.getParcelableExtra(intent, "frmupd.cause", ParcelableEnablerError.class);
                EnablerError err = null;
                if (_err != null) err = _err.getError();
                // Source and destination ids read above are not passed on for this type.
                notice = new FirmwareUpdateNotice(fupdtyp, err);
                } break;
            case 7: { // SIP observation
                String subt = intent.getStringExtra("sipob.subtype");
                String flow = intent.getStringExtra("sipob.flow");
                String regid = intent.getStringExtra("sipob.regid");
                // The second constructor argument is not sent and is rebuilt as null; the flow is
                // set separately afterwards.
                SipObservation obs = new SipObservation(SipObservation.ObservationType.valueOf(subt), null, regid);
                obs.setFlow(flow);
                notice = new SipObservationNotice(srcId, dstId, obs);
                } break;
            case 3: { // registration
                int    regstat = intent.getIntExtra("regupd.stat", -1);
                notice = new RegistrationNotice(srcId, dstId, regstat);
                } break;
            case 4: { // control
                int mode = intent.getIntExtra("control.mode", -1);
                // Only mode 1 uses the constructor that takes the wait time; a missing wait reads
                // as -1.
                if (mode != 1) {
                    notice = new ControlNotice(srcId, dstId, mode);
                } else {
                    long waitms = intent.getLongExtra("control.max-wait", -1);
                    notice = new ControlNotice(srcId, dstId, mode, waitms);
                }
                } break;
            case 5: { // session
                int code = intent.getIntExtra("sessupd.code", -1);
                ParcelableDialogId _did =
                        SdkCompat.getParcelableExtra(intent, "sessupd.dlgid", ParcelableDialogId.class);
                // The dialog id wrapper is always written by toIntent for this type and unwrapped
                // here.
                notice = new SessionNotice(srcId, dstId, code, _did.getDialogId());
                } break;
            case 10: { // quick recovery
                int qrtype = intent.getIntExtra("quick.recovery.type", -1);
                int qrcause = intent.getIntExtra("quick.recovery.cause", -1);
                notice = new QuickRecoveryNotice(srcId, dstId, qrtype, qrcause);
                } break;
            // Unknown types are logged and leave the notice null.
            default: {
                Logger.warn("NoticeUtils", "unknown notice message. " +
                        "type=[" + Notice.NoticeType.nameOf(type) + "], [" + type + "]");
                }
        }
        return notice;
    }

}
