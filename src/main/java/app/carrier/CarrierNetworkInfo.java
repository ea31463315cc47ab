/*
 * Signal-info source whose created info object reports -1 for level, strength, quality and noise.
 * Every reading from it is therefore the same fixed value, whatever the network's state.
 */
package app.carrier;

import app.signal.SignalInfoSource;

public class CarrierNetworkInfo extends SignalInfoSource {

    @Override
    public DefaultSignalInfo createSignalInfo() {
        return new DefaultSignalInfo();
    }

    public class DefaultSignalInfo extends SignalInfoSource.SignalInfo {

        @Override
        public int getLevel() {
            return -1;
        }

        @Override
        public int getStrength() {
            return -1;
        }

        @Override
        public int getQuality() {
            return -1;
        }

        @Override
        public int getNoise() {
            return -1;
        }
    }
}
