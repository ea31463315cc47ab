package app.network;

/**
 * A mobile data network that is not cellular (WiMAX): only its type and address count.
 */
public class MobileNetworkState extends NetworkInfo2 {

    public MobileNetworkState(NetworkInfo info, String localAddress) {
        super(info, localAddress);
    }
}
