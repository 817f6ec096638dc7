/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {

    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    void clear();

    void clear(int index);

    int firstEmpty();

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getStorageContents();
}
