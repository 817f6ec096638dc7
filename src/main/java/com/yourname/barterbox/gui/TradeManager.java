/*
 * Handles the request, accept and deny flow for two-player trades and tracks which players are
 * mid-trade. A request passes online, self, world, distance, cooldown and busy checks, is stored
 * under the target's UUID pointing to the sender, and is expired by a delayed task. Accepting
 * removes that entry, rechecks world and distance, and registers one TradeSession under both
 * players' UUIDs before opening it. Request maps are guarded by requestLock and the session map by
 * sessionLock. Sessions leave the map through removeSession, cleanupAllTrades or cancelTrade.
 */
package com.yourname.barterbox.gui;

import com.yourname.barterbox.BarterBox;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class TradeManager {
    
    private final BarterBox plugin;
    /**
     * Keyed by target UUID with the requesting sender as value, so a target holds at most one
     * incoming request while a sender may have outgoing requests under several targets.
     */
    private final Map<UUID, UUID> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Each session is stored twice, once per participant, which is why the count halves the map
     * size and cleanup deduplicates.
     */
    private final Map<UUID, TradeSession> activeSessions = new ConcurrentHashMap<>();
    /**
     * Milliseconds timestamp of each sender's last recorded request, read by the cooldown check.
     */
    private final Map<UUID, Long> lastRequestTime = new ConcurrentHashMap<>();
    
    // Thread-safe locks for critical operations
    private final Object sessionLock = new Object();
    private final Object requestLock = new Object();
    
    private static final long REQUEST_COOLDOWN = 5000; // 5 seconds cooldown
    private static final double MAX_TRADE_DISTANCE = 10.0; // 10 blocks maximum distance
    
    public TradeManager(BarterBox plugin) {
        this.plugin = plugin;
    }
    
    public BarterBox getPlugin() {
        return plugin;
    }
    
    public void requestTrade(Player sender, Player target) {
        // Input validation
        if (sender == null || target == null) {
            if (sender != null) {
                sender.sendMessage(ChatColor.RED + "Invalid trade request!");
            }
            return;
        }
        
        // Player state validation
        if (!sender.isOnline() || !target.isOnline()) {
            sender.sendMessage(ChatColor.RED + "Both players must be online to trade!");
            return;
        }
        
        if (sender.equals(target)) {
            sender.sendMessage(ChatColor.RED + "You cannot trade with yourself!");
            return;
        }
        
        // Check world compatibility
        if (sender.getWorld() == null || target.getWorld() == null) {
            sender.sendMessage(ChatColor.RED + "Unable to determine player worlds!");
            return;
        }
        
        if (!sender.getWorld().equals(target.getWorld())) {
            sender.sendMessage(ChatColor.RED + "You must be in the same world to trade!");
            return;
        }
        
        // Distance check with exception handling
        double distance;
        try {
            // Worlds are compared first because Bukkit's Location.distance throws for locations in
            // different worlds; the catch covers any other failure.
            distance = sender.getLocation().distance(target.getLocation());
        } catch (Exception e) {
            sender.sendMessage(ChatColor.RED + "Unable to calculate distance!");
            plugin.getLogger().warning("Error calculating distance for trade request: " + e.getMessage());
            return;
        }
        
        if (distance > MAX_TRADE_DISTANCE) {
            sender.sendMessage(ChatColor.RED + "You are too far away! Get within " + (int)MAX_TRADE_DISTANCE + " blocks.");
            return;
        }
        
        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();
        
        // The cooldown and busy checks and the two puts run under one lock, so two concurrent
        // requests cannot both pass the check for the same target.
        synchronized (requestLock) {
            // Cooldown check
            long currentTime = System.currentTimeMillis();
            if (lastRequestTime.containsKey(senderUUID)) {
                long timeSinceLastRequest = currentTime - lastRequestTime.get(senderUUID);
                if (timeSinceLastRequest < REQUEST_COOLDOWN) {
                    // Rounds the remaining wait up to whole seconds. For example, 1200 ms after
                    // the last request 3800 ms remain, and (3800 + 999) / 1000 gives 4.
                    long remainingCooldown = (REQUEST_COOLDOWN - timeSinceLastRequest + 999) / 1000;
                    sender.sendMessage(ChatColor.RED + "Please wait " + remainingCooldown + " seconds before sending another trade request.");
                    return;
                }
            }
            
            // Check for existing sessions and requests
            if (activeSessions.containsKey(senderUUID)) {
                sender.sendMessage(ChatColor.RED + "You are already in a trade!");
                return;
            }
            
            if (activeSessions.containsKey(targetUUID)) {
                sender.sendMessage(ChatColor.RED + target.getName() + " is already in a trade!");
                return;
            }
            
            // A repeat request to the same target gets its own message; any other entry already
            // held by the target blocks a new sender.
            if (pendingRequests.containsKey(targetUUID) && pendingRequests.get(targetUUID).equals(senderUUID)) {
                sender.sendMessage(ChatColor.RED + "You already have a pending trade request with " + target.getName() + "!");
                return;
            }
            
            if (pendingRequests.containsKey(targetUUID)) {
                sender.sendMessage(ChatColor.RED + target.getName() + " already has a pending trade request!");
                return;
            }
            
            // Record request time and add to pending
            lastRequestTime.put(senderUUID, currentTime);
            pendingRequests.put(targetUUID, senderUUID);
        }
        
        // Send messages
        target.sendMessage(ChatColor.YELLOW + sender.getName() + " wants to trade with you!");
        target.sendMessage(ChatColor.GRAY + "Use " + ChatColor.GREEN + "/barter accept" + ChatColor.GRAY + " or " + ChatColor.RED + "/barter deny");
        target.sendMessage(ChatColor.GRAY + "This request will expire in 30 seconds.");
        sender.sendMessage(ChatColor.GREEN + "Trade request sent to " + target.getName());
        
        // Auto-expire request after 30 seconds
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            try {
                synchronized (requestLock) {
                    UUID storedSenderUUID = pendingRequests.get(targetUUID);
                    // Removes the entry only if it still names this sender, so a request the
                    // target later received from a different sender is not expired by this task.
                    if (senderUUID.equals(storedSenderUUID)) {
                        pendingRequests.remove(targetUUID);
                        
                        if (sender.isOnline()) {
                            sender.sendMessage(ChatColor.RED + "Your trade request to " + target.getName() + " has expired.");
                        }
                        if (target.isOnline()) {
                            target.sendMessage(ChatColor.RED + "Trade request from " + sender.getName() + " has expired.");
                        }
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Error expiring trade request: " + e.getMessage());
            }
        }, 600L); // 600 ticks = 30 seconds
    }
    
    public void acceptTrade(Player player) {
        if (player == null || !player.isOnline()) {
            return;
        }
        
        UUID playerUUID = player.getUniqueId();
        UUID senderUUID;
        
        synchronized (requestLock) {
            // The request is consumed here, before the later checks, so a failed online, world or
            // distance check means the sender must request again.
            senderUUID = pendingRequests.remove(playerUUID);
            if (senderUUID == null) {
                player.sendMessage(ChatColor.RED + "You don't have any pending trade requests!");
                return;
            }
        }
        
        // The sender is looked up again by UUID because they may have left since sending the
        // request.
        Player sender = Bukkit.getPlayer(senderUUID);
        if (sender == null || !sender.isOnline()) {
            player.sendMessage(ChatColor.RED + "The player who requested trade is no longer online!");
            return;
        }
        
        // Check world compatibility
        if (sender.getWorld() == null || player.getWorld() == null || 
            !sender.getWorld().equals(player.getWorld())) {
            player.sendMessage(ChatColor.RED + "You are no longer in the same world!");
            sender.sendMessage(ChatColor.RED + player.getName() + " is no longer in the same world!");
            return;
        }
        
        // Distance check with exception handling
        double distance;
        try {
            distance = sender.getLocation().distance(player.getLocation());
        } catch (Exception e) {
            player.sendMessage(ChatColor.RED + "Unable to calculate distance!");
            sender.sendMessage(ChatColor.RED + "Unable to calculate distance!");
            plugin.getLogger().warning("Error calculating distance for trade accept: " + e.getMessage());
            return;
        }
        
        if (distance > MAX_TRADE_DISTANCE) {
            player.sendMessage(ChatColor.RED + "You are too far away from " + sender.getName() + "!");
            sender.sendMessage(ChatColor.RED + player.getName() + " is too far away!");
            return;
        }
        
        synchronized (sessionLock) {
            // Final session check
            if (activeSessions.containsKey(senderUUID) || activeSessions.containsKey(playerUUID)) {
                player.sendMessage(ChatColor.RED + "One of you is already in a trade!");
                sender.sendMessage(ChatColor.RED + "One of you is already in a trade!");
                return;
            }
            
            try {
                // Create new trade session
                TradeSession session = new TradeSession(plugin, sender, player);
                // Both participants map to the same session, so getSession finds it from either
                // side.
                activeSessions.put(senderUUID, session);
                activeSessions.put(playerUUID, session);
                
                // Open GUI
                session.open();
            } catch (Exception e) {
                // Clean up on error
                plugin.getLogger().severe("Error creating trade session: " + e.getMessage());
                e.printStackTrace();
                
                player.sendMessage(ChatColor.RED + "Error starting trade! Please try again.");
                sender.sendMessage(ChatColor.RED + "Error starting trade! Please try again.");
                
                // Clean up if partially created
                activeSessions.remove(senderUUID);
                activeSessions.remove(playerUUID);
            }
        }
    }
    
    public void denyTrade(Player player) {
        if (player == null) {
            return;
        }
        
        UUID playerUUID = player.getUniqueId();
        UUID senderUUID;
        
        synchronized (requestLock) {
            // remove returns the stored sender or null, so one call both consumes the request and
            // tells whether one existed.
            senderUUID = pendingRequests.remove(playerUUID);
        }
        
        if (senderUUID != null) {
            Player sender = Bukkit.getPlayer(senderUUID);
            if (sender != null && sender.isOnline()) {
                sender.sendMessage(ChatColor.RED + player.getName() + " denied your trade request!");
            }
            
            if (player.isOnline()) {
                player.sendMessage(ChatColor.RED + "Trade request denied!");
            }
        } else {
            if (player.isOnline()) {
                player.sendMessage(ChatColor.RED + "You don't have any pending trade requests!");
            }
        }
    }
    
    public TradeSession getSession(Player player) {
        if (player == null) {
            return null;
        }
        return activeSessions.get(player.getUniqueId());
    }
    
    public void removeSession(Player player1, Player player2) {
        if (player1 == null || player2 == null) {
            return;
        }
        
        synchronized (sessionLock) {
            activeSessions.remove(player1.getUniqueId());
            activeSessions.remove(player2.getUniqueId());
        }
        
        plugin.getLogger().info("Trade session ended between " + player1.getName() + " and " + player2.getName());
    }
    
    /**
     * Clean up all active trades and pending requests - called during plugin disable
     */
    public void cleanupAllTrades() {
        // Counted before the map is copied and cleared; the value is used only for the log line.
        int sessionsCount = getActiveSessionCount();
        if (sessionsCount > 0) {
            plugin.getLogger().info("Cleaning up " + sessionsCount + " active trade sessions...");
        }
        
        // Create a copy to avoid concurrent modification
        Map<UUID, TradeSession> sessionsCopy;
        synchronized (sessionLock) {
            // The map is copied and cleared under sessionLock, then the sessions are cancelled
            // outside the lock, so cancelTrade runs without sessionLock held.
            sessionsCopy = new ConcurrentHashMap<>(activeSessions);
            activeSessions.clear();
        }
        
        // Cancel all sessions with proper error handling
        Set<TradeSession> processedSessions = new HashSet<>();
        for (TradeSession session : sessionsCopy.values()) {
            // Each session appears under two keys; the set makes sure cancelTrade is called once
            // per session.
            if (session != null && !processedSessions.contains(session)) {
                processedSessions.add(session);
                try {
                    session.cancelTrade();
                } catch (Exception e) {
                    plugin.getLogger().warning("Error cancelling trade session: " + e.getMessage());
                }
            }
        }
        
        synchronized (requestLock) {
            pendingRequests.clear();
            lastRequestTime.clear();
        }
    }
    
    /**
     * Check if a player has an active trade session
     */
    public boolean hasActiveSession(Player player) {
        if (player == null) {
            return false;
        }
        return activeSessions.containsKey(player.getUniqueId());
    }
    
    /**
     * Check if a player has a pending trade request
     */
    public boolean hasPendingRequest(Player player) {
        if (player == null) {
            return false;
        }
        return pendingRequests.containsKey(player.getUniqueId());
    }
    
    /**
     * Get the number of active trade sessions
     */
    public int getActiveSessionCount() {
        // Halved because every session occupies two entries; three trades give six entries and a
        // count of 3.
        return activeSessions.size() / 2;
    }
    
    /**
     * Clean up a specific player's trades
     */
    public void cleanupPlayer(Player player) {
        if (player == null) {
            return;
        }
        
        UUID playerUUID = player.getUniqueId();
        
        try {
            // Cancel any active session
            TradeSession session = getSession(player);
            // The session is found through this player's own entry, whichever side of the trade
            // they are on.
            if (session != null) {
                session.cancelTrade();
            }
            
            // Clear any pending requests
            synchronized (requestLock) {
                // Removes the request this player received and their cooldown timestamp.
                pendingRequests.remove(playerUUID);
                lastRequestTime.remove(playerUUID);
                
                // Remove any requests sent by this player
                pendingRequests.entrySet().removeIf(entry -> entry.getValue().equals(playerUUID));
            }
            
        } catch (Exception e) {
            plugin.getLogger().warning("Error cleaning up player " + player.getName() + ": " + e.getMessage());
        }
    }
}
