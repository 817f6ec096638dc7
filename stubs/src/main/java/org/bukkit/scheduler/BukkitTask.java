/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}
