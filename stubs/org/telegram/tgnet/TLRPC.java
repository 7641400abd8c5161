/*
 * TL_peerNotifySettings here has no fields.
 */
package org.telegram.tgnet;

/**
 * Stand-in for the host messenger app's TLRPC types: only the dialog and the notification
 * settings object that SuperDatabaseManager assigns to it.
 */
public class TLRPC {

    public static class TL_peerNotifySettings {
    }

    public static class Dialog {
        public long id;
        public TL_peerNotifySettings notify_settings;
    }

}
