/*
 * Records only notify2, ignoring the other settings the real update sends.
 */
package org.telegram.messenger;

import java.util.HashMap;

/**
 * Stand-in for the host messenger app's NotificationsController. The server is not here, so an
 * update is kept instead of sent: the dialog's current notify2_ setting, by dialog id.
 */
public class NotificationsController {

    private static final HashMap<Integer, NotificationsController> instances = new HashMap<>();

    public static synchronized NotificationsController getInstance(int account) {
        return instances.computeIfAbsent(account, NotificationsController::new);
    }

    private final int currentAccount;

    public final HashMap<Long, Integer> serverUpdates = new HashMap<>();

    private NotificationsController(int account) {
        currentAccount = account;
    }

    public void updateServerNotificationsSettings(long dialogId) {
        serverUpdates.put(dialogId, MessagesController.getNotificationsSettings(currentAccount).getInt("notify2_" + dialogId, 0));
    }

}
