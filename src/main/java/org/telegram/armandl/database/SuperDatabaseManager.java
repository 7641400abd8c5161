/*
 * Keeps per-account chat lists and user-defined chat categories in a local SQLite database, and
 * for favourite and hidden chats also updates the in-memory dialog lists and notification
 * settings. SuperDatabaseManager exposes four groups of operations through the inner objects
 * ghost, category, favourite and hide. Each of their methods opens the handler, makes a single
 * handler call and closes it again, so the handler's db field is usable only between those two
 * calls. Every table except category_chat carries an account column, so one database file serves
 * all accounts; category_chat rows belong to an account only through the category id they
 * reference.
 */
package org.telegram.armandl.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.telegram.armandl.category.Category;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationsController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.DialogsActivity;

/**
 * One instance is bound to one account number, which the handler stores and uses to filter its
 * per-account tables; constructing it also ensures the three built-in categories exist.
 */
public class SuperDatabaseManager {

    /**
     * Shared by all four operation groups, which as inner classes reach it through the enclosing
     * instance; it must be assigned before any group is used, which is why the constructor creates
     * it first.
     */
    public SuperDatabaseHandler superDatabase;

    public GhostMethod ghost;

    public CategoryMethod category;

    public FavouriteMethod favourite;

    public HideMethod hide;

    public SuperDatabaseManager(Context context, int currentAccount) {
        superDatabase = new SuperDatabaseHandler(context, currentAccount);
        ghost = new GhostMethod();
        category = new CategoryMethod();
        // built-in categories are created only once, when "All" is first inserted
        if (category.addCategory("All")) {
            category.addCategory("Un Mute");
            category.addCategory("Mine");
        }
        favourite = new FavouriteMethod();
        hide = new HideMethod();
    }

    /**
     * Wrappers over the chat_not_ghost and chat_not_typing tables. The add and remove methods take
     * an int id, so only ids in int range can be stored or matched through them, while the getters
     * return the stored ids as Long.
     */
    public class GhostMethod {

        /**
         * True when the insert produced a row; no existing entry is looked up first, so adding the
         * same chat twice stores two rows.
         */
        public boolean addChatToNotGhost(int id) {
            superDatabase.open();
            boolean res = superDatabase.addChatToNotGhost(id);
            superDatabase.close();
            return res;
        }

        /**
         * Deletes every row for this chat and account, so duplicates from repeated adds all go at
         * once; false means nothing matched.
         */
        public boolean removeChatFromNotGhost(int id) {
            superDatabase.open();
            boolean res = superDatabase.removeChatFromNotGhost(id);
            superDatabase.close();
            return res;
        }

        /**
         * Ids come back in whatever order SQLite returns the rows, with one entry per stored row,
         * so duplicates appear more than once.
         */
        public ArrayList<Long> getChatsNotGhostList() {
            superDatabase.open();
            ArrayList<Long> res = superDatabase.getChatsNotGhostList();
            superDatabase.close();
            return res;
        }

        /**
         * Same insert-without-lookup behaviour as addChatToNotGhost, on the chat_not_typing table.
         */
        public boolean addChatToNotTyping(int id) {
            superDatabase.open();
            boolean res = superDatabase.addChatToNotTyping(id);
            superDatabase.close();
            return res;
        }

        /**
         * Removes all matching rows for this account; false when the chat was not listed.
         */
        public boolean removeChatFromNotTyping(int id) {
            superDatabase.open();
            boolean res = superDatabase.removeChatFromNotTyping(id);
            superDatabase.close();
            return res;
        }

        /**
         * Same row-per-entry result as getChatsNotGhostList, read from chat_not_typing.
         */
        public ArrayList<Long> getChatsNotTypingList() {
            superDatabase.open();
            ArrayList<Long> res = superDatabase.getChatsNotTypingList();
            superDatabase.close();
            return res;
        }

    }

    /**
     * Wrappers over the categories and category_chat tables; categories are addressed by name, and
     * the handler resolves each name to its row id within this account on every call.
     */
    public class CategoryMethod {

        public boolean addCategory(String categoryName) {
            superDatabase.open();
            boolean res = superDatabase.addCategory(categoryName);
            superDatabase.close();
            return res;
        }

