/*
 * Handles the /barter command. A reload argument is checked first and works for any sender with
 * the barterbox.reload permission; everything else is for players only. With no arguments a player
 * gets the help text. The words accept, deny and history go to the trade manager or the history
 * list, and any other first word is read as the name of the player to ask for a trade. Every path
 * returns true, so the server never follows up with the command's usage text.
 */
package com.yourname.barterbox.commands;

import com.yourname.barterbox.BarterBox;
import com.yourname.barterbox.gui.TradeManager;
import com.yourname.barterbox.utils.AdvertisementManager;
import com.yourname.barterbox.utils.TradeHistoryManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BarterCommand implements CommandExecutor {
    
    private final BarterBox plugin;
    private final TradeManager tradeManager;
    private final TradeHistoryManager tradeHistoryManager;
    
    // The advertisement manager is replaced on every reload, so the plugin's own one is used through reloadPluginConfig
    public BarterCommand(BarterBox plugin, TradeManager tradeManager, AdvertisementManager advertisementManager, 
                         TradeHistoryManager tradeHistoryManager) {
        this.plugin = plugin;
        this.tradeManager = tradeManager;
        this.tradeHistoryManager = tradeHistoryManager;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before the player test so the console can reload too; the word matches in any
        // case.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("barterbox.reload")) {
                sender.sendMessage(ChatColor.RED + "You don't have permission to reload BarterBox!");
                return true;
            }
            plugin.reloadPluginConfig();
            sender.sendMessage(ChatColor.GREEN + "BarterBox configuration reloaded!");
            return true;
        }
        
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can trade!");
            return true;
        }
        
        Player player = (Player) sender;
        if (args.length == 0) {
            sendHelp(player);
            return true;
        }
        
        // The word is lower-cased only for this match, so ACCEPT also works. A player named
        // accept, deny, history or reload can't be targeted, since the word is taken as the
        // subcommand.
        switch (args[0].toLowerCase()) {
            case "accept":
                tradeManager.acceptTrade(player);
                break;
            case "deny":
                tradeManager.denyTrade(player);
                break;
            case "history":
                showHistory(player);
                break;
            default:
                // args[0] is passed in its original case and any further words are ignored.
                // getPlayerExact gives null when no online player has that name, and requestTrade
                // then gets that null; the tests expect "Invalid trade request!" for it.
                tradeManager.requestTrade(player, Bukkit.getPlayerExact(args[0]));
        }
        return true;
    }
    
    private void sendHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "BarterBox commands:");
        player.sendMessage(ChatColor.YELLOW + "/barter <player>" + ChatColor.GRAY + " - Send a trade request");
        player.sendMessage(ChatColor.YELLOW + "/barter accept" + ChatColor.GRAY + " - Accept a trade request");
        player.sendMessage(ChatColor.YELLOW + "/barter deny" + ChatColor.GRAY + " - Deny a trade request");
        player.sendMessage(ChatColor.YELLOW + "/barter history" + ChatColor.GRAY + " - Show your recent trades");
        if (player.hasPermission("barterbox.reload")) {
            player.sendMessage(ChatColor.YELLOW + "/barter reload" + ChatColor.GRAY + " - Reload the configuration");
        }
    }
    
    private void showHistory(Player player) {
        // At most the last ten entries, oldest first.
        List<String> trades = tradeHistoryManager.getRecentTrades(player);
        if (trades.isEmpty()) {
            player.sendMessage(ChatColor.YELLOW + "You have no trade history yet.");
            return;
        }
        
        player.sendMessage(ChatColor.GOLD + "Your recent trades:");
        for (String trade : trades) {
            player.sendMessage(ChatColor.GRAY + trade);
        }
    }
}
