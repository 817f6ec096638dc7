/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {

    String getName();

    Item dropItem(Location location, ItemStack item);
}