        public boolean renameCategory(String oldName, String newName) {
            superDatabase.open();
            boolean res = superDatabase.renameCategory(oldName, newName);
            superDatabase.close();
            return res;
        }

        public boolean removeCategory(String categoryName) {
            superDatabase.open();
            boolean res = superDatabase.removeCategory(categoryName);
            superDatabase.close();
            return res;
        }

        /**
         * Same as getCategories(true), so "All", "Un Mute" and "Mine" are included.
         */
        public ArrayList<Category> getCategories() {
            superDatabase.open();
            ArrayList<Category> res = superDatabase.getCategories(true);
            superDatabase.close();
            return res;
        }

        /**
         * With isAll false the three built-in names are left out of the result; with true every
         * category of the account is returned.
         */
        public ArrayList<Category> getCategories(boolean isAll) {
            superDatabase.open();
            ArrayList<Category> res = superDatabase.getCategories(isAll);
            superDatabase.close();
            return res;
        }

        /**
         * Returns only the categories holding at least one of the given chats; an empty list
         * therefore yields no categories at all.
         */
        public ArrayList<Category> getCategories(ArrayList<Long> chatList) {
            superDatabase.open();
            ArrayList<Category> res = superDatabase.getCategories(chatList);
            superDatabase.close();
            return res;
        }

        /**
         * True when at least one chat was newly linked; chats already in the category are skipped,
         * and an unknown category name returns false without any change.
         */
        public boolean addChats(String categoryName, ArrayList<Long> chatList) {
            superDatabase.open();
            boolean res = superDatabase.addChats(categoryName, chatList);
            superDatabase.close();
            return res;
        }

        /**
         * Returns true for any non-empty list and false for an empty one, independent of how many
         * links were actually deleted.
         */
        public boolean removeChats(String categoryName, ArrayList<Long> chatList) {
            superDatabase.open();
            boolean res = superDatabase.removeChats(categoryName, chatList);
            superDatabase.close();
            return res;
        }

        public ArrayList<Long> getChats(String categoryName) {
            superDatabase.open();
            ArrayList<Long> res = superDatabase.getChats(categoryName);
            superDatabase.close();
            return res;
        }

        /**
         * True only when this exact chat id is linked to the named category of this account.
         */
        public boolean isExistsChatInCategory(String categoryName, long dialogID) {
            superDatabase.open();
            boolean res = superDatabase.isExistsChatInCategory(categoryName, dialogID);
            superDatabase.close();
            return res;
        }

    }

    /**
     * Wrappers over the favourite table; adding and removing also edit the favourite dialog lists
     * that MessagesController keeps for this account.
     */
    public class FavouriteMethod {

        public boolean addChatToFavourite(ArrayList<Long> chatList) {
            superDatabase.open();
            boolean res = superDatabase.addChatToFavourite(chatList);
            superDatabase.close();
            return res;
        }

        public boolean removeChatFromFavourite(ArrayList<Long> chatList) {
            superDatabase.open();
            boolean res = superDatabase.removeChatFromFavourite(chatList);
            superDatabase.close();
            return res;
        }

        /**
         * Reads only the favourite table; the in-memory lists are not consulted.
         */
        public boolean isFavourite(long dialogID) {
            superDatabase.open();
            boolean res = superDatabase.isFavourite(dialogID);
            superDatabase.close();
            return res;
        }

        public ArrayList<Long> getFavouriteChats() {
            superDatabase.open();
            ArrayList<Long> res = superDatabase.getFavouriteChats();
            superDatabase.close();
            return res;
        }

    }

    /**
     * Wrappers over the hide_chat table; hiding also drops the chat from the visible dialog lists
     * and mutes it, while unhiding clears it from the hidden lists and restores notifications.
     */
    public class HideMethod {

        public boolean addChatToHide(ArrayList<Long> chatList) {
            superDatabase.open();
            boolean res = superDatabase.addChatToHide(chatList);
            superDatabase.close();
            return res;
        }

        public boolean removeChatFromHide(ArrayList<Long> chatList) {
            superDatabase.open();
            boolean res = superDatabase.removeChatFromHide(chatList);
            superDatabase.close();
            return res;
        }

        public boolean isHide(long dialogID) {
            superDatabase.open();
            boolean res = superDatabase.isHide(dialogID);
            superDatabase.close();
            return res;
        }

