// Stand-in for the game server API's Inventory: slots that hand out the very stacks they hold.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {
    private final ItemStack[] slots;

    public Inventory(int size) {
        this.slots = new ItemStack[size];
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack[] getContents() {
        return Arrays.copyOf(slots, slots.length);
    }

    public ItemStack getItem(int index) {
        return slots[index];
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Puts each stack into the first empty slot; the ones that do not fit are handed back. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = firstEmpty();
            if (slot == -1) {
                left.put(i, items[i]);
            } else {
                slots[slot] = items[i];
            }
        }
        return left;
    }
}
