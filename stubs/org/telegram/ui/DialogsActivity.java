/*
 * Static fields only; no screen exists.
 */
package org.telegram.ui;

/**
 * Stand-in for the host messenger app's dialogs screen: only the screen state that
 * SuperDatabaseManager reads, the category shown and whether hidden dialogs are shown.
 */
public class DialogsActivity {

    public static String categoryName = "All";

    public static boolean isHideDialogs;

}
