/*
 * Checks SuperDatabaseManager's jobs under Robolectric, both by their return values and by the
 * side effects left in the account's MessagesController lists, notification preferences,
 * MessagesStorage flags and NotificationsController record. setUp builds a fresh manager for
 * account 0 and resets the two DialogsActivity statics that the favourite logic reads. The dialog
 * helper must run before any favourite or hide call whose list effects are asserted, since the
 * assertions look for the Dialog objects registered there. Results are compared as whole lists or
 * as names() strings, so both contents and order matter.
 */
package org.telegram.armandl.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.armandl.category.Category;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationsController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.DialogsActivity;

/**
 * Robolectric supplies the application Context that the store opens its database with and that the
 * notification preferences come from.
 */
@RunWith(RobolectricTestRunner.class)
public class SuperDatabaseManagerTest {

    private Context context;
    private MessagesController controller;
    private SuperDatabaseManager manager;

    /**
     * Order matters: applicationContext must be set before the manager is built, because the
     * stub's getNotificationsSettings reads it. The DialogsActivity statics are set to the All,
     * not-hiding state that most tests assume.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MessagesController.applicationContext = context;
        DialogsActivity.categoryName = "All";
        DialogsActivity.isHideDialogs = false;
        controller = MessagesController.getInstance(0);
        manager = new SuperDatabaseManager(context, 0);
    }

    /**
     * Registers a dialog in both dialogs_dict and dialogsAll and returns it, so a test can check
     * the same object's presence in the controller's lists afterwards.
     */
    private TLRPC.Dialog dialog(long id) {
        TLRPC.Dialog dialog = new TLRPC.Dialog();
        dialog.id = id;
        controller.dialogs_dict.put(id, dialog);
        controller.dialogsAll.add(dialog);
        return dialog;
    }

