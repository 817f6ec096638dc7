/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO
}
