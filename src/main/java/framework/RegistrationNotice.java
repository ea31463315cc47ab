/*
 * Carries a registration state change under the REGISTRATION class, with the state stored
 * unchecked. Unlike Notice.toString, the toString here shows the source and state but not the
 * destination.
 */
package framework;

/**
 * The registration state changed: 0 not registered, 1 registered, 2 registering, 3 deregistering.
 */
public class RegistrationNotice extends Notice {

    private final int registrationState;

    public RegistrationNotice(final String sourceId, final String destinationId, final int registrationState) {
        super(NoticeType.REGISTRATION, sourceId, destinationId);
        this.registrationState = registrationState;
    }

    public int getRegistrationState() {
        return this.registrationState;
    }

    @Override
    public String toString() {
        return "RegistrationNotice[src=" + this.getSourceId() + ",state=" + this.registrationState + "]";
    }
}
