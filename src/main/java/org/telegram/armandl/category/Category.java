/*
 * Plain data holder with no logic; both public fields are set and read directly.
 */
package org.telegram.armandl.category;

/**
 * A chat category of one account, as SuperDatabaseManager reads it: its name and the number of
 * chats stored in it.
 */
public class Category {

    public String categoryName;

    public int categoryCount;

}
