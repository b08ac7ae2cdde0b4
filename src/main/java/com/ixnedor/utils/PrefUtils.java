/*
 * Keeps shopping lists, an interests JSON string and favorites as entries in the default shared
 * preferences, told apart by key prefix. A shopping list is a string set under "sl_" plus its
 * name, the interests string sits under the single key "int_", and a favorite is stored under
 * "fav_" plus the type name, an underscore and the entity id. Methods that list entries scan all
 * preferences and select keys by prefix. Writes use commit, which blocks until the change is
 * stored.
 */
package com.ixnedor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PrefUtils {

    /**
     * Prefixes that keep the three kinds of data apart within one preferences file.
     */
    private static final String SHOPPING_LIST_PREFIX = "sl_";
    private static final String INTERESTS = "int_";
    private static final String FAVORITE = "fav_";

    public static boolean shoppingListExists(Context ctx, String shoppingListName) {
        boolean result = false;
        // An empty or null name always reports false without touching preferences.
        if (!TextUtils.isEmpty(shoppingListName)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = pref.contains(SHOPPING_LIST_PREFIX + shoppingListName);
        }
        return result;
    }

    public static void saveShoppingList(Context ctx, String shoppingListName, Set<String> directoryItemIds) {
        if (!TextUtils.isEmpty(shoppingListName)) {
            // A null set is stored as an empty set, so the list still exists afterwards.
            if (directoryItemIds == null) {
                directoryItemIds = new HashSet<String>();
            }
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = pref.edit();
            String key = SHOPPING_LIST_PREFIX + shoppingListName;
            editor.putStringSet(key, directoryItemIds);
            editor.commit();
        }
    }

    public static void saveInterests(Context ctx, String json) {
        // Empty JSON is ignored, so these calls cannot clear stored interests.
        if (!TextUtils.isEmpty(json)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(INTERESTS, json);
            editor.commit();
        }
    }

    public static String loadInsterests(Context ctx) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Returns an empty string when no interests were ever saved.
        return pref.getString(INTERESTS, "");
    }

    public static TreeMap<String, Set<String>> getShoppingLists(Context ctx) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // TreeMap keeps the returned lists sorted by name.
        TreeMap<String, Set<String>> result = new TreeMap<String, Set<String>>();
        Map<String, ?> prefMap = pref.getAll();
        if (prefMap != null) {
            for (Map.Entry<String, ?> entry : prefMap.entrySet()) {
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key)) {
                    // Only keys that start with the prefix count, and the name is whatever follows
                    // it. For example, "sl_Weekend" gives "Weekend".
                    int pos = key.startsWith(SHOPPING_LIST_PREFIX) ? 0 : -1;
                    if (pos != -1) {
                        Object obj = entry.getValue();
                        // Entries with null values are skipped.
                        if (obj != null) {
                            String name = key.substring(pos + SHOPPING_LIST_PREFIX.length());
                            @SuppressWarnings("unchecked")
                            Set<String> directoryItemIds = (Set<String>) obj;
                            result.put(name, directoryItemIds);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Might return null if no such list
     */
    public static Set<String> getShoppingList(Context ctx, String listName) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String key = SHOPPING_LIST_PREFIX + listName;
        // Returns the stored set itself, or null when the list does not exist.
        return pref.getStringSet(key, null);
    }

    public static void removeShoppingList(Context ctx, String listName) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        String key = SHOPPING_LIST_PREFIX + listName;
        editor.remove(key);
        editor.commit();
    }

    public static void removeShoppingListItem(Context ctx, String listName, String directoryItemId) {
        // A list that does not exist is left absent; the item is not added anywhere.
        Set<String> directoryItemIds = getShoppingList(ctx, listName);
        if (directoryItemIds != null) {
            // the set returned by getStringSet must not be modified in place
            directoryItemIds = new HashSet<String>(directoryItemIds);
            // Saves only when the id was actually present, avoiding a needless write.
            if (directoryItemIds.remove(directoryItemId)) {
                saveShoppingList(ctx, listName, directoryItemIds);
            }
        }
    }

    public static void addShoppingListItem(Context ctx, String listName, String directoryItemId) {
        // Adding to a missing list does nothing, so the list has to be created first with
        // saveShoppingList.
        Set<String> directoryItemIds = getShoppingList(ctx, listName);
        if (directoryItemIds != null) {
            // the set returned by getStringSet must not be modified in place
            directoryItemIds = new HashSet<String>(directoryItemIds);
            // A duplicate id leaves the set unchanged and skips the write.
            if (directoryItemIds.add(directoryItemId)) {
                saveShoppingList(ctx, listName, directoryItemIds);
            }
        }
    }

    // Favorites

    public static enum FavoriteType {
        /**
         * The constant's name becomes part of every favorite key.
         */
        STORE, EVENT, SALE;
    }

    public static void saveFavorite(Context ctx, String entityId, FavoriteType type) {
        if (!TextUtils.isEmpty(entityId)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = pref.edit();
            // For STORE and id "42" the key is "fav_STORE_42", and the stored value is "42".
            String key = FAVORITE + type.name() + "_" + entityId;
            editor.putString(key, entityId);
            editor.commit();
        }
    }

    public static void deleteFavorite(Context ctx, String entityId, FavoriteType type) {
        if (!TextUtils.isEmpty(entityId)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            String key = FAVORITE + type.name() + "_" + entityId;
            // Opens an editor only when the key exists, so deleting an absent favorite writes
            // nothing.
            if (pref.contains(key)) {
                SharedPreferences.Editor editor = pref.edit();
                editor.remove(key);
                editor.commit();
            }
        }
    }

    public static boolean hasFavorite(Context ctx, String entityId, FavoriteType type) {
        boolean result = false;
        if (!TextUtils.isEmpty(entityId)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            String key = FAVORITE + type.name() + "_" + entityId;
            result = pref.contains(key);
        }
        return result;
    }

    public static String[] getFavorites(Context ctx, FavoriteType type) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Stays null when there are no matches, so callers get null rather than an empty array.
        String[] result = null;
        Map<String, ?> prefMap = pref.getAll();
        if (prefMap != null) {
            List<String> favorites = new ArrayList<String>();
            for (Map.Entry<String, ?> entry : prefMap.entrySet()) {
                // The trailing underscore keeps types apart: "fav_STORE_" can never match a
                // "fav_SALE_" key.
                String prefix = FAVORITE + type.name() + "_";
                String key = entry.getKey();
                if (key.startsWith(prefix)) {
                    // Favorite values are written as strings by saveFavorite, which this cast
                    // relies on.
                    String value = (String) entry.getValue();
                    favorites.add(value);
                }
            }
            if (!favorites.isEmpty()) {
                result = favorites.toArray(new String[favorites.size()]);
            }
        }
        return result;
    }

}
