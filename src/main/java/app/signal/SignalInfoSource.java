package app.signal;

/**
 * A source of radio signal readings. The app registers one with ResourceIds; each reading comes
 * from a SignalInfo it creates.
 */
public abstract class SignalInfoSource {

    public abstract SignalInfo createSignalInfo();

    public abstract class SignalInfo {

        public abstract int getLevel();

        public abstract int getStrength();

        public abstract int getQuality();

        public abstract int getNoise();
    }
}
