/*
 * Broadcasts the configured messages in turn on a repeating timer. Settings are read once in the
 * constructor, so a changed config only takes effect through a new instance. The stop method
 * cancels the timer that the start method created.
 */
package com.yourname.barterbox.utils;

import com.yourname.barterbox.BarterBox;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.scheduler.BukkitTask;

public class AdvertisementManager {
    
    private final BarterBox plugin;
    private final boolean enabled;
    private final int interval; // seconds
    private final List<String> messages;
    private BukkitTask advertisementTask;
    private int nextMessage = 0;
    
    public AdvertisementManager(BarterBox plugin) {
        this.plugin = plugin;
        this.enabled = plugin.getConfig().getBoolean("advertisement.enabled", true);
        this.interval = plugin.getConfig().getInt("advertisement.interval", 300);
        this.messages = plugin.getConfig().getStringList("advertisement.messages");
    }
    
    public void startAdvertisementTask() {
        // When disabled or with no messages, no task is created, which also keeps the modulo below
        // from dividing by zero.
        if (!enabled || messages.isEmpty()) {
            return;
        }
        
        // The default of 300 seconds gives 6000 ticks. The long multiply avoids int overflow, and
        // the first message comes after one full interval.
        long ticks = interval * 20L; // 20 ticks = 1 second
        advertisementTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            Bukkit.broadcastMessage(ChatColor.GOLD + messages.get(nextMessage));
            nextMessage = (nextMessage + 1) % messages.size();
        }, ticks, ticks);
    }
    
    public void stopAdvertisementTask() {
        if (advertisementTask != null) {
            advertisementTask.cancel();
            advertisementTask = null;
        }
    }
}
