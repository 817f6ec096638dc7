/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);

    void disablePlugin(Plugin plugin);
}
