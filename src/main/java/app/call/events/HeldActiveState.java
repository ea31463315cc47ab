/*
 * State 0760 is entered from OnlineActiveState when the subscription's access check passes with a
 * level above 4 and a flag event is true. Here hold requests and flag events are ignored, and only
 * a volume event can leave. On that event, if the same check still passes, the state unchecks and
 * re-enables the hold button and returns to OnlineActiveState. Every other event uses the
 * inherited online handling.
 */
package app.call.events;

import app.call.resolve.AppContext;
import app.contacts.ContactsAccessChecker;
import app.log2.Logger;

public class HeldActiveState extends OnlineActiveState {
    private static HeldActiveState instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new HeldActiveState();
            Logger.info("CallActivity#State0760", "create");
        }
        return instance;
    }

    @Override
    public String getName() {
        return "0760";
    }

    @Override
    public String getDescription() {
        return "Held - Active";
    }

    @Override
    public String getSummary() {
        return "CallActivity#State0760"; //$NON-NLS-1$
    }

    @Override
    public void onHoldRequested(CallContext context, boolean enable) {
        Logger.warn(getSummary(), "do nothing");
    }

    @Override
    public void onFlagChanged(CallContext context, int type, boolean flag) {
        Logger.warn(getSummary(), "do nothing");
    }

    @Override
    public void onVolumeChanged(CallContext context, int value) {
        // 条件を満たせば、保留・再開に遷移する。
        int subId = AppContext.getSubscriptionId(context.getParent());
        if (ContactsAccessChecker.isAllowed(subId) &&
                ContactsAccessChecker.getAccessLevel(subId) > 4) {
            CallUi ui = context.getCallUi();
            if (ui != null) {
                ui.setHoldChecked(false);
                ui.setHoldEnabled(true);
            }
            context.setState(OnlineActiveState.getInstance());
        }
    }

}
