/*
 * Runs a two-player item trade in one shared 54-slot chest view that both players open, so each
 * sees the other's offer live. Player 1 offers items in the upper block of slots and player 2 in
 * the lower block, and each has a confirm and a cancel button on the bottom row. Clicks and item
 * changes are routed in from outside through handleClick and updateTradeItems. When both players
 * are ready, completeTrade swaps the snapshotted items. A TradeLock shared for the pair gates
 * every step so that completion, cancellation and item returns each happen once before the session
 * and lock are removed.
 */
package com.yourname.barterbox.gui;

import com.yourname.barterbox.BarterBox;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds the readiness flags and item snapshots for one pair, and owns the inventory that both
 * players have open.
 */
public class TradeSession {
    
    private final BarterBox plugin;
    private final Player player1;
    private final Player player2;
    private final Inventory inventory;
    
    /**
     * Readiness flags are cleared by updateTradeItems whenever offered items change, so a
     * confirmation only covers the items present at the time of the click.
     */
    private boolean player1Ready = false;
    private boolean player2Ready = false;
    
    /**
     * Snapshots of each offer area, keyed by chest slot and holding clones, refreshed by
     * snapshotTradeItems. Air and empty slots are never stored.
     */
    private final Map<Integer, ItemStack> player1Items = new HashMap<>();
    private final Map<Integer, ItemStack> player2Items = new HashMap<>();
    
