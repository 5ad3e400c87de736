/*
 * Stateless static helpers that turn a menu item id into one of three things: an analytics event,
 * the activity class to open, or a runnable to run. Each method is one switch over resource ids,
 * so an id not listed in a given switch yields nothing there: no event, a null class, or a null
 * runnable. A new menu item must be added to every switch whose behavior it should have.
 */
package com.zalvoria.rootexplorer;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class ActivityUtils {

    /**
     * Reports the tapped menu item to MobclickAgent under an event name equal to the id's resource
     * name. Ids outside this list are not reported.
     */
    public static void onEvent(Context context, int id) {
        switch (id) {
            case R.id.ic_menu_paste:
                MobclickAgent.onEvent(context, "ic_menu_paste");
                break;
            case R.id.ic_menu_move:
                MobclickAgent.onEvent(context, "ic_menu_move");
                break;
            case R.id.ic_menu_oper_cancel:
                MobclickAgent.onEvent(context, "ic_menu_oper_cancel");
                break;
            case R.id.ic_menu_bookmark:
                MobclickAgent.onEvent(context, "ic_menu_bookmark");
                break;
            case R.id.ic_menu_add:
                MobclickAgent.onEvent(context, "ic_menu_add");
                break;
            case R.id.ic_menu_search:
                MobclickAgent.onEvent(context, "ic_menu_search");
                break;
            case R.id.ic_menu_sort:
                MobclickAgent.onEvent(context, "ic_menu_sort");
                break;
            case R.id.ic_menu_cancel:
                MobclickAgent.onEvent(context, "ic_menu_cancel");
                break;
            case R.id.ic_menu_refresh:
                MobclickAgent.onEvent(context, "ic_menu_refresh");
                break;
            case R.id.ic_menu_preferences:
                MobclickAgent.onEvent(context, "ic_menu_preferences");
                break;
            case R.id.home:
                MobclickAgent.onEvent(context, "home");
                break;
            case R.id.ic_menu_about:
                MobclickAgent.onEvent(context, "ic_menu_about");
                break;
            case R.id.ic_menu_fb:
                MobclickAgent.onEvent(context, "ic_menu_fb");
                break;
            case R.id.exit:
                MobclickAgent.onEvent(context, "exit");
                break;
        }
    }

    /**
     * Returns the activity to start for a menu id, or null for any id not listed, including ids
     * that getRunnableByMenuId handles instead.
     */
    public static Class getClassByMenuId(int id) {
        Class activityClass = null;
        switch (id) {
            case R.id.ic_menu_bookmark:
                activityClass = BookmarkList.class;
                break;
            case R.id.ic_menu_add:
                activityClass = AddList.class;
                break;
            case R.id.ic_menu_preferences:
                activityClass = Preferences.class;
                break;
            case R.id.ic_menu_about:
                activityClass = AboutActivity.class;
                break;
            // The copy menu id opens the operation status screen, not a copy dialog.
            case R.id.ic_menu_copy:
                activityClass = OpStatusActivity.class;
                break;
        }
        return activityClass;
    }

    /**
     * Builds the runnable for a menu id from positional arguments whose types depend on the id.
     * Paste and move need a SelectionHolder then a String; search and tab close need a
     * RootExplorer; delete, rename, properties and add bookmark need a SelectionHolder. Passing
     * too few arguments throws ArrayIndexOutOfBoundsException, and wrong types throw
     * ClassCastException. The runnable is only built, not run, and ids outside the list return
     * null.
     */
    public static Runnable getRunnableByMenuId(int id,Object... objects) {
        Runnable runnable = null;
        switch (id) {
            case R.id.ic_menu_paste:
                // Paste and move build the same check, so any difference between them has to come
                // from the SelectionHolder passed in.
                runnable = new FactoryRunnable.FileOverrideCheck((SelectionHolder)objects[0], (String)objects[1]);
                break;
            case R.id.ic_menu_move:
                runnable = new FactoryRunnable.FileOverrideCheck((SelectionHolder)objects[0], (String)objects[1]);
                break;
            case R.id.ic_menu_search:
                runnable = new FactoryRunnable.SearchTask((RootExplorer) objects[0]);
                break;
            case R.id.ic_menu_cancel:
                runnable = new FactoryRunnable.TabCloseCheck((RootExplorer) objects[0]);
                break;
            case R.id.ic_menu_delete:
                runnable = new FactoryRunnable.FileDeleteCheck((SelectionHolder)objects[0]);
                break;
            case R.id.rename:
                runnable = new FactoryRunnable.RenameTask((SelectionHolder)objects[0]);
                break;
            case R.id.properties:
                runnable = new FactoryRunnable.PropertiesTask((SelectionHolder)objects[0]);
                break;
            case R.id.addbookmark:
                runnable = new FactoryRunnable.AddBookmark((SelectionHolder)objects[0]);
                break;
        }
        return runnable;
    }
}
