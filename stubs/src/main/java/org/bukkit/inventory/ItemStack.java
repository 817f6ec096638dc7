/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Unlike Bukkit's ItemStack, equals and hashCode are not overridden here, so two stacks compare by
 * identity.
 */
public class ItemStack {

    private final Material type;
    private final int amount;
    private Meta meta = new Meta();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta.copy();
        return copy;
    }

    public ItemMeta getItemMeta() {
        return type.isAir() ? null : meta.copy();
    }

    public boolean setItemMeta(ItemMeta meta) {
        // A null meta throws here, while Bukkit resets the meta and returns true.
        this.meta = ((Meta) meta).copy();
        return true;
    }

    private static class Meta implements ItemMeta {

        private String displayName;
        private List<String> lore;

        Meta copy() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.lore = lore == null ? null : List.copyOf(lore);
            return copy;
        }

        @Override
        public void setDisplayName(String name) {
            this.displayName = name;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore;
        }

        @Override
        public List<String> getLore() {
            return lore;
        }
    }
}
