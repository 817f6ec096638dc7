/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item {

    ItemStack getItemStack();
}
