/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta {

    void setDisplayName(String name);

    String getDisplayName();

    void setLore(List<String> lore);

    List<String> getLore();
}
