/*
 * Drives one account's store through a fixed script whose steps share state: each step works on
 * what the earlier ones left in the store and in the account-0 singletons, so changing the order
 * changes the printed lines. The dialogs seeded first are the ones the favourite and hide steps
 * move between the controller's lists. The mute lines read the same notify2_ preference, storage
 * flags and recorded server update that SuperDatabaseManagerTest asserts on. Nothing is asserted
 * here; results are only printed.
 */
package org.telegram.armandl.database;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.armandl.category.Category;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationsController;
import org.telegram.tgnet.TLRPC;

/**
 * The store's start under Robolectric: does the host app's part (application Context, a few
 * dialogs of account 0), then calls each job of SuperDatabaseManager once and prints the results.
 * Run it with: mvn -q test -Dtest=SuperDatabaseExample
 */
@RunWith(RobolectricTestRunner.class)
public class SuperDatabaseExample {

    @Test
    public void run() {
        // Must come first: the stub's getNotificationsSettings, behind every mute check below,
        // reads this Context.
        MessagesController.applicationContext = RuntimeEnvironment.getApplication();
        MessagesController controller = MessagesController.getInstance(0);
        // Seeds dialogs 101 to 103 into both dialogs_dict and dialogsAll, the Dialog objects the
        // favourite and hide steps later act on.
        for (long id : new long[]{101, 102, 103}) {
            TLRPC.Dialog dialog = new TLRPC.Dialog();
            dialog.id = id;
            controller.dialogs_dict.put(id, dialog);
            controller.dialogsAll.add(dialog);
        }

        // Account 0, so the manager works on the same singletons seeded above.
        SuperDatabaseManager manager = new SuperDatabaseManager(RuntimeEnvironment.getApplication(), 0);
        print("1. categories at start", manager.category.getCategories());

        // Adds 101 and 102, then removes 101, so the printed list holds 102 alone.
        manager.ghost.addChatToNotGhost(101);
        manager.ghost.addChatToNotGhost(102);
        manager.ghost.removeChatFromNotGhost(101);
        System.out.println("2. not ghost: " + manager.ghost.getChatsNotGhostList());

        manager.ghost.addChatToNotTyping(103);
        System.out.println("3. not typing: " + manager.ghost.getChatsNotTypingList());

        // String concatenation evaluates left to right, so the first add, the repeated add and the
        // rename run in that order; the repeat is expected to give false because names stay
        // unique.
        System.out.println("4. add Work: " + manager.category.addCategory("Work")
                + ", add Work again: " + manager.category.addCategory("Work")
                + ", rename Work to Job: " + manager.category.renameCategory("Work", "Job"));
        // Old is created only to show removeCategory on a category that was just added.
        manager.category.addCategory("Old");
        System.out.println("   remove Old: " + manager.category.removeCategory("Old"));

        // Mine is built in, so it takes chats with no addCategory call; after 101 is removed, Job
        // holds only 102.
        manager.category.addChats("Job", new ArrayList<>(Arrays.asList(101L, 102L)));
        manager.category.addChats("Mine", new ArrayList<>(Arrays.asList(103L)));
        manager.category.removeChats("Job", new ArrayList<>(Arrays.asList(101L)));
        System.out.println("5. chats in Job: " + manager.category.getChats("Job"));
        // getCategories(false) leaves out the built-ins All, Un Mute and Mine.
        print("   categories with counts", manager.category.getCategories());
        print("   own categories", manager.category.getCategories(false));
        // Lists the categories holding 102, here only Job=1, each with its full chat count.
        print("   categories holding 102", manager.category.getCategories(new ArrayList<>(Arrays.asList(102L))));
        System.out.println("   102 in Job: " + manager.category.isExistsChatInCategory("Job", 102));

        // With the stub's default screen state (All, not hiding), the favourite Dialogs land in
        // dialogsFavourite, printed by id after 101 is removed again.
        manager.favourite.addChatToFavourite(new ArrayList<>(Arrays.asList(101L, 102L)));
        manager.favourite.removeChatFromFavourite(new ArrayList<>(Arrays.asList(101L)));
        System.out.println("6. favourites: " + manager.favourite.getFavouriteChats()
                + ", 102 favourite: " + manager.favourite.isFavourite(102)
                + ", dialogsFavourite: " + ids(controller.dialogsFavourite));

        // Hides 102 and 103; the printed dialogsAll shows both dropped, leaving 101.
        manager.hide.addChatToHide(new ArrayList<>(Arrays.asList(102L, 103L)));
        System.out.println("7. hidden: " + manager.hide.getHideChats() + ", 103 hidden: " + manager.hide.isHide(103)
                + ", dialogsAll: " + ids(controller.dialogsAll));
        // Four views of one mute: the controller's check, the raw notify2_103 preference, the
        // flags MessagesStorage received and the value the NotificationsController stub recorded
        // as sent.
        System.out.println("   103 muted: " + controller.isDialogMuted(103)
                + ", notify2_103 = " + MessagesController.getNotificationsSettings(0).getInt("notify2_103", 0)
                + ", flags " + MessagesStorage.getInstance(0).dialogFlags.get(103L)
                + ", update sent " + NotificationsController.getInstance(0).serverUpdates.get(103L));
        // Unhiding reverses the mute, so the same values are printed again for comparison.
        manager.hide.removeChatFromHide(new ArrayList<>(Arrays.asList(103L)));
        System.out.println("   after unhiding 103: hidden " + manager.hide.getHideChats()
                + ", 103 muted: " + controller.isDialogMuted(103)
                + ", flags " + MessagesStorage.getInstance(0).dialogFlags.get(103L)
                + ", update sent " + NotificationsController.getInstance(0).serverUpdates.get(103L));
    }

    private static void print(String label, ArrayList<Category> categories) {
        StringBuilder line = new StringBuilder(label + ":");
        for (Category category : categories) line.append(" ").append(category.categoryName).append("=").append(category.categoryCount);
        System.out.println(line);
    }

    /**
     * The stub Dialog has no toString, so lists are printed by id.
     */
    private static ArrayList<Long> ids(ArrayList<TLRPC.Dialog> dialogs) {
        ArrayList<Long> ids = new ArrayList<>();
        for (TLRPC.Dialog dialog : dialogs) ids.add(dialog.id);
        return ids;
    }

}
