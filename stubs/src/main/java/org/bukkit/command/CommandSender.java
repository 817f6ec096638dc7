/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);
}
