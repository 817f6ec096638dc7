/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends Event {

    private final HumanEntity player;
    private final InventoryView view;

    public InventoryCloseEvent(HumanEntity player, InventoryView view) {
        this.player = player;
        this.view = view;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }
}
