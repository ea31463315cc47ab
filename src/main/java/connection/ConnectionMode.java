package connection;

/**
 * How the service reaches the PBX: not known yet, over the internet, or through the carrier's
 * closed network (VPN).
 */
public enum ConnectionMode {
    NONE,
    INTERNET,
    UNO
}
