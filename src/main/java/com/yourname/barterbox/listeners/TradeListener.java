/*
 * Routes inventory events to the trade session of the player involved. Clicks in a session's
 * window are sorted by slot: shift-clicks are blocked, and clicks on the player's own offer slots
 * go through and refresh the offer one tick later. Any other slot in the top window is cancelled
 * and passed to the session as a button press, while clicks in the player's own inventory below
 * are left alone. Closing that window cancels the trade, and quitting hands the player to the
 * manager's cleanup.
 */
package com.yourname.barterbox.listeners;

import com.yourname.barterbox.gui.TradeManager;
import com.yourname.barterbox.gui.TradeSession;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class TradeListener implements Listener {
    
    private final TradeManager tradeManager;
    
    public TradeListener(TradeManager tradeManager) {
        this.tradeManager = tradeManager;
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getWhoClicked();
        TradeSession session = tradeManager.getSession(player);
        // Compared by identity, so other windows opened by a player who is in a trade are not
        // touched.
        if (session == null || event.getInventory() != session.getInventory()) {
            return;
        }
        
        // Raw slots below the window size belong to the shared trade window; from the size up they
        // are the clicker's own inventory.
        int slot = event.getRawSlot();
        if (event.isShiftClick()) {
            // A shift-click would move the stack into the first empty slot of the window, in player 1's area
            event.setCancelled(true);
        } else if (session.isOfferSlot(player, slot)) {
            // Runs once the click has been applied, so the new items are seen and confirmations reset
            Bukkit.getScheduler().runTask(tradeManager.getPlugin(), session::updateTradeItems);
        } else if (slot < session.getInventory().getSize()) {
            event.setCancelled(true);
            session.handleClick(slot, player);
        }
    }
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) {
            return;
        }
        
        TradeSession session = tradeManager.getSession((Player) event.getPlayer());
        if (session != null && event.getInventory() == session.getInventory()) {
            session.cancelTrade();
        }
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        tradeManager.cleanupPlayer(event.getPlayer());
    }
}
