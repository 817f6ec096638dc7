/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Player getPlayer(UUID id);

    Player getPlayerExact(String name);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    Collection<? extends Player> getOnlinePlayers();

    int broadcastMessage(String message);
}
