/*
 * Turns a successful fishing catch into experience for soul items in the fisher's inventory, and
 * then turns that experience into levels. Only the CAUGHT_FISH and CAUGHT_ENTITY states of the
 * hook count. Souls whose actions.type contains "fishing" are compared, by code and Active status,
 * with each inventory item's Soul tag. The caught thing is then matched against that soul's
 * FISHING entries in list-exp. Each matching entry schedules a grant 60 ticks later that adds exp,
 * calls SoulUpgrader.upgrade and then checker. checker spends Exp on levels at upgrade.level-cost
 * per level, up to 100.
 */
package braneno.vsouls.ActionsSoul;

import de.tr7zw.nbtapi.NBTItem;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitScheduler;

import braneno.vsouls.SoulUpgrader.SoulUpgrader;
import braneno.vsouls.Utilities.NBTSoul;
import braneno.vsouls.Utilities.Utilities;
import braneno.vsouls.vsouls;

/**
 * Listener for PlayerFishEvent. It keeps no per-player state, only the shared helpers below.
 */
public class FishingAction implements Listener {
    /**
     * Plugin instance that supplies the config and messages files, and to which every scheduled
     * grant is registered.
     */
    private final vsouls main;
    public FishingAction(vsouls main) {
        this.main = main;
    }

    /**
     * The field name shadows its type, so the NBTSoul.getSoulExp style calls below use this
     * instance.
     */
    NBTSoul NBTSoul = new NBTSoul();
    /**
     * Shadows its type in the same way, so Utilities.hex in checker calls this instance.
     */
    Utilities Utilities = new Utilities();
    /**
     * The server's scheduler runs this listener's delayed experience grants on the server thread,
     * one at a time, in scheduling order; pending ones are cancelled when the plugin is disabled.
     */
    private final BukkitScheduler scheduler = Bukkit.getScheduler();

