/*
 * Keeps flags in a map; the real class writes its database.
 */
package org.telegram.messenger;

import java.util.HashMap;

/**
 * Stand-in for the host messenger app's MessagesStorage: one instance per account that keeps the
 * flags set for each dialog, so that they can be read back.
 */
public class MessagesStorage {

    private static final HashMap<Integer, MessagesStorage> instances = new HashMap<>();

    public static synchronized MessagesStorage getInstance(int account) {
        return instances.computeIfAbsent(account, key -> new MessagesStorage());
    }

    public final HashMap<Long, Long> dialogFlags = new HashMap<>();

    public void setDialogFlags(long dialogId, long flags) {
        dialogFlags.put(dialogId, flags);
    }

}