    /**
     * Builds a modifiable ArrayList, the type the manager's methods take and return, so
     * assertEquals compares against it directly.
     */
    private static ArrayList<Long> list(Long... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    /**
     * Flattens categories to name=count; pairs, e.g. All=0;Un Mute=0;Mine=0; for a fresh account,
     * so one assertion checks names, counts and order.
     */
    private static String names(ArrayList<Category> categories) {
        StringBuilder names = new StringBuilder();
        for (Category category : categories) names.append(category.categoryName).append('=').append(category.categoryCount).append(';');
        return names.toString();
    }

    @Test
    public void openingCreatesTheFileAndBuiltInCategories() {
        // Building the manager alone must create the super_db database file.
        assertTrue(context.getDatabasePath("super_db").exists());
        assertEquals("All=0;Un Mute=0;Mine=0;", names(manager.category.getCategories()));
    }

    @Test
    public void ghostExceptions() {
        assertTrue(manager.ghost.addChatToNotGhost(1));
        assertTrue(manager.ghost.addChatToNotGhost(2));
        assertTrue(manager.ghost.removeChatFromNotGhost(1));
        assertEquals(list(2L), manager.ghost.getChatsNotGhostList());
    }

    @Test
    public void typingExceptions() {
        assertTrue(manager.ghost.addChatToNotTyping(1));
        assertTrue(manager.ghost.addChatToNotTyping(2));
        assertTrue(manager.ghost.removeChatFromNotTyping(2));
        assertEquals(list(1L), manager.ghost.getChatsNotTypingList());
    }

    @Test
    public void categoriesAreAddedRenamedAndRemoved() {
        assertTrue(manager.category.addCategory("Work"));
        assertTrue(manager.category.addCategory("Old"));
        assertTrue(manager.category.renameCategory("Work", "Job"));
        // Renaming Job to Old fails because Old still exists at that point; names stay unique.
        assertFalse(manager.category.renameCategory("Job", "Old"));
        assertTrue(manager.category.removeCategory("Old"));
        // Own categories follow the three built-in ones, while getCategories(false) below leaves
        // the built-ins out.
        assertEquals("All=0;Un Mute=0;Mine=0;Job=0;", names(manager.category.getCategories()));
        assertEquals("Job=0;", names(manager.category.getCategories(false)));
    }

    @Test
    public void chatsInCategories() {
        manager.category.addCategory("Job");
        // Three chats added and one removed: Job ends with 2 and 3 in insertion order and a count
        // of 2.
        assertTrue(manager.category.addChats("Job", list(1L, 2L, 3L)));
        assertTrue(manager.category.removeChats("Job", list(1L)));
        assertEquals(list(2L, 3L), manager.category.getChats("Job"));
        assertEquals("Job=2;", names(manager.category.getCategories(false)));
        assertTrue(manager.category.isExistsChatInCategory("Job", 2));
        assertFalse(manager.category.isExistsChatInCategory("Job", 1));
        // Adding chats to a category that was never created reports false.
        assertFalse(manager.category.addChats("Missing", list(4L)));
    }

    @Test
    public void favourites() {
        TLRPC.Dialog dialog = dialog(7);
        assertTrue(manager.favourite.addChatToFavourite(list(7L)));
        assertTrue(manager.favourite.isFavourite(7));
        assertEquals(list(7L), manager.favourite.getFavouriteChats());
        // Storing a favourite also puts the same Dialog object into dialogsFavourite, and removing
        // it takes it out again.
        assertTrue(controller.dialogsFavourite.contains(dialog));
        assertTrue(manager.favourite.removeChatFromFavourite(list(7L)));
        assertFalse(manager.favourite.isFavourite(7));
        assertFalse(controller.dialogsFavourite.contains(dialog));
    }

    @Test
    public void hidingStoresDropsFromVisibleListsAndMutes() {
        TLRPC.Dialog dialog = dialog(8);
        // The dialog also goes into a category list, to check that hiding drops it from every
        // visible list and not just from dialogsAll.
        controller.dialogsUsersCategory.add(dialog);
        assertTrue(manager.hide.addChatToHide(list(8L)));
        assertTrue(manager.hide.isHide(8));
        assertEquals(list(8L), manager.hide.getHideChats());
        assertFalse(controller.dialogsAll.contains(dialog));
        assertFalse(controller.dialogsUsersCategory.contains(dialog));
        assertTrue(controller.isDialogMuted(8));
        // The chat was not muted, so hiding mutes it: notify2_8 becomes 2, MessagesStorage gets
        // flag 1 and the recorded server update carries 2.
        assertEquals(Long.valueOf(1), MessagesStorage.getInstance(0).dialogFlags.get(8L));
        assertEquals(Integer.valueOf(2), NotificationsController.getInstance(0).serverUpdates.get(8L));
    }

    @Test
    public void builtInCategoriesAreMadeOnceAndNamesStayUnique() {
        // A second manager on the same account must not add the built-ins again, so the list below
        // still has exactly three.
        new SuperDatabaseManager(context, 0);
        // Names are unique across built-in and own categories alike.
        assertFalse(manager.category.addCategory("Mine"));
        assertEquals("All=0;Un Mute=0;Mine=0;", names(manager.category.getCategories()));
    }

    @Test
    public void accountsAreKeptApart() {
        dialog(5);
        manager.ghost.addChatToNotGhost(5);
        manager.ghost.addChatToNotTyping(5);
        manager.favourite.addChatToFavourite(list(5L));
        manager.hide.addChatToHide(list(5L));
        manager.category.addCategory("Work");
        manager.category.addChats("Work", list(5L));
        manager.category.addChats("All", list(5L));

        // Account 1 shares the Context yet sees none of account 0's rows: empty lists, fresh
        // built-ins, and Work can be created again.
        SuperDatabaseManager other = new SuperDatabaseManager(context, 1);
        assertTrue(other.ghost.getChatsNotGhostList().isEmpty());
        assertTrue(other.ghost.getChatsNotTypingList().isEmpty());
        assertTrue(other.favourite.getFavouriteChats().isEmpty());
        assertTrue(other.hide.getHideChats().isEmpty());
        assertEquals("All=0;Un Mute=0;Mine=0;", names(other.category.getCategories()));
        assertTrue(other.category.addCategory("Work"));
        assertTrue(other.category.getChats("Work").isEmpty());
        assertTrue(other.category.getCategories(list(5L)).isEmpty());
    }

    @Test
    public void categoriesOfChatsCountWholeCategories() {
        manager.category.addCategory("Job");
        manager.category.addCategory("Fun");
        manager.category.addChats("Job", list(1L, 2L, 3L));
        manager.category.addChats("Fun", list(4L));
        manager.category.addChats("Mine", list(3L));
        // Chat 3 sits in Mine and Job and chat 9 in none, so only those two come back, Mine before
        // Job, and Job counts all 3 of its chats, not just the matching one; Fun is absent.
        assertEquals("Mine=1;Job=3;", names(manager.category.getCategories(list(3L, 9L))));
        // An empty id list matches no category.
        assertTrue(manager.category.getCategories(new ArrayList<>()).isEmpty());
    }

    @Test
    public void favouriteListFollowsTheDialogsScreen() {
        TLRPC.Dialog inCategory = dialog(11), whileHiding = dialog(12);
        // Which favourite list gets the dialog follows DialogsActivity: a category other than All
        // sends it to dialogsFavouriteCategory and hiding mode to dialogsFavouriteHide, and in
        // both cases dialogsFavourite is left alone.
        DialogsActivity.categoryName = "Job";
        manager.favourite.addChatToFavourite(list(11L));
        assertTrue(controller.dialogsFavouriteCategory.contains(inCategory));
        DialogsActivity.categoryName = "All";
        DialogsActivity.isHideDialogs = true;
        manager.favourite.addChatToFavourite(list(12L));
        assertTrue(controller.dialogsFavouriteHide.contains(whileHiding));
        assertFalse(controller.dialogsFavourite.contains(inCategory));
        assertFalse(controller.dialogsFavourite.contains(whileHiding));
        manager.favourite.removeChatFromFavourite(list(12L));
        assertFalse(controller.dialogsFavouriteHide.contains(whileHiding));
        // Removing 12 leaves 11 stored, so the stored favourites do not depend on which screen
        // list held the dialog.
        assertTrue(manager.favourite.isFavourite(11));
    }

    @Test
    public void favouriteAlreadyStoredIsNotAddedAgain() {
        TLRPC.Dialog dialog = dialog(13);
        manager.favourite.addChatToFavourite(list(13L));
        // Adding an id already stored reports false, and neither the stored list nor
        // dialogsFavourite gets a second copy.
        assertFalse(manager.favourite.addChatToFavourite(list(13L)));
        assertEquals(list(13L), manager.favourite.getFavouriteChats());
        assertEquals(1, Collections.frequency(controller.dialogsFavourite, dialog));
    }

    @Test
    public void hidingKeepsAMuteAlreadySet() {
        dialog(14);
        // Pre-mutes chat 14 with notify2 value 2; commit writes synchronously, so the manager sees
        // it.
        MessagesController.getNotificationsSettings(0).edit().putInt("notify2_14", 2).commit();
        assertTrue(manager.hide.addChatToHide(list(14L)));
        assertTrue(controller.isDialogMuted(14));
        // The chat is already muted, so hiding writes no storage flags and records no server
        // update, and both lookups stay null.
        assertNull(MessagesStorage.getInstance(0).dialogFlags.get(14L));
        assertNull(NotificationsController.getInstance(0).serverUpdates.get(14L));
    }

    @Test
    public void unhidingUnmutesAndClearsHideLists() {
        TLRPC.Dialog dialog = dialog(15);
        manager.hide.addChatToHide(list(15L));
        // These hide-mode lists are filled by hand only to check that unhiding clears them.
        controller.dialogsAllHide.add(dialog);
        controller.dialogsUnReadHide.add(dialog);
        assertTrue(manager.hide.removeChatFromHide(list(15L)));
        assertFalse(manager.hide.isHide(15));
        assertFalse(controller.dialogsAllHide.contains(dialog));
        assertFalse(controller.dialogsUnReadHide.contains(dialog));
        // Unhiding unmutes: notify2_15 goes back to 0, with flags 0 and a recorded server update
        // of 0.
        assertFalse(controller.isDialogMuted(15));
        assertEquals(Long.valueOf(0), MessagesStorage.getInstance(0).dialogFlags.get(15L));
        assertEquals(Integer.valueOf(0), NotificationsController.getInstance(0).serverUpdates.get(15L));
    }

    @Test
    public void resultsTellWhetherAnythingChanged() {
        manager.category.addCategory("Job");
        // The duplicate inside one call is stored once; true means something changed, and the
        // repeat add below changes nothing, so it gives false.
        assertTrue(manager.category.addChats("Job", list(1L, 1L)));
        assertFalse(manager.category.addChats("Job", list(1L)));
        assertEquals(list(1L), manager.category.getChats("Job"));
        // An empty removal list gives false, while a non-empty one gives true even when, as with
        // 42, none of its ids were in the category.
        assertFalse(manager.category.removeChats("Job", new ArrayList<>()));
        assertTrue(manager.category.removeChats("Job", list(42L)));
        // Renaming or removing a category that does not exist, and ghost removals of ids never
        // stored, report false.
        assertFalse(manager.category.renameCategory("Missing", "Other"));
        assertFalse(manager.category.removeCategory("Missing"));
        assertFalse(manager.ghost.removeChatFromNotGhost(42));
        assertFalse(manager.ghost.removeChatFromNotTyping(42));
    }

}
