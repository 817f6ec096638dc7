/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
