/* Stand-in for the Bukkit server API: part of the console server that plays the host, not the real server. */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInWorld implements World {

    private final String name;
    /** Stacks lying in the world, with where they were dropped. */
    final Map<ItemStack, Location> dropped = new LinkedHashMap<>();

    StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        ItemStack stack = item.clone();
        dropped.put(stack, location);
        return () -> stack;
    }
}
