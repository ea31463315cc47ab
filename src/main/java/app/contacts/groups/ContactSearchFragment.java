package app.contacts.groups;

import android.content.Context;

import androidx.annotation.NonNull;

import app.call.view.ContactListFragment;
import app.calling.CallingStateMonitor;

/**
 * The contacts list of the search screen. Its host keeps no call state, so the fragment answers
 * from CallingStateMonitor itself, as the contacts screen does.
 */
public class ContactSearchFragment extends ContactListFragment implements CallingStateMonitor.RegistrationState {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        setCallCapability(this);
    }

    @Override
    public boolean isRegistered() {
        return CallingStateMonitor.getInstance().isDevicePhoneActive();
    }

    @Override
    public boolean isUnregistering() {
        return CallingStateMonitor.getInstance().isCalling();
    }
}