        public ArrayList<Long> getHideChats() {
            superDatabase.open();
            ArrayList<Long> res = superDatabase.getHideChats();
            superDatabase.close();
            return res;
        }

    }

    /**
     * Owns the SQLite connection and all SQL. Its package-private methods assume open() has been
     * called and close() not yet, which the wrappers above arrange around every call.
     */
    public class SuperDatabaseHandler {

        /**
         * File name and schema version handed to SQLiteOpenHelper; onCreate runs only when the
         * database file is first created.
         */
        private static final String DB_NAME = "super_db";
        private static final int DB_VERSION = 1;

        /**
         * Column names used by the queries; they must stay equal to the names spelled out
         * literally in the CREATE statements below.
         */
        private static final String KEY_ID = "id", KEY_CHAT_ID = "chat_id", KEY_CATEGORY_ID = "category_id",
                KEY_NAME = "name", KEY_CURRENT_ACCOUNT = "current_account";

        /**
         * Table names used by the queries; like the column keys, they are repeated literally in
         * the CREATE statements, so a rename has to change both places.
         */
        private static final String TBL_CHAT_NOT_GHOST = "chat_not_ghost", TBL_CATEGORY_NAME = "categories",
                TBL_CATEGORY_CHAT = "category_chat", TBL_FAVOURITE = "favourite", TBL_HIDE_CHAT = "hide_chat",
                TBL_CHAT_NOT_TYPING = "chat_not_typing";

        /**
         * No column carries a UNIQUE constraint, so duplicates are kept out only by the add
         * methods that query before inserting.
         */
        private static final String SQL_CREATE_CHAT_NOT_GHOST_TBL =
                "CREATE TABLE IF NOT EXISTS chat_not_ghost (id INTEGER PRIMARY KEY AUTOINCREMENT, chat_id INTEGER, current_account INTEGER);",
                SQL_CREATE_CATEGORY_NAME_TBL = "CREATE TABLE IF NOT EXISTS categories (id INTEGER PRIMARY KEY AUTOINCREMENT, name STRING, current_account INTEGER);",
                SQL_CREATE_CATEGORY_CHAT_TBL = "CREATE TABLE IF NOT EXISTS category_chat (id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, chat_id INTEGER);",
                SQL_CREATE_FAVOURITE_TBL = "CREATE TABLE IF NOT EXISTS favourite (id INTEGER PRIMARY KEY AUTOINCREMENT, chat_id INTEGER, current_account INTEGER);",
                SQL_CREATE_HIDE_CHAT_TBL = "CREATE TABLE IF NOT EXISTS hide_chat (id INTEGER PRIMARY KEY AUTOINCREMENT, chat_id INTEGER, current_account INTEGER);",
                SQL_CREATE_CHAT_NOT_TYPING_TBL = "CREATE TABLE IF NOT EXISTS chat_not_typing (id INTEGER PRIMARY KEY AUTOINCREMENT, chat_id INTEGER, current_account INTEGER);";

        /**
         * Replaced by a new helper on each open(); db is valid only until the following close().
         */
        private SuperDatabaseOpenHelper helper;
        private SQLiteDatabase db;
        /**
         * Written into and matched against the current_account column of every per-account table.
         */
        private int currentAccount;
        private Context context;

        SuperDatabaseHandler(Context context, int currentAccount) {
            this.context = context;
            this.currentAccount = currentAccount;
        }

        /**
         * Creates the six tables on first use; the schema version stays at DB_VERSION.
         */
        public class SuperDatabaseOpenHelper extends SQLiteOpenHelper {

            SuperDatabaseOpenHelper(Context context) {
                super(context, DB_NAME, null, DB_VERSION);
            }

            /**
             * Called by SQLiteOpenHelper only for a new database file; IF NOT EXISTS keeps each
             * statement harmless if its table already exists.
             */
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(SQL_CREATE_CHAT_NOT_GHOST_TBL);
                db.execSQL(SQL_CREATE_CHAT_NOT_TYPING_TBL);
                db.execSQL(SQL_CREATE_CATEGORY_NAME_TBL);
                db.execSQL(SQL_CREATE_CATEGORY_CHAT_TBL);
                db.execSQL(SQL_CREATE_FAVOURITE_TBL);
                db.execSQL(SQL_CREATE_HIDE_CHAT_TBL);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }

        }

