/*
 * Toggles a held soul's status on right-click. An Inactive soul becomes the player's only Active
 * soul and triggers SoulUpgrader.upgrade, while an Active soul is switched back to Inactive. Souls
 * are recognised by the "Soul" NBT key, and their state lives in the "Status" tag.
 */
package braneno.vsouls.Soul;

import de.tr7zw.nbtapi.NBTItem;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

import braneno.vsouls.SoulUpgrader.SoulUpgrader;
import braneno.vsouls.Utilities.NBTSoul;
import braneno.vsouls.Utilities.Utilities;
import braneno.vsouls.vsouls;

public class StatusSoul implements Listener {

    private final vsouls v;

    public StatusSoul(vsouls v) {this.v = v;}

    Utilities utilities = new Utilities();
    NBTSoul nbtSoul = new NBTSoul();

    @EventHandler
    public void status(PlayerInteractEvent e) {

        FileConfiguration messages = v.getMessages();

        SoulUpgrader soulUpgrader = new SoulUpgrader(v);

        ItemStack soul = e.getItem();
        Player p = e.getPlayer();

        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {

            if (soul != null && !soul.getType().equals(Material.AIR)) {

                NBTItem nbtItem = new NBTItem(soul);

                if (nbtItem.hasKey("Soul")) {

                    String actualStatus = nbtSoul.getSoulStatus(soul,"Status");

                    // The event is cancelled for any soul right-click, so the held item is not
                    // used or placed. This holds even when its status is neither Active nor
                    // Inactive and nothing else changes.
                    e.setCancelled(true);

                    // The held soul is Inactive, so the loop below leaves it alone and switches
                    // off only the other Active souls.
                    if (actualStatus.equalsIgnoreCase("Inactive")) {

                        ItemStack[] items = e.getPlayer().getInventory().getContents();

                        // Deactivate every other soul, then activate this one after the last slot
                        for (int g = 0; g < items.length; g++) {

                            int pos = g + 1;

                            ItemStack item = items[g];

                            if (item != null && !item.getType().equals(Material.AIR)) {
                                NBTItem nbtItem2 = new NBTItem(item);

                                if (nbtItem2.hasKey("Soul")) {

                                    String statusCheck = nbtSoul.getSoulStatus(item,"Status");

                                    if (statusCheck.equalsIgnoreCase("Active")) {

                                        nbtSoul.setSoulStatus(item, "Status", "Inactive");
                                    }
                                }
                            }

                            // Activation runs on the last pass, after every slot has been checked;
                            // with 36 slots it happens at g = 35. An empty contents array would
                            // leave the soul Inactive and send no message.
                            if (pos == items.length) {

                                nbtSoul.setSoulStatus(soul, "Status", "Active");

                                String soulActive = messages.getString("Messages.activate-soul");

                                p.sendMessage(utilities.hex(soulActive));

                                // A SoulUpgrader is built for every event, but upgrade is called
                                // only when a soul is activated, right after the activation
                                // message.
                                soulUpgrader.upgrade(p);
                            }
                        }
                    } else if (actualStatus.equalsIgnoreCase("Active")) {

                        nbtSoul.setSoulStatus(soul, "Status", "Inactive");

                        String soulDeactivate = messages.getString("Messages.deactivate-soul");

                        p.sendMessage(utilities.hex(soulDeactivate));
                    }
                }
            }
        }
    }
}
