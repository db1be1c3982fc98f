// Stand-in for the game server API's ItemStack: a material, amount and damage value with its meta.
// getItemMeta gives a copy and setItemMeta stores a copy, so a change counts once it is set.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private final short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
        if (type != Material.AIR) {
            this.meta = type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
        }
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public short getDurability() {
        return durability;
    }

    public ItemMeta getItemMeta() {
        return meta == null ? null : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        if (this.meta == null) {
            return false;
        }
        this.meta = meta == null ? null : meta.clone();
        return true;
    }
}