        /**
         * Builds a fresh helper every time and opens a writable connection, creating the file and
         * tables on first use; the disk work runs on the calling thread.
         */
        public void open() {
            helper = new SuperDatabaseOpenHelper(context);
            db = helper.getWritableDatabase();
        }

        /**
         * Closing the helper also closes the database obtained from it, so db must not be used
         * after this until open() runs again.
         */
        public void close() {
            helper.close();
        }

        /**
         * insert returns the new row id or -1 on failure; AUTOINCREMENT ids start at 1, so a
         * result above 0 means a row was written.
         */
        boolean addChatToNotGhost(int id) {
            boolean flag = false;
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_CHAT_ID, id);
            contentValues.put(KEY_CURRENT_ACCOUNT, currentAccount);
            if (db.insert(TBL_CHAT_NOT_GHOST, null, contentValues) > 0) flag = true;
            return flag;
        }

        boolean removeChatFromNotGhost(int id) {
            boolean flag = false;
            // Ids are bound as strings; because the columns have integer affinity, SQLite converts
            // the bound text to a number before comparing, so "42" matches a stored 42.
            int res = db.delete(TBL_CHAT_NOT_GHOST, KEY_CHAT_ID + "=? AND " + KEY_CURRENT_ACCOUNT + "=?", new String[]{id + "", currentAccount + ""});
            if (res > 0) flag = true;
            return flag;
        }

        ArrayList<Long> getChatsNotGhostList() {
            ArrayList<Long> notGhostList = new ArrayList<>();
            // For an empty result isAfterLast is already true, so the loop adds nothing and an
            // empty list is returned.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_CHAT_NOT_GHOST + " WHERE " + KEY_CURRENT_ACCOUNT + "=?", new String[]{currentAccount + ""});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                notGhostList.add(cursor.getLong(cursor.getColumnIndex(KEY_CHAT_ID)));
                cursor.moveToNext();
            }
            cursor.close();
            return notGhostList;
        }

        /**
         * Same insert behaviour as addChatToNotGhost, on chat_not_typing; repeated calls store
         * repeated rows.
         */
        boolean addChatToNotTyping(int id) {
            boolean flag = false;
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_CHAT_ID, id);
            contentValues.put(KEY_CURRENT_ACCOUNT, currentAccount);
            if (db.insert(TBL_CHAT_NOT_TYPING, null, contentValues) > 0) flag = true;
            return flag;
        }

        /**
         * Deletes all rows of this chat for this account; true when at least one was removed.
         */
        boolean removeChatFromNotTyping(int id) {
            boolean flag = false;
            int res = db.delete(TBL_CHAT_NOT_TYPING, KEY_CHAT_ID + "=? AND " + KEY_CURRENT_ACCOUNT + "=?", new String[]{id + "", currentAccount + ""});
            if (res > 0) flag = true;
            return flag;
        }

        /**
         * Same cursor walk as getChatsNotGhostList, reading chat_not_typing.
         */
        ArrayList<Long> getChatsNotTypingList() {
            ArrayList<Long> notTypingList = new ArrayList<>();
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_CHAT_NOT_TYPING + " WHERE " + KEY_CURRENT_ACCOUNT + "=?", new String[]{currentAccount + ""});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                notTypingList.add(cursor.getLong(cursor.getColumnIndex(KEY_CHAT_ID)));
                cursor.moveToNext();
            }
            cursor.close();
            return notTypingList;
        }

        /**
         * Returns false both when the name is already taken for this account and when the insert
         * fails; the constructor uses that false to skip seeding the built-in categories.
         */
        boolean addCategory(String categoryName) {
            boolean flag = false;
            // Category names are unique per account only because of this check and the one in
            // renameCategory; the schema does not enforce it. findCategoryId returns -1 when the
            // name is missing, and real ids start at 1.
            if (findCategoryId(categoryName) > 0) return flag;
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_NAME, categoryName);
            contentValues.put(KEY_CURRENT_ACCOUNT, currentAccount);
            if (db.insert(TBL_CATEGORY_NAME, null, contentValues) > 0) flag = true;
            return flag;
        }

        /**
         * Returns false when oldName is unknown, when newName belongs to another category of the
         * account, or when the update touches no row; renaming a category to its own name passes
         * because the ids match.
         */
        boolean renameCategory(String oldName, String newName) {
            boolean flag = false;
            if (findCategoryId(oldName) > 0) {
                int categoryId = findCategoryId(oldName);
                // as in addCategory, a name that another category of this account has is refused
                int newNameId = findCategoryId(newName);
                if (newNameId > 0 && newNameId != categoryId) return flag;
                ContentValues contentValues = new ContentValues();
                contentValues.put(KEY_NAME, newName);
                // Updating by id keeps the category_chat links attached after the rename, since
                // they refer to the id and not the name.
                int res = db.update(TBL_CATEGORY_NAME, contentValues, KEY_ID + "=?", new String[]{categoryId + ""});
                if (res > 0) flag = true;
            }
            return flag;
        }

        /**
         * Only the categories row is deleted; category_chat rows pointing at its id stay.
         * AUTOINCREMENT never hands that id to a later category, so those links are not picked up
         * by a new one.
         */
        boolean removeCategory(String categoryName) {
            boolean flag = false;
            int res = db.delete(TBL_CATEGORY_NAME, KEY_NAME + "=? AND " + KEY_CURRENT_ACCOUNT + "=?", new String[]{categoryName, currentAccount + ""});
            if (res > 0) flag = true;
            return flag;
        }

        /**
         * For each chat an existence query guards against a duplicate link; flag turns true as
         * soon as an insert is issued for a new link. Example: with links {5} and chats [5, 9],
         * only 9 is inserted and true is returned.
         */
        boolean addChats(String categoryName, ArrayList<Long> chatsList) {
            boolean flag = false;
            int categoryId = findCategoryId(categoryName);
            // findCategoryId gives -1 when no category of this name exists for the account.
            if (categoryId < 0) return flag;
            for (int i = 0; i < chatsList.size(); i++) {
                Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_CATEGORY_CHAT + " WHERE " + KEY_CATEGORY_ID + "=? AND " + KEY_CHAT_ID + "=?", new String[]{categoryId + "", chatsList.get(i) + ""});
                boolean isExists = cursor.getCount() > 0;
                if (!isExists) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(KEY_CATEGORY_ID, categoryId);
                    contentValues.put(KEY_CHAT_ID, chatsList.get(i));
                    db.insert(TBL_CATEGORY_CHAT, null, contentValues);
                    flag = true;
                }
                cursor.close();
            }
            return flag;
        }

        /**
         * An unknown name resolves to -1, which no category_chat row holds, so the deletes then
         * match nothing.
         */
        boolean removeChats(String categoryName, ArrayList<Long> chatsList) {
            boolean flag = false;
            int categoryId = findCategoryId(categoryName);
            for (int i = 0; i < chatsList.size(); i++) {
                db.delete(TBL_CATEGORY_CHAT, KEY_CATEGORY_ID + "=? AND " + KEY_CHAT_ID + "=?", new String[]{categoryId + "", chatsList.get(i) + ""});
                flag = true;
            }
            return flag;
        }

        /**
         * category_chat has no account column; the account filter enters only through
         * findCategoryId, which resolves the name within this account.
         */
        boolean isExistsChatInCategory(String categoryName, long dialogID) {
            boolean isExists = false;
            int categoryId = findCategoryId(categoryName);
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_CATEGORY_CHAT + " WHERE " + KEY_CATEGORY_ID + "=? AND " + KEY_CHAT_ID + "=?", new String[]{categoryId + "", dialogID + ""});
            isExists = cursor.getCount() > 0;
            cursor.close();
            return isExists;
        }

        /**
         * An unknown name resolves to -1 and yields an empty list.
         */
        ArrayList<Long> getChats(String categoryName) {
            ArrayList<Long> chatsList = new ArrayList<>();
            int categoryId = findCategoryId(categoryName);
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_CATEGORY_CHAT + " WHERE " + KEY_CATEGORY_ID + "=?", new String[]{categoryId + ""});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                chatsList.add(cursor.getLong(cursor.getColumnIndex(KEY_CHAT_ID)));
                cursor.moveToNext();
            }
            cursor.close();
            return chatsList;
        }

        /**
         * For each category row of this account a second query counts its category_chat rows; a
         * category with three linked chats, for example, gets categoryCount 3.
         */
        ArrayList<Category> getCategories(boolean isAll) {
            ArrayList<Category> categoryList = new ArrayList<>();
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_CATEGORY_NAME + " WHERE " + KEY_CURRENT_ACCOUNT + "=?", new String[]{currentAccount + ""});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String categoryName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                if (!isAll) {
                    // skip the built-in categories
                    if (categoryName.equals("All") || categoryName.equals("Un Mute") || categoryName.equals("Mine")) {
                        // The cursor has to advance before continue, otherwise the loop would read
                        // the same row again without end.
                        cursor.moveToNext();
                        continue;
                    }
                }

                Category category = new Category();
                category.categoryName = categoryName;
                // Resolved again by name; with names unique per account this is the current row's
                // own id.
                int categoryId = findCategoryId(categoryName);
                Cursor innerCursor = db.rawQuery("SELECT * FROM " + TBL_CATEGORY_CHAT + " WHERE " + KEY_CATEGORY_ID + "=?", new String[]{categoryId + ""});
                category.categoryCount = innerCursor.getCount();
                innerCursor.close();
                categoryList.add(category);
                cursor.moveToNext();
            }
            cursor.close();
            return categoryList;
        }

        /**
         * For each category, isExistsChatInCategory is tried per chat until one matches. Example:
         * chats [5, 9] with only 9 linked to a category named "Work" returns "Work" with the count
         * of all its links, not just 1.
         */
        ArrayList<Category> getCategories(ArrayList<Long> chatList) {
            ArrayList<Category> categoryList = new ArrayList<>();
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_CATEGORY_NAME + " WHERE " + KEY_CURRENT_ACCOUNT + "=?", new String[]{currentAccount + ""});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                boolean isExists = false;
                String categoryName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                int categoryId = findCategoryId(categoryName);
                for (int i = 0; i < chatList.size(); i++) {
                    isExists = isExistsChatInCategory(categoryName, chatList.get(i));
                    if (isExists) break;
                }
                if (!isExists) {
                    // As in the other getCategories, the cursor must advance before continue or
                    // the same row would repeat forever.
                    cursor.moveToNext();
                    continue;
                }
                Category category = new Category();
                category.categoryName = categoryName;
                Cursor innerCursor = db.rawQuery("SELECT * FROM " + TBL_CATEGORY_CHAT + " WHERE " + KEY_CATEGORY_ID + "=?", new String[]{categoryId + ""});
                category.categoryCount = innerCursor.getCount();
                innerCursor.close();
                categoryList.add(category);
                cursor.moveToNext();
            }
            cursor.close();
            return categoryList;
        }

        /**
         * Returns the id of the first row whose name and account match, or -1 when none does;
         * matching uses SQLite's default binary collation, so "work" and "Work" are different
         * categories.
         */
        private int findCategoryId(String categoryName) {
            int categoryId = -1;
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_CATEGORY_NAME + " WHERE " + KEY_NAME + "=? AND " + KEY_CURRENT_ACCOUNT + "=?", new String[]{categoryName, currentAccount + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                categoryId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
            }
            cursor.close();
            return categoryId;
        }

        /**
         * For each chat not yet favoured this inserts a row and adds the dialog to one of three
         * in-memory lists chosen from the static state of DialogsActivity. Chats already in the
         * table are skipped both in the database and in the lists.
         */
        boolean addChatToFavourite(ArrayList<Long> chatList) {
            boolean flag = false;
            for (int i = 0; i < chatList.size(); i++) {
                Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_FAVOURITE + " WHERE " + KEY_CHAT_ID + "=? AND " + KEY_CURRENT_ACCOUNT + "=?", new String[]{chatList.get(i) + "", currentAccount + ""});
                boolean isExists = cursor.getCount() > 0;
                if (!isExists) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(KEY_CHAT_ID, chatList.get(i));
                    contentValues.put(KEY_CURRENT_ACCOUNT, currentAccount);
                    db.insert(TBL_FAVOURITE, null, contentValues);
                    TLRPC.Dialog dialog = MessagesController.getInstance(currentAccount).dialogs_dict.get(chatList.get(i));
                    // The category test comes first: with categoryName "Work" the dialog goes to
                    // dialogsFavouriteCategory even when isHideDialogs is true; only under "All"
                    // does isHideDialogs pick dialogsFavouriteHide over dialogsFavourite.
                    if (!DialogsActivity.categoryName.equals("All"))
                        MessagesController.getInstance(currentAccount).dialogsFavouriteCategory.add(dialog);
                    else if (DialogsActivity.isHideDialogs)
                        MessagesController.getInstance(currentAccount).dialogsFavouriteHide.add(dialog);
                    else
                        MessagesController.getInstance(currentAccount).dialogsFavourite.add(dialog);
                    flag = true;
                }
                cursor.close();
            }
            return flag;
        }

        /**
         * No existence check is made: every chat passed in is deleted and removed from the list
         * picked by the same three-way choice as in addChatToFavourite, so the other two lists
         * keep any copy they hold.
         */
        boolean removeChatFromFavourite(ArrayList<Long> chatList) {
            boolean flag = false;
            for (int i = 0; i < chatList.size(); i++) {
                db.delete(TBL_FAVOURITE, KEY_CHAT_ID + "=? AND " + KEY_CURRENT_ACCOUNT + "=?", new String[]{chatList.get(i) + "", currentAccount + ""});
                TLRPC.Dialog dialog = MessagesController.getInstance(currentAccount).dialogs_dict.get(chatList.get(i));
                if (!DialogsActivity.categoryName.equals("All"))
                    MessagesController.getInstance(currentAccount).dialogsFavouriteCategory.remove(dialog);
                else if (DialogsActivity.isHideDialogs)
                    MessagesController.getInstance(currentAccount).dialogsFavouriteHide.remove(dialog);
                else
                    MessagesController.getInstance(currentAccount).dialogsFavourite.remove(dialog);
                flag = true;
            }
            return flag;
        }

        boolean isFavourite(long dialogID) {
            boolean isExists = false;
            // Looks only at this account's rows; the in-memory favourite lists are not consulted.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_FAVOURITE + " WHERE " + KEY_CHAT_ID + "=? AND " + KEY_CURRENT_ACCOUNT + "=?", new String[]{dialogID + "", currentAccount + ""});
            isExists = cursor.getCount() > 0;
            cursor.close();
            return isExists;
        }

        /**
         * One entry per stored row, in the order SQLite returns them.
         */
        ArrayList<Long> getFavouriteChats() {
            ArrayList<Long> favouriteList = new ArrayList<>();
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_FAVOURITE + " WHERE " + KEY_CURRENT_ACCOUNT + "=?", new String[]{currentAccount + ""});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                favouriteList.add(cursor.getLong(cursor.getColumnIndex(KEY_CHAT_ID)));
                cursor.moveToNext();
            }
            cursor.close();
            return favouriteList;
        }

        /**
         * For each chat not yet hidden this inserts a row, removes the dialog from every visible
         * and category dialog list named below and mutes it if needed. Nothing is added to the
         * hidden dialog lists here.
         */
        boolean addChatToHide(ArrayList<Long> chatList) {
            boolean flag = false;
            for (int i = 0; i < chatList.size(); i++) {
                Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_HIDE_CHAT + " WHERE " + KEY_CHAT_ID + "=? AND " + KEY_CURRENT_ACCOUNT + "=?", new String[]{chatList.get(i) + "", currentAccount + ""});
                boolean isExists = cursor.getCount() > 0;
                if (!isExists) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(KEY_CHAT_ID, chatList.get(i));
                    contentValues.put(KEY_CURRENT_ACCOUNT, currentAccount);
                    db.insert(TBL_HIDE_CHAT, null, contentValues);

                    // Removing from a list that does not hold the dialog leaves that list
                    // unchanged, so all lists are cleared regardless of where the chat was shown.
                    TLRPC.Dialog dialog = MessagesController.getInstance(currentAccount).dialogs_dict.get(chatList.get(i));
                    MessagesController.getInstance(currentAccount).dialogsAll.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsBots.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsChannels.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsFavourite.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsGroups.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsUsers.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsGroupsAll.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsMegaGroups.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsUnRead.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsAdmin.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsAllCategory.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsBotsCategory.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsChannelsCategory.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsFavouriteCategory.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsGroupsCategory.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsUsersCategory.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsGroupsAllCategory.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsMegaGroupsCategory.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsUnReadCategory.remove(dialog);
                    MessagesController.getInstance(currentAccount).dialogsAdminCategory.remove(dialog);

                    // hidden chats are muted
                    if (!MessagesController.getInstance(currentAccount).isDialogMuted(dialog.id)) {
                        // Chats that are already muted keep their current notification values; for
                        // the rest the stored preference, the dialog flags and the server setting
                        // are changed in this order.
                        SharedPreferences.Editor edit = MessagesController.getNotificationsSettings(currentAccount).edit();
                        edit.putInt("notify2_" + dialog.id, 2);
                        MessagesStorage.getInstance(currentAccount).setDialogFlags(dialog.id, 1);
                        // commit, unlike apply, writes the preferences to disk before returning.
                        edit.commit();
                        dialog.notify_settings = new TLRPC.TL_peerNotifySettings();
                        NotificationsController.getInstance(currentAccount).updateServerNotificationsSettings(dialog.id);
                    }

                    flag = true;
                }
                cursor.close();
            }
            return flag;
        }

        /**
         * Unlike hiding, there is no existence check: every chat passed in is deleted from the
         * table, cleared from the hidden lists and has its notification value set to 0, even a
         * chat that was already muted before it was hidden.
         */
        boolean removeChatFromHide(ArrayList<Long> chatList) {
            boolean flag = false;
            for (int i = 0; i < chatList.size(); i++) {
                db.delete(TBL_HIDE_CHAT, KEY_CHAT_ID + "=? AND " + KEY_CURRENT_ACCOUNT + "=?", new String[]{chatList.get(i) + "", currentAccount + ""});

                TLRPC.Dialog dialog = MessagesController.getInstance(currentAccount).dialogs_dict.get(chatList.get(i));
                // The visible dialog lists are not refilled here; only the hidden lists lose the
                // dialog.
                MessagesController.getInstance(currentAccount).dialogsAllHide.remove(dialog);
                MessagesController.getInstance(currentAccount).dialogsBotsHide.remove(dialog);
                MessagesController.getInstance(currentAccount).dialogsChannelsHide.remove(dialog);
                MessagesController.getInstance(currentAccount).dialogsFavouriteHide.remove(dialog);
                MessagesController.getInstance(currentAccount).dialogsGroupsHide.remove(dialog);
                MessagesController.getInstance(currentAccount).dialogsUsersHide.remove(dialog);
                MessagesController.getInstance(currentAccount).dialogsGroupsAllHide.remove(dialog);
                MessagesController.getInstance(currentAccount).dialogsMegaGroupsHide.remove(dialog);
                MessagesController.getInstance(currentAccount).dialogsUnReadHide.remove(dialog);

                // unhidden chats get notifications back
                SharedPreferences.Editor edit = MessagesController.getNotificationsSettings(currentAccount).edit();
                // Written unconditionally, so a chat muted before hiding comes back with
                // notifications enabled.
                edit.putInt("notify2_" + dialog.id, 0);
                MessagesStorage.getInstance(currentAccount).setDialogFlags(dialog.id, 0);
                edit.commit();
                dialog.notify_settings = new TLRPC.TL_peerNotifySettings();
                NotificationsController.getInstance(currentAccount).updateServerNotificationsSettings(dialog.id);

                flag = true;
            }
            return flag;
        }

        boolean isHide(long dialogID) {
            boolean isExists = false;
            // Looks only at this account's hide_chat rows; the in-memory hidden lists are not
            // consulted.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_HIDE_CHAT + " WHERE " + KEY_CHAT_ID + "=? AND " + KEY_CURRENT_ACCOUNT + "=?", new String[]{dialogID + "", currentAccount + ""});
            isExists = cursor.getCount() > 0;
            cursor.close();
            return isExists;
        }

        /**
         * One entry per stored row, in the order SQLite returns them; an empty table gives an
         * empty list.
         */
        ArrayList<Long> getHideChats() {
            ArrayList<Long> hideList = new ArrayList<>();
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_HIDE_CHAT + " WHERE " + KEY_CURRENT_ACCOUNT + "=?", new String[]{currentAccount + ""});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                hideList.add(cursor.getLong(cursor.getColumnIndex(KEY_CHAT_ID)));
                cursor.moveToNext();
            }
            cursor.close();
            return hideList;
        }

    }
}
