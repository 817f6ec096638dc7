/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event implements Cancellable {

    private final HumanEntity whoClicked;
    private final InventoryView view;
    private final int rawSlot;
    private final boolean shiftClick;
    private boolean cancelled;

    /**
     * The shift flag is passed in directly, whereas Bukkit derives isShiftClick from the event's
     * click type.
     */
    public InventoryClickEvent(HumanEntity whoClicked, InventoryView view, int rawSlot, boolean shiftClick) {
        this.whoClicked = whoClicked;
        this.view = view;
        this.rawSlot = rawSlot;
        this.shiftClick = shiftClick;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
