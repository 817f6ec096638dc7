/*
 * Suggests the first argument of /barter: the subcommands, reload for senders with its permission,
 * and the names of other online players. It keeps those that start with what was typed, ignoring
 * case, but returns each option in its own case.
 */
package com.yourname.barterbox.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class BarterTabCompleter implements TabCompleter {
    
    private static final List<String> SUBCOMMANDS = Arrays.asList("accept", "deny", "history");
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Second and later arguments, including an empty one after a space, get no suggestions.
        if (args.length != 1) {
            return completions;
        }
        
        // Copied because Arrays.asList is fixed-size, and add on it would throw.
        List<String> options = new ArrayList<>(SUBCOMMANDS);
        if (sender.hasPermission("barterbox.reload")) {
            options.add("reload");
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.equals(sender)) {
                options.add(player.getName());
            }
        }
        
        String typed = args[0].toLowerCase();
        for (String option : options) {
            if (option.toLowerCase().startsWith(typed)) {
                completions.add(option);
            }
        }
        return completions;
    }
}
