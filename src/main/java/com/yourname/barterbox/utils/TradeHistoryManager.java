/*
 * Keeps a trade log for each player in history.yml, as a list of text lines under history.<player
 * UUID>. Each recorded trade adds one line to each side's list. The lines pile up in memory and
 * reach the file only when saveHistory runs. getRecentTrades reads back the tail of a player's
 * list.
 */
package com.yourname.barterbox.utils;

import com.yourname.barterbox.BarterBox;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TradeHistoryManager {
    
    private static final int HISTORY_SHOWN = 10; // most recent trades shown by /barter history
    
    private final BarterBox plugin;
    private final File historyFile;
    private final FileConfiguration history;
    
    public TradeHistoryManager(BarterBox plugin) {
        this.plugin = plugin;
        this.historyFile = new File(plugin.getDataFolder(), "history.yml");
        // A missing file gives an empty history.
        this.history = YamlConfiguration.loadConfiguration(historyFile);
    }
    
    /**
     * Keeps the trade for both players, each from their own side: when, with whom, what was given and got
     */
    public void recordTrade(Player player1, Player player2, ItemStack[] player1Items, ItemStack[] player2Items) {
        // Both lines share one timestamp, to the minute, in the server's default time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        addEntry(time, player1, player2, player1Items, player2Items);
        addEntry(time, player2, player1, player2Items, player1Items);
    }
    
    private void addEntry(String time, Player player, Player partner, ItemStack[] gave, ItemStack[] got) {
        List<String> entries = history.getStringList("history." + player.getUniqueId());
        entries.add(time + " with " + partner.getName() + " - gave: " + describe(gave) + " - got: " + describe(got));
        // The list is written back with set, so the added line is kept whether or not
        // getStringList returns a copy. Players are keyed by UUID, while partners are stored by
        // their name at trade time.
        history.set("history." + player.getUniqueId(), entries);
    }
    
    private String describe(ItemStack[] items) {
        // An empty offer reads "nothing"; otherwise each stack is written as amount x type, for
        // example 5x DIAMOND, 2x DIRT.
        if (items.length == 0) {
            return "nothing";
        }
        return Arrays.stream(items)
            .map(item -> item.getAmount() + "x " + item.getType())
            .collect(Collectors.joining(", "));
    }
    
    /**
     * The player's most recent trades, oldest of them first
     */
    public List<String> getRecentTrades(Player player) {
        List<String> entries = history.getStringList("history." + player.getUniqueId());
        // With 14 lines this is subList(4, 14), the last ten; with fewer than ten it is the whole
        // list.
        return entries.subList(Math.max(0, entries.size() - HISTORY_SHOWN), entries.size());
    }
    
    public void saveHistory() {
        try {
            history.save(historyFile);
        } catch (IOException e) {
            // A failed save is logged, not thrown, and the lines stay in memory for a later save.
            plugin.getLogger().warning("Failed to save trade history: " + e.getMessage());
        }
    }
}