    @EventHandler
    public void action(PlayerFishEvent event) {
        // Every other hook state returns without reading the config or scheduling anything.
        if (event.getState() == PlayerFishEvent.State.CAUGHT_FISH || event.getState() == PlayerFishEvent.State.CAUGHT_ENTITY) {
            FileConfiguration config = main.getConfigFile();
            FileConfiguration messages = main.getMessages();
            // One upgrader serves the whole catch and is captured by every grant scheduled below.
            SoulUpgrader soulUpgrader = new SoulUpgrader(main);
            // Per soul, then per inventory slot. An item gains exp only from the soul whose code
            // equals its Soul key.
            for (String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                if (config.contains("Config.Souls." + soul + ".actions.type")) {
                    String types = config.getString("Config.Souls." + soul + ".actions.type");
                    if (types != null && types.toLowerCase().contains("fishing")) {
                        // getContents reports empty slots as null, and those are skipped below.
                        ItemStack[] items = event.getPlayer().getInventory().getContents();
                        for (int i=0; i < items.length; i++){
                            ItemStack item = items[i];
                            if (item != null) {
                                NBTItem nbt = new NBTItem(item);
                                String key = NBTSoul.getSoulKey(item, "Soul");
                                if (key != null) {
                                    if (nbt.hasKey("Soul")) {
                                        // Read at catch time. It decides whether any grant is
                                        // scheduled.
                                        int level = NBTSoul.getSoulLevel(item, "Level");
                                        String code = config.getString("Config.Souls." + soul + ".code");
                                        if (key.equals(code)) {
                                            String status = NBTSoul.getSoulStatus(item, "Status");
                                            if (status.equals("Active")) {
                                                // Entries take the form TYPE;exp or TYPE:data;exp,
                                                // with TYPE ALL for any catch. Example: with "ALL;1"
                                                // and "STRING;4", a caught string item gets 5 in two
                                                // grants, and a caught mob gets only 1.
                                                List<String> itemsPath = config.getStringList("Config.Souls." + soul + ".actions.list-exp" + ".FISHING");
                                                double levelCost = config.getDouble("Config.Souls." + soul + ".upgrade" + ".level-cost");
                                                for (String itemPath : itemsPath) {
                                                    // Read once per entry. Only an Item drop yields a
                                                    // material and data to compare.
                                                    Entity caught = event.getCaught();
                                                    // Stays null when the hook caught an entity rather than an item
                                                    String getType = null;
                                                    short getData = 0;
                                                    if (caught instanceof Item) {
                                                        getType = String.valueOf(((Item) caught).getItemStack().getType());
                                                        // The stack's durability is what a data part is
                                                        // compared with.
                                                        getData = ((Item) caught).getItemStack().getDurability();
                                                    }
                                                    // The limit of 2 keeps everything after the first
                                                    // ';' as the exp text. With no ';' there is no
                                                    // itemSeparate[1], and the exception leaves the
                                                    // handler, so nothing further is checked for this
                                                    // catch.
                                                    String[] itemSeparate = itemPath.split(";", 2);
                                                    String getPathItem = itemSeparate[0];
                                                    // One or two parts, so exactly one of the branches
                                                    // below runs per entry.
                                                    String[] pathItemSeparate = getPathItem.split(":", 2);
                                                    String getPathType = pathItemSeparate[0];
                                                    double getPathExp = Double.parseDouble(itemSeparate[1]);
                                                    if (pathItemSeparate.length == 2) {
                                                        // Parsed even for ALL, whose data value is then not
                                                        // compared. A data part that is not a short throws
                                                        // out of the handler.
                                                        short getPathData = Short.parseShort(pathItemSeparate[1]);
                                                        if (getPathType.equalsIgnoreCase("ALL")) {
                                                            if (level != 100) {
                                                                scheduler.runTaskLater(main, () -> {
                                                                    double exp = NBTSoul.getSoulExp(item, "Exp");
                                                                    NBTSoul.setSoulExp(item, "Exp", (exp + getPathExp));
                                                                    soulUpgrader.upgrade(event.getPlayer());
                                                                    checker(messages, event.getPlayer(), item, levelCost, key);
                                                                }, 60L);
                                                            }
                                                        } else {
                                                            // A null getType fails here, so a catch that is not
                                                            // an item matches only ALL entries.
                                                            if (getType != null && getType.equalsIgnoreCase(getPathType) && getData == getPathData) {
                                                                if (level != 100) {
                                                                    scheduler.runTaskLater(main, () -> {
                                                                        double exp = NBTSoul.getSoulExp(item, "Exp");
                                                                        NBTSoul.setSoulExp(item, "Exp", (exp + getPathExp));
                                                                        soulUpgrader.upgrade(event.getPlayer());
                                                                        checker(messages, event.getPlayer(), item, levelCost, key);
                                                                    }, 60L);
                                                                }
                                                            }
                                                        }
                                                    } else if (pathItemSeparate.length == 1) {
                                                        if (getPathType.equalsIgnoreCase("ALL")) {
                                                            if (level != 100) {
                                                                scheduler.runTaskLater(main, () -> {
                                                                    double exp = NBTSoul.getSoulExp(item, "Exp");
                                                                    NBTSoul.setSoulExp(item, "Exp", (exp + getPathExp));
                                                                    soulUpgrader.upgrade(event.getPlayer());
                                                                    checker(messages, event.getPlayer(), item, levelCost, key);
                                                                }, 60L);
                                                            }
                                                        } else {
                                                            // Without a data part, a catch of that material
                                                            // matches at any durability.
                                                            if (getType != null && getType.equalsIgnoreCase(getPathType)) {
                                                                if (level != 100) {
                                                                    scheduler.runTaskLater(main, () -> {
                                                                        double exp = NBTSoul.getSoulExp(item, "Exp");
                                                                        NBTSoul.setSoulExp(item, "Exp", (exp + getPathExp));
                                                                        soulUpgrader.upgrade(event.getPlayer());
                                                                        checker(messages, event.getPlayer(), item, levelCost, key);
                                                                    }, 60L);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Promotes the item while Exp covers Cost, carrying the surplus over. Example: levelCost 10,
     * Level 1, Cost 10, Exp 25 becomes Level 2, Exp 15, Cost 20.
     */
    public void checker(FileConfiguration messages, Player player, ItemStack item, double levelCost, String key) {
        // Cost is the Exp needed to leave the current level. All three values come from the item's
        // tags.
        double obtainedExp = NBTSoul.getSoulExp(item, "Exp");
        double obtainedCost = NBTSoul.getSoulCost(item, "Cost");
        int obtainedLevel = NBTSoul.getSoulLevel(item, "Level");
        SoulUpgrader soulUpgrader = new SoulUpgrader(main);
        // Promotion stops at 99, so Level never exceeds 100. At 100 any leftover Exp stays stored.
        while(obtainedExp >= obtainedCost && obtainedLevel <= 99) {
            obtainedLevel += 1;
            // The new cost is new level × levelCost, as upgrade stores it. At the new level 2 that
            // is 20.
            double newCost = obtainedLevel * levelCost;
            // The cost just paid is subtracted, not the new one.
            double newExp = NBTSoul.getSoulExp(item, "Exp") - obtainedCost;
            NBTSoul.setSoulLevel(item, "Level", obtainedLevel);
            NBTSoul.setSoulCost(item, "Cost", newCost);
            NBTSoul.setSoulExp(item, "Exp", newExp);
            String levelup = messages.getString("Messages.soul-levelup");
            // %soul% becomes the item's key and %level% the new level before hex formats the
            // message.
            player.sendMessage(Utilities.hex(levelup.replace("%soul%", key).replace("%level%", String.valueOf(obtainedLevel))));
            // Reading back the stored tags makes the next pass compare the stored surplus with the
            // stored new cost.
            obtainedExp = NBTSoul.getSoulExp(item, "Exp");
            obtainedCost = NBTSoul.getSoulCost(item, "Cost");
            obtainedLevel = NBTSoul.getSoulLevel(item, "Level");
            soulUpgrader.upgrade(player);
        }
        // At Level 100, upgrade runs once more, even when no promotion happened in this call.
        if (obtainedLevel == 100) {
            soulUpgrader.upgrade(player);
        }
    }
}
