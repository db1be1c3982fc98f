// Stand-in for the game server API's InventoryClickEvent: a click on a raw slot of a view.
package org.bukkit.event.inventory;

import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends CancellableEvent {
    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;
    private final ItemStack cursor;
    private final int hotbarButton;

    /** hotbarButton: the hotbar slot (0-8) of a number-key click, else -1. */
    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, ItemStack cursor, int hotbarButton) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
        this.cursor = cursor;
        this.hotbarButton = hotbarButton;
    }

    public InventoryView getView() {
        return view;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isShiftClick() {
        return click == ClickType.SHIFT_LEFT;
    }

    public Inventory getClickedInventory() {
        return rawSlot < view.getTopInventory().getSize() ? view.getTopInventory() : view.getBottomInventory();
    }

    /**
     * Raw slot minus top size, so in a 27-slot view raw 27 is hotbar slot 0; the real event puts
     * the hotbar last among raw slots.
     */
    public int getSlot() {
        int top = view.getTopInventory().getSize();
        return rawSlot < top ? rawSlot : rawSlot - top;
    }

    public ItemStack getCurrentItem() {
        return getClickedInventory().getItem(getSlot());
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public int getHotbarButton() {
        return hotbarButton;
    }
}
