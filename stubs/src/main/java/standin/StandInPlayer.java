/* Stand-in for the Bukkit server API: part of the console server that plays the host, not the real server. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final StandInInventory.Own inventory;
    Location location;
    boolean op;
    boolean online = true;
    InventoryView view;
    ItemStack cursor;

    StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.inventory = new StandInInventory.Own(name);
        this.location = location;
    }

    /** A left click (or shift-click) on a raw slot of the open window, applied unless cancelled. */
    void click(int rawSlot, boolean shift) {
        if (view == null) {
            throw new IllegalStateException(name + " has no window open");
        }
        InventoryClickEvent event = new InventoryClickEvent(this, view, rawSlot, shift);
        server.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        Inventory top = view.getTopInventory();
        Inventory clicked = rawSlot < top.getSize() ? top : inventory;
        int slot = clicked == top ? rawSlot : rawSlot - top.getSize();
        ItemStack stack = clicked.getItem(slot);
        // Neither branch merges matching stacks, though the real server does; a shift-click only
        // moves the whole stack to the first empty slot.
        if (!shift) {
            clicked.setItem(slot, cursor);
            cursor = stack;
            return;
        }
        Inventory other = clicked == top ? inventory : top;
        if (stack != null && other.firstEmpty() >= 0) {
            other.setItem(other.firstEmpty(), stack);
            clicked.clear(slot);
        }
    }

    @Override
    public void sendMessage(String message) {
        if (online) {
            server.print(name, message);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Every permission follows the op flag alone, whereas Bukkit also weighs permission defaults
     * and attachments.
     */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    /**
     * Does nothing; no sound is recorded or printed.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return top;
            }
        };
        return view;
    }

    /** Fires the close event; a stack on the cursor goes back to the player, or to the ground. */
    @Override
    public void closeInventory() {
        if (view == null) {
            return;
        }
        InventoryView closed = view;
        view = null;
        server.callEvent(new InventoryCloseEvent(this, closed));
        if (cursor != null) {
            inventory.addItem(cursor).values().forEach(stack -> getWorld().dropItem(location, stack));
            cursor = null;
        }
    }
}
