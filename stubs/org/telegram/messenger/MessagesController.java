/*
 * Lists here change only when a caller edits them; nothing loads dialogs as the real controller
 * does.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.tgnet.TLRPC;

/**
 * Stand-in for the host messenger app's MessagesController: one instance per account holding
 * that account's dialogs and the dialog lists SuperDatabaseManager touches, and the account's
 * notification preferences. The host hands it the application Context at start.
 */
public class MessagesController {

    public static Context applicationContext;

    private static final HashMap<Integer, MessagesController> instances = new HashMap<>();

    public static synchronized MessagesController getInstance(int account) {
        return instances.computeIfAbsent(account, MessagesController::new);
    }

    public static SharedPreferences getNotificationsSettings(int account) {
        return applicationContext.getSharedPreferences("Notifications" + account, Context.MODE_PRIVATE);
    }

    private final int currentAccount;

    public final LongSparseArray<TLRPC.Dialog> dialogs_dict = new LongSparseArray<>();

    public final ArrayList<TLRPC.Dialog> dialogsAll = new ArrayList<>(), dialogsBots = new ArrayList<>(),
            dialogsChannels = new ArrayList<>(), dialogsFavourite = new ArrayList<>(), dialogsGroups = new ArrayList<>(),
            dialogsUsers = new ArrayList<>(), dialogsGroupsAll = new ArrayList<>(), dialogsMegaGroups = new ArrayList<>(),
            dialogsUnRead = new ArrayList<>(), dialogsAdmin = new ArrayList<>();

    public final ArrayList<TLRPC.Dialog> dialogsAllCategory = new ArrayList<>(), dialogsBotsCategory = new ArrayList<>(),
            dialogsChannelsCategory = new ArrayList<>(), dialogsFavouriteCategory = new ArrayList<>(),
            dialogsGroupsCategory = new ArrayList<>(), dialogsUsersCategory = new ArrayList<>(),
            dialogsGroupsAllCategory = new ArrayList<>(), dialogsMegaGroupsCategory = new ArrayList<>(),
            dialogsUnReadCategory = new ArrayList<>(), dialogsAdminCategory = new ArrayList<>();

    public final ArrayList<TLRPC.Dialog> dialogsAllHide = new ArrayList<>(), dialogsBotsHide = new ArrayList<>(),
            dialogsChannelsHide = new ArrayList<>(), dialogsFavouriteHide = new ArrayList<>(), dialogsGroupsHide = new ArrayList<>(),
            dialogsUsersHide = new ArrayList<>(), dialogsGroupsAllHide = new ArrayList<>(),
            dialogsMegaGroupsHide = new ArrayList<>(), dialogsUnReadHide = new ArrayList<>();

    private MessagesController(int account) {
        currentAccount = account;
    }

    /**
     * A dialog is muted when its notify2_ preference is 2, the value written to mute it.
     */
    public boolean isDialogMuted(long dialogId) {
        return getNotificationsSettings(currentAccount).getInt("notify2_" + dialogId, 0) == 2;
    }

}
