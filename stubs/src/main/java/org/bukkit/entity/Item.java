// Stand-in for the game server API's Item: an item stack lying in the world.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack stack;

    public Item(ItemStack stack, PrintStream out) {
        super(EntityType.ITEM, stack.getType().name(), out);
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }
}
