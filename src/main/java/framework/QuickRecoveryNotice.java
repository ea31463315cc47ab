/*
 * Carries a quick-recovery notice. The constructor fixes the notice class to QUICK_RECOVERY and
 * keeps a recovery type and a cause as unchecked ints for the getters.
 */
package framework;

/**
 * The framework recovers its registration in place (refresh without restart).
 */
public class QuickRecoveryNotice extends Notice {

    private final int recoveryType;

    private final int recoveryCause;

    public QuickRecoveryNotice(final String sourceId, final String destinationId, final int recoveryType, final int recoveryCause) {
        // Because getType is not overridden here, both getType and getNoticeType answer 10.
        super(NoticeType.QUICK_RECOVERY, sourceId, destinationId);
        this.recoveryType = recoveryType;
        this.recoveryCause = recoveryCause;
    }

    public int getRecoveryType() {
        return this.recoveryType;
    }

    public int getRecoveryCause() {
        return this.recoveryCause;
    }
}
