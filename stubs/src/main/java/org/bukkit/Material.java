/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit;

public enum Material {
    AIR, BOOK, DIAMOND, DIRT, EMERALD, GOLD_INGOT, GRAY_STAINED_GLASS_PANE, LIME_WOOL, PLAYER_HEAD, RED_WOOL, WHITE_WOOL;

    public boolean isAir() {
        return this == AIR;
    }
}
