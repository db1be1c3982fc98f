/*
 * Watches drops, pickups and inventory clicks for souls, recognised by their "Soul" NBT key.
 * Dropping or picking up an Active soul resets it to Inactive, and left or right clicks in the top
 * inventory reset souls there too. Shift-clicks and number-key swaps involving a soul are
 * cancelled outright. The handlers share one NBTSoul and one Utilities per listener, and the only
 * tag they change is "Status".
 */
package braneno.vsouls.Soul;

import de.tr7zw.nbtapi.NBTItem;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import braneno.vsouls.Utilities.NBTSoul;
import braneno.vsouls.Utilities.Utilities;
import braneno.vsouls.vsouls;

public class SecuritySoul implements Listener {

    private final vsouls v;

    public SecuritySoul(vsouls v) {this.v = v;}

    NBTSoul nbtSoul = new NBTSoul();
    Utilities utilities = new Utilities();

    @EventHandler
    public void onDrop(PlayerDropItemEvent e) {

        FileConfiguration messages = v.getMessages();

        // The AIR check skips building an NBTItem for an empty stack.
        ItemStack itemStack = e.getItemDrop().getItemStack();

        if (!itemStack.getType().equals(Material.AIR)) {
            NBTItem nbtItem = new NBTItem(itemStack);

            if (nbtItem.hasKey("Soul")) {
                String actualStatus = nbtSoul.getSoulStatus(itemStack,"Status");

                // The status is compared case-insensitively here. onClickOpenInv and onPickupItem
                // compare with equals, so there only an exact "Active" is reset.
                if (actualStatus.equalsIgnoreCase("Active")) {

                    String soulDeactivate = messages.getString("Messages.deactivate-soul");

                    // This writes to the dropped entity's stack, fetched again from the event, and
                    // the player is told only when the soul was Active.
                    nbtSoul.setSoulStatus(e.getItemDrop().getItemStack(), "Status", "Inactive");

                    e.getPlayer().sendMessage(utilities.hex(soulDeactivate));
                }
            }
        }
    }

    @EventHandler
    public void onMoveClick(InventoryClickEvent e) {

        ItemStack currentItem = e.getCurrentItem();

        // Shift-clicks and number-key swaps are cancelled for any soul, whatever its status and
        // whichever inventory was clicked. A number key swaps the hovered slot with that hotbar
        // slot, so a soul in either one is kept from moving.
        if (e.isShiftClick()) {
            if (currentItem != null && !currentItem.getType().equals(Material.AIR)) {
                NBTItem nbtItem = new NBTItem(currentItem);

                if (nbtItem.hasKey("Soul")) {
                    e.setCancelled(true);
                }
            }
        } else if (e.getClick() == ClickType.NUMBER_KEY) {
            // getHotbarButton gives the pressed number key as a hotbar index from 0 to 8, looked
            // up in the bottom inventory, which is the player's own.
            ItemStack hotbarItem = e.getView().getBottomInventory().getItem(e.getHotbarButton());
            if (hotbarItem != null && !hotbarItem.getType().equals(Material.AIR) && new NBTItem(hotbarItem).hasKey("Soul")) {
                e.setCancelled(true);
            }
            if (currentItem != null && !currentItem.getType().equals(Material.AIR)) {
                NBTItem nbtItem = new NBTItem(currentItem);

                if (nbtItem.hasKey("Soul")) {
                    e.setCancelled(true);
                }
            }
        }

    }

    @EventHandler
    public void onClickOpenInv (InventoryClickEvent e) {

        Inventory clickedInv = e.getClickedInventory();

        if (clickedInv != null) {
            // Raw slots number the top inventory first, so a raw slot below its size lies in the
            // container. With a 27-slot chest, raw slots 0 to 26 pass this check, and 27 and up
            // are the player's inventory.
            if (e.getRawSlot() < (e.getView().getTopInventory().getSize())) {

                // Only plain left and right clicks deactivate a soul, whether it is taken from the
                // container or put into it from the cursor.
                if (e.getClick() == ClickType.LEFT || e.getClick() == ClickType.RIGHT) {
                    ItemStack cursorItem = e.getCursor();
                    // A soul on the cursor is set Inactive without checking its status, since the
                    // click places or swaps it into the container.
                    if (cursorItem != null && !cursorItem.getType().equals(Material.AIR) && new NBTItem(cursorItem).hasKey("Soul")) {
                        nbtSoul.setSoulStatus(cursorItem, "Status", "Inactive");
                    }
                    ItemStack currentItem = e.getCurrentItem();

                    if (currentItem != null && !currentItem.getType().equals(Material.AIR)) {
                        NBTItem nbtItem = new NBTItem(currentItem);
                        if (nbtItem.hasKey("Soul")) {
                            String actualStatus = nbtSoul.getSoulStatus(currentItem, "Status");

                            if (actualStatus.equals("Active")) {
                                // The click itself is not cancelled, so the soul can still be
                                // moved; only its status changes.
                                nbtSoul.setSoulStatus(currentItem, "Status", "Inactive");
                            }
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void onPickupItem(PlayerPickupItemEvent e) {

        ItemStack item = e.getItem().getItemStack();
        // There is no AIR check here; the picked-up stack is read as it is and reset only if its
        // status is exactly "Active".
        NBTItem nbtItem = new NBTItem(item);

        if (nbtItem.hasKey("Soul")) {
            String actualStatus = nbtSoul.getSoulStatus(item, "Status");

            if (actualStatus.equals("Active")) {
                nbtSoul.setSoulStatus(item, "Status", "Inactive");
            }
        }
    }

}
