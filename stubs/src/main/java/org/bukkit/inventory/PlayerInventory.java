/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}