    /**
     * Columns 1 to 7 of chest rows two and three (slots 10–16 and 19–25), giving 14 slots for
     * player 1's offer.
     */
    private static final int[] PLAYER1_SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25};
    /**
     * Columns 1 to 7 of rows four and five (slots 28–34 and 37–43), the same 14-slot layout for
     * player 2.
     */
    private static final int[] PLAYER2_SLOTS = {28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
    
    /**
     * Bottom row (slots 45–53): player 1's buttons sit on the left, player 2's on the right, and
     * the instruction book is in the centre at 49.
     */
    private static final int PLAYER1_CONFIRM = 45;
    private static final int PLAYER1_CANCEL = 46;
    private static final int PLAYER2_CONFIRM = 53;
    private static final int PLAYER2_CANCEL = 52;
    private static final int INFO_SLOT = 49;
    
    /**
     * Obtained from the lock manager for this exact pair. Every public action checks it, and
     * closeTrade removes it once the session ends.
     */
    private final TradeLockManager.TradeLock tradeLock;
    
    public TradeSession(BarterBox plugin, Player player1, Player player2) {
        this.plugin = plugin;
        this.player1 = player1;
        this.player2 = player2;
        // One inventory object with no holder is opened by both players in open(), which is why
        // edits by either player show up for both.
        this.inventory = Bukkit.createInventory(null, 54, ChatColor.GOLD + "Trade: " + 
            player1.getName() + " ⇄ " + player2.getName());
        
        this.tradeLock = plugin.getTradeLockManager().getLock(player1, player2);
        
        setupGUI();
    }
    
    /**
     * Fills every slot with a blank-named glass pane, then clears only the 28 offer slots so they
     * are the only empty places. Heads go at slots 1 and 7, the book at 49, and status and buttons
     * are added last.
     */
    private void setupGUI() {
        inventory.clear();
        
        ItemStack background = createItem(Material.GRAY_STAINED_GLASS_PANE, " ", null);
        for (int i = 0; i < 54; i++) {
            inventory.setItem(i, background);
        }
        
        for (int slot : PLAYER1_SLOTS) {
            inventory.clear(slot);
        }
        
        for (int slot : PLAYER2_SLOTS) {
            inventory.clear(slot);
        }
        
        inventory.setItem(1, createPlayerHead(player1, ChatColor.GREEN + "Your Items"));
        inventory.setItem(7, createPlayerHead(player2, ChatColor.RED + "Their Items"));
        
        inventory.setItem(INFO_SLOT, createItem(Material.BOOK, ChatColor.YELLOW + "Trade Instructions", 
            Arrays.asList(
                ChatColor.GRAY + "1. Put items in your area",
                ChatColor.GRAY + "2. Check what they're offering",
                ChatColor.GRAY + "3. Click ✓ to confirm",
                ChatColor.GRAY + "4. Both must confirm to trade",
                ChatColor.GRAY + "5. Click ✗ to cancel"
            )));
        
        updateConfirmButtons();
    }
    
    /**
     * Rebuilds all four buttons and the gold-ingot status item at slot 4 from the two flags. It
     * must be called after any flag change for the view to match. For example, with player1Ready
     * true and player2Ready false, slot 45 shows lime wool and the status reads "Waiting for"
     * followed by player 2's name.
     */
    private void updateConfirmButtons() {
        inventory.setItem(PLAYER1_CONFIRM, createItem(
            player1Ready ? Material.LIME_WOOL : Material.WHITE_WOOL,
            player1Ready ? ChatColor.GREEN + "✓ Ready!" : ChatColor.YELLOW + "Click to Confirm", 
            Arrays.asList(ChatColor.GRAY + "Click when you're ready to trade")
        ));
        
        inventory.setItem(PLAYER1_CANCEL, createItem(Material.RED_WOOL, 
            ChatColor.RED + "✗ Cancel Trade",
            Arrays.asList(ChatColor.GRAY + "Click to cancel the trade")
        ));
        
        inventory.setItem(PLAYER2_CONFIRM, createItem(
            player2Ready ? Material.LIME_WOOL : Material.WHITE_WOOL,
            player2Ready ? ChatColor.GREEN + "✓ Ready!" : ChatColor.YELLOW + "Click to Confirm", 
            Arrays.asList(ChatColor.GRAY + "Click when you're ready to trade")
        ));
        
        inventory.setItem(PLAYER2_CANCEL, createItem(Material.RED_WOOL, 
            ChatColor.RED + "✗ Cancel Trade",
            Arrays.asList(ChatColor.GRAY + "Click to cancel the trade")
        ));
        
        String status;
        if (player1Ready && player2Ready) {
            status = ChatColor.GREEN + "Both players ready! Trading...";
        } else if (player1Ready) {
            status = ChatColor.YELLOW + "Waiting for " + player2.getName();
        } else if (player2Ready) {
            status = ChatColor.YELLOW + "Waiting for " + player1.getName();
        } else {
            status = ChatColor.GRAY + "Both players need to confirm";
        }
        
        inventory.setItem(4, createItem(Material.GOLD_INGOT, 
            ChatColor.GOLD + "Trade Status",
            Arrays.asList(status)
        ));
    }
    
    /**
     * Name and lore are applied only when the material provides meta. A null lore leaves the item
     * with no lore lines.
     */
    private ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore != null) {
                meta.setLore(lore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }
    
    /**
     * Only the display name and lore are set here, so the head's skin is the default one rather
     * than the player's.
     */
    private ItemStack createPlayerHead(Player player, String title) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.AQUA + player.getName());
            meta.setLore(Arrays.asList(title));
            head.setItemMeta(meta);
        }
        return head;
    }
    
    public void open() {
        player1.openInventory(inventory);
        player2.openInventory(inventory);
        
        player1.sendMessage(ChatColor.GREEN + "Trade opened with " + player2.getName());
        player1.sendMessage(ChatColor.GRAY + "Put items in the left area and click ✓ when ready!");
        player2.sendMessage(ChatColor.GREEN + "Trade opened with " + player1.getName());
        player2.sendMessage(ChatColor.GRAY + "Put items in the right area and click ✓ when ready!");
    }
    
    /**
     * Ignored while the lock forbids item changes. A button only reacts to its owner, so player 2
     * clicking slot 45 does nothing. A cancel click returns right away so the ready check below
     * cannot schedule a completion.
     */
    public void handleClick(int slot, Player player) {
        if (!tradeLock.canModifyItems()) {
            return;
        }
        
        if (slot == PLAYER1_CONFIRM && player.equals(player1)) {
            togglePlayerReady(player1);
        } else if (slot == PLAYER2_CONFIRM && player.equals(player2)) {
            togglePlayerReady(player2);
        } else if ((slot == PLAYER1_CANCEL && player.equals(player1)) || 
                   (slot == PLAYER2_CANCEL && player.equals(player2))) {
            cancelTrade();
            return;
        }
        
        // Completion runs 2 ticks later rather than inside the click. The flags and the lock are
        // checked again at that point, so an unconfirm or a cancel in the meantime stops the swap.
        if (player1Ready && player2Ready) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player1Ready && player2Ready && tradeLock.canModifyItems()) {
                    completeTrade();
                }
            }, 2L);
        }
    }
    
    /**
     * Meant to be called after the offer slots change. If either player had confirmed, both flags
     * are reset and both players are told, so a player cannot swap items after the other
     * confirmed. The snapshot maps are then refreshed.
     */
    public void updateTradeItems() {
        if (!tradeLock.canModifyItems()) {
            return;
        }
        
        if (player1Ready || player2Ready) {
            player1Ready = false;
            player2Ready = false;
            updateConfirmButtons();
            player1.sendMessage(ChatColor.YELLOW + "Trade items changed! Please confirm again.");
            player2.sendMessage(ChatColor.YELLOW + "Trade items changed! Please confirm again.");
        }
        
        snapshotTradeItems();
    }
    
    /**
     * Reads the live inventory rather than trusting earlier snapshots. Each map is cleared first
     * so slots emptied since the last read drop out.
     */
    private void snapshotTradeItems() {
        player1Items.clear();
        for (int slot : PLAYER1_SLOTS) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && !item.getType().isAir()) {
                player1Items.put(slot, item.clone());
            }
        }
        
        player2Items.clear();
        for (int slot : PLAYER2_SLOTS) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && !item.getType().isAir()) {
                player2Items.put(slot, item.clone());
            }
        }
    }
    
    /**
     * Flips only the caller's flag. The notice to the partner reads the flag again after the flip,
     * so it reports the new state.
     */
    private void togglePlayerReady(Player player) {
        if (player.equals(player1)) {
            player1Ready = !player1Ready;
            player.sendMessage(player1Ready ? ChatColor.GREEN + "You confirmed the trade!" : ChatColor.YELLOW + "You unconfirmed the trade");
        } else {
            player2Ready = !player2Ready;
            player.sendMessage(player2Ready ? ChatColor.GREEN + "You confirmed the trade!" : ChatColor.YELLOW + "You unconfirmed the trade");
        }
        
        Player otherPlayer = getOtherPlayer(player);
        if (otherPlayer != null) {
            boolean isReady = player.equals(player1) ? player1Ready : player2Ready;
            otherPlayer.sendMessage(ChatColor.YELLOW + player.getName() + 
                (isReady ? " confirmed the trade!" : " unconfirmed the trade"));
        }
        
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
        updateConfirmButtons();
    }
    
    /**
     * If the processing lock is already held (a completion or cancel is in progress), the call
     * returns without doing anything. The finally block releases the lock on every path, including
     * the early returns.
     */
    public void completeTrade() {
        if (!tradeLock.acquireProcessingLock()) {
            return;
        }
        
        try {
            // Snapshots again at completion time so the swap uses exactly what is in the chest
            // now, not what was present at the last update.
            snapshotTradeItems();
            
            boolean player1HasItems = hasItems(player1Items);
            boolean player2HasItems = hasItems(player2Items);
            
            if (!player1HasItems && !player2HasItems) {
                player1.sendMessage(ChatColor.RED + "Trade cancelled: No items to trade!");
                player2.sendMessage(ChatColor.RED + "Trade cancelled: No items to trade!");
                returnItemsToOwners();
                closeTrade();
                return;
            }
            
            // Each player must have room for what the other offered; failing either check returns
            // both offers to their owners instead of swapping.
            if (!hasInventorySpace(player1, player2Items.values()) || 
                !hasInventorySpace(player2, player1Items.values())) {
                player1.sendMessage(ChatColor.RED + "Trade failed: Not enough inventory space!");
                player2.sendMessage(ChatColor.RED + "Trade failed: Not enough inventory space!");
                returnItemsToOwners();
                closeTrade();
                return;
            }
            
            // Copies are taken before the offer slots are cleared, so the items to hand over stay
            // available after the chest is emptied.
            Map<Integer, ItemStack> player1ItemsCopy = new HashMap<>(player1Items);
            Map<Integer, ItemStack> player2ItemsCopy = new HashMap<>(player2Items);
            
            // Emptying the offer slots before giving anything out means a later
            // returnItemsToOwners or close handler finds nothing left to hand back a second time.
            for (int slot : PLAYER1_SLOTS) {
                inventory.clear(slot);
            }
            for (int slot : PLAYER2_SLOTS) {
                inventory.clear(slot);
            }
            
            boolean success = giveItems(player1, player2ItemsCopy.values()) && 
                             giveItems(player2, player1ItemsCopy.values());
            
            if (success) {
                plugin.getTradeHistoryManager().recordTrade(player1, player2, 
                    player1ItemsCopy.values().toArray(new ItemStack[0]), 
                    player2ItemsCopy.values().toArray(new ItemStack[0]));
                
                player1.playSound(player1.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
                player2.playSound(player2.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
                
                player1.sendMessage(ChatColor.GREEN + "Trade completed successfully!");
                player2.sendMessage(ChatColor.GREEN + "Trade completed successfully!");
            } else {
                player1.sendMessage(ChatColor.RED + "Trade failed: Unexpected error!");
                player2.sendMessage(ChatColor.RED + "Trade failed: Unexpected error!");
            }
            
            // Marks the lock so that any later returnItemsToOwners (for example from a cancel)
            // returns at once instead of handing items out twice.
            tradeLock.markItemsReturned();
            closeTrade();
            
        } finally {
            tradeLock.releaseProcessingLock();
        }
    }
    
    /**
     * Shares the processing lock with completeTrade, so a cancel that arrives during completion is
     * ignored. Items are returned before the window closes.
     */
    public void cancelTrade() {
        if (!tradeLock.acquireProcessingLock()) {
            return;
        }
        
        try {
            returnItemsToOwners();
            
            player1.sendMessage(ChatColor.RED + "Trade cancelled!");
            player2.sendMessage(ChatColor.RED + "Trade cancelled!");
            
            player1.playSound(player1.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            player2.playSound(player2.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            
            closeTrade();
        } finally {
            tradeLock.releaseProcessingLock();
        }
    }
    
    /**
     * Closing is deferred to the next tick via the scheduler. Session and lock removal wait a
     * further 5 ticks, so anything reacting to the close can still find both.
     */
    private void closeTrade() {
        Bukkit.getScheduler().runTask(plugin, () -> {
            player1.closeInventory();
            player2.closeInventory();
            
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                plugin.getTradeManager().removeSession(player1, player2);
                plugin.getTradeLockManager().removeLock(player1, player2);
            }, 5L);
        });
    }
    
    private void returnItemsToOwners() {
        // Runs only once per lock. Each slot is cloned and cleared before any item is handed out, so
        // the chest is empty by the time players receive their items. Items in player 1's area go back
        // to player 1, and the same for player 2.
        if (tradeLock.areItemsReturned()) return;
    
        Map<Integer, ItemStack> currentPlayer1Items = new HashMap<>();
        Map<Integer, ItemStack> currentPlayer2Items = new HashMap<>();
    
        for (int slot : PLAYER1_SLOTS) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && !item.getType().isAir()) {
                currentPlayer1Items.put(slot, item.clone());
                inventory.clear(slot);
            }
        }
    
        for (int slot : PLAYER2_SLOTS) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && !item.getType().isAir()) {
                currentPlayer2Items.put(slot, item.clone());
                inventory.clear(slot);
            }
        }
    
        for (ItemStack item : currentPlayer1Items.values()) {
            if (item != null && !item.getType().isAir()) {
                giveItemToPlayer(player1, item);
            }
        }
    
        for (ItemStack item : currentPlayer2Items.values()) {
            if (item != null && !item.getType().isAir()) {
                giveItemToPlayer(player2, item);
            }
        }
    
        tradeLock.markItemsReturned();
    }
    
    /**
     * Returns true as soon as one stored stack is non-null and not air. An empty map yields false.
     */
    private boolean hasItems(Map<Integer, ItemStack> items) {
        for (ItemStack item : items.values()) {
            if (item != null && !item.getType().isAir()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Counts one needed slot per offered stack and one free slot per empty storage slot, with no
     * merging into partial stacks. For example, three stacks of 10 dirt need three empty slots,
     * even if the receiver already holds a partial dirt stack.
     */
    private boolean hasInventorySpace(Player player, Collection<ItemStack> items) {
        int requiredSlots = 0;
        for (ItemStack item : items) {
            if (item != null && !item.getType().isAir()) {
                requiredSlots++;
            }
        }
        
        int emptySlots = 0;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item == null || item.getType().isAir()) {
                emptySlots++;
            }
        }
        
        return emptySlots >= requiredSlots;
    }
    
    /**
     * Hands over each non-air stack one at a time through giveItemToPlayer, which drops any stack
     * that finds no empty slot at the player's feet.
     */
    private boolean giveItems(Player player, Collection<ItemStack> items) {
        for (ItemStack item : items) {
            if (item != null && !item.getType().isAir()) {
                giveItemToPlayer(player, item);
            }
        }
        return true;
    }
    
    /**
     * Checks only for an empty slot. With no empty slot the stack is dropped at the player's
     * location, even if it could have merged into an existing stack.
     */
    private void giveItemToPlayer(Player player, ItemStack item) {
        if (player.getInventory().firstEmpty() == -1) {
            player.getWorld().dropItem(player.getLocation(), item);
            player.sendMessage(ChatColor.YELLOW + "Your inventory was full! Item dropped on the ground.");
        } else {
            player.getInventory().addItem(item);
        }
    }
    
    /**
     * Reports whether the shared lock is processing, which also covers a completion or cancel
     * started through this session.
     */
    public boolean isProcessing() {
        return tradeLock.isProcessing();
    }
    
    /**
     * Whether the chest slot lies in the offer area of the given player.
     */
    public boolean isOfferSlot(Player player, int slot) {
        int[] slots = player.equals(player1) ? PLAYER1_SLOTS : PLAYER2_SLOTS;
        return Arrays.stream(slots).anyMatch(offerSlot -> offerSlot == slot);
    }
    
    public boolean isParticipant(Player player) {
        return player.equals(player1) || player.equals(player2);
    }
    
    /**
     * Returns null for a player who is in neither role; callers such as togglePlayerReady check
     * for this.
     */
    public Player getOtherPlayer(Player player) {
        if (player.equals(player1)) return player2;
        if (player.equals(player2)) return player1;
        return null;
    }
    
    public Player getPlayer1() { return player1; }
    public Player getPlayer2() { return player2; }
    public Inventory getInventory() { return inventory; }
}
