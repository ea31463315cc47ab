/*
 * A lazily created single state named "0200" that waits for binding during an outgoing call.
 * Ringing returns the context to IdleState, and a display-name change moves it to
 * OutgoingBusConnectedState. Intents go straight to the context. Received text starts the key
 * guard and moves to OutgoingConnectingState without placing a call.
 */
package app.call.events;

import android.content.Intent;
import android.view.KeyEvent;
import app.call.resolve.AppContext;
import app.log2.Logger;
import app.contacts.ContactsAccessChecker;

public class OutgoingBindingState extends CallEventAdapter {
    private static final String TAG = "CallActivity#State0200";
    private static OutgoingBindingState instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new OutgoingBindingState();
            Logger.debug(TAG, "create");
        }
        return instance;
    }

    @Override
    public String getName() {
        return "0200";
    }

    @Override
    public String getDescription() {
        return "Outgoing - BindWating";
    }

    @Override
    public String getSummary() {
        return TAG;
    }

    @Override
    public void onRinging(CallContext context) {
        context.setState(IdleState.getInstance());
    }

    @Override
    public void onDisplayNameChanged(CallContext context, String callerName) {
        context.setState(OutgoingBusConnectedState.getInstance());
    }

    @Override
    public void onIntentReceived(CallContext context, Intent intent) {
        context.handleIntent(intent);
    }

    /**
     * Back is always consumed. Search is consumed only when contacts access is granted, and every
     * other key returns false.
     */
    @Override
    public boolean onKeyEvent(CallContext context, KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode != KeyEvent.KEYCODE_SEARCH) {
                return false;
            }
            if (ContactsAccessChecker.hasAccess(AppContext.of(context.getParent()))) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void onTextReceived(CallContext context, String data) {
        context.getCallUi().startKeyGuard();
        context.setState(OutgoingConnectingState.getInstance());
    }
}
