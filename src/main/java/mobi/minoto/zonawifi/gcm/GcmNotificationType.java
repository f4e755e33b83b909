package mobi.minoto.zonawifi.gcm;

/**
 * Values of the "type" field in direct GCM messages. 4 is not defined, and any unlisted value
 * opens the "notif" screen.
 */
public final class GcmNotificationType {

    public static final int PUBLIC_BROADCAST_NEWS = 0; // generic announcement, or remotely assigned.
    public static final int TX_UPDATE = 1; // opens the transaction history
    public static final int PRODUCT_UPDATE = 2; // to update remote product update
    public static final int DM = 3; // new incoming message
    public static final int CS = 5; // customer service message

}
