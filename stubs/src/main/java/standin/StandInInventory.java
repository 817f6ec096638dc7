/* Stand-in for the Bukkit server API: part of the console server that plays the host, not the real server. */
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Keeps its own copies of the stacks put in it, as a server does. */
public class StandInInventory implements Inventory {

    final String title;
    private final ItemStack[] items;

    StandInInventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null ? null : item.clone();
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public void clear(int index) {
        items[index] = null;
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Each stack takes the first empty slot; those that find none are handed back. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int slot = firstEmpty();
            if (slot < 0) {
                leftover.put(i, stacks[i]);
            } else {
                setItem(slot, stacks[i]);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getStorageContents() {
        return items.clone();
    }

    static class Own extends StandInInventory implements PlayerInventory {

        Own(String owner) {
            super(36, owner);
        }
    }
}
