/*
 * Turns each block placement into experience for soul items in the placer's inventory, and then
 * turns that experience into levels. The action handler checks every soul in the config against
 * every inventory item. For each matching list-exp entry it schedules one grant 60 ticks later.
 * Each grant adds the entry's exp, calls SoulUpgrader.upgrade and then checker. checker spends Exp
 * on levels at the soul's upgrade.level-cost per level, up to 100. The handler, its scheduled
 * grants and checker all share the NBTSoul and Utilities instances and the scheduler.
 */
package braneno.vsouls.ActionsSoul;

import de.tr7zw.nbtapi.NBTItem;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitScheduler;

import braneno.vsouls.SoulUpgrader.SoulUpgrader;
import braneno.vsouls.Utilities.NBTSoul;
import braneno.vsouls.Utilities.Utilities;
import braneno.vsouls.Utilities.WGCheck;
import braneno.vsouls.vsouls;

/**
 * Listener that grants soul experience when a player places a block. Each soul in Config.Souls
 * whose actions.type mentions "building" is checked against every soul item in the builder's
 * inventory.
 */
public class BuildingAction implements Listener {
    /**
     * Plugin instance that supplies the config and messages files, and to which every scheduled
     * grant is registered.
     */
    private final vsouls main;
    public BuildingAction(vsouls main) {
        this.main = main;
    }

    /**
     * The field name shadows its type, so the NBTSoul.getSoulKey style calls below go through this
     * instance rather than static methods.
     */
    NBTSoul NBTSoul = new NBTSoul();
    /**
     * Shadows its type in the same way, so Utilities.hex in checker calls this instance.
     */
    Utilities Utilities = new Utilities();
    /**
     * The server's scheduler runs this listener's delayed experience grants on the server thread,
     * one at a time, in the order they were scheduled; pending ones are cancelled when the plugin
     * is disabled.
     */
    private final BukkitScheduler scheduler = Bukkit.getScheduler();

    @EventHandler
    public void action(BlockPlaceEvent event) {
        // Both files are fetched once per event, and the scheduled grants capture messages and
        // levelCost as they stand here.
        FileConfiguration config = main.getConfigFile();
        FileConfiguration messages = main.getMessages();
        // One upgrader and one region check serve the whole event, and the same upgrader is
        // captured by every grant scheduled below.
        SoulUpgrader soulUpgrader = new SoulUpgrader(main);
        WGCheck worldGuard = new WGCheck(main);
        // The outer loop is per soul and the inner one per inventory slot. Every item is tested
        // against every building soul, but only the soul whose code equals the item's Soul key
        // grants to it.
        for (String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
            if (config.contains("Config.Souls." + soul + ".actions.type")) {
                String types = config.getString("Config.Souls." + soul + ".actions.type");
                if (types != null && types.toLowerCase().contains("building")) {
                    // When isBlockPlaceAllow is false for the player, no soul gets building exp
                    // from this placement. It is asked again for each building soul.
                    if (worldGuard.isBlockPlaceAllow(event.getPlayer())) {
                        ItemStack[] items = event.getPlayer().getInventory().getContents();
                        for (int i=0; i < items.length; i++){
                            ItemStack item = items[i];
                            if (item != null) {
                                NBTItem nbt = new NBTItem(item);
                                String key = NBTSoul.getSoulKey(item, "Soul");
                                if (key != null) {
                                    if (nbt.hasKey("Soul")) {
                                        // Read at placement time. It decides whether any grant is
                                        // scheduled for this item.
                                        int level = NBTSoul.getSoulLevel(item, "Level");
                                        String code = config.getString("Config.Souls." + soul + ".code");
                                        if (key.equals(code)) {
                                            String status = NBTSoul.getSoulStatus(item, "Status");
                                            if (status.equals("Active")) {
                                                // Entries take the form TYPE;exp or TYPE:data;exp,
                                                // where TYPE may be ALL. Example: "WOOL:14;2.5"
                                                // grants 2.5 only for wool placed with data 14.
                                                // "WOOL;2.5" grants it for wool with any data.
                                                List<String> blocks = config.getStringList("Config.Souls." + soul + ".actions.list-exp" + ".BUILDING");
                                                double levelCost = config.getDouble("Config.Souls." + soul + ".upgrade" + ".level-cost");
                                                for (String block : blocks) {
                                                    // The material name is compared case-insensitively
                                                    // with TYPE, and the legacy data value with the data
                                                    // part.
                                                    String getType = String.valueOf(event.getBlock().getType());
                                                    short getData = event.getBlock().getData();
                                                    // The limit of 2 keeps everything after the first
                                                    // ';' as the exp text. An entry with no ';' has one
                                                    // part, so reading blockSeparate[1] throws out of
                                                    // the handler. Then no later entry, item or soul is
                                                    // checked for this event. Grants already scheduled
                                                    // still run.
                                                    String[] blockSeparate = block.split(";", 2);
                                                    String getPathBlock = blockSeparate[0];
                                                    // Splitting on the first ':' gives one or two parts,
                                                    // so exactly one of the two branches below runs per
                                                    // entry.
                                                    String[] pathBlockSeparate = getPathBlock.split(":", 2);
                                                    String getPathType = pathBlockSeparate[0];
                                                    double getPathExp = Double.parseDouble(blockSeparate[1]);
                                                    if (pathBlockSeparate.length == 2) {
                                                        // Parsed even when TYPE is ALL, where the data value
                                                        // is then not compared. Text that is not a short
                                                        // throws out of the handler.
                                                        short getPathData = Short.parseShort(pathBlockSeparate[1]);
                                                        if (getPathType.equalsIgnoreCase("ALL")) {
                                                            // Level 100 is the cap. The level tested is the one
                                                            // read when the block was placed, not when the grant
                                                            // runs.
                                                            if (level != 100) {
                                                                // The grant runs 3 seconds later and re-reads Exp at
                                                                // that moment, so grants queued close together add
                                                                // up. Every matching entry schedules its own grant:
                                                                // with "ALL;1" and "STONE;2", placing stone gives 3
                                                                // exp in two steps.
                                                                scheduler.runTaskLater(main, () -> {
                                                                    double exp = NBTSoul.getSoulExp(item, "Exp");
                                                                    NBTSoul.setSoulExp(item, "Exp", (exp + getPathExp));
                                                                    soulUpgrader.upgrade(event.getPlayer());
                                                                    checker(messages, event.getPlayer(), item, levelCost, key);
                                                                }, 60L);
                                                            }
                                                        } else {
                                                            // Both must match. "STONE:1;2" does not fire for
                                                            // stone placed with data 0.
                                                            if (getType.equalsIgnoreCase(getPathType) && getData == getPathData) {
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
                                                    } else if (pathBlockSeparate.length == 1) {
                                                        // With no data part, ALL matches any placed block.
                                                        // Any other TYPE matches that material at every data
                                                        // value.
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
                                                            if (getType.equalsIgnoreCase(getPathType)) {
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
     * Promotes the item while its Exp covers its Cost, carrying the surplus into the next level.
     * Example: levelCost 10, Level 1, Cost 10, Exp 25 becomes Level 2, Exp 15, Cost 20, and the
     * loop stops because 15 < 20.
     */
    public void checker(FileConfiguration messages, Player player, ItemStack item, double levelCost, String key) {
        // Cost is the Exp needed to leave the current level. All three values come from the item's
        // tags.
        double obtainedExp = NBTSoul.getSoulExp(item, "Exp");
        double obtainedCost = NBTSoul.getSoulCost(item, "Cost");
        int obtainedLevel = NBTSoul.getSoulLevel(item, "Level");
        SoulUpgrader soulUpgrader = new SoulUpgrader(main);
        // 99 is the last level that can be promoted, so Level never passes 100. At 100 any surplus
        // Exp stays on the item.
        while(obtainedExp >= obtainedCost && obtainedLevel <= 99) {
            obtainedLevel += 1;
            // The new cost is new level × levelCost, as upgrade stores it. At the new level 2 that
            // is 2 × 10 = 20.
            double newCost = obtainedLevel * levelCost;
            // Subtracts the cost just paid, not the new one.
            double newExp = NBTSoul.getSoulExp(item, "Exp") - obtainedCost;
            NBTSoul.setSoulLevel(item, "Level", obtainedLevel);
            NBTSoul.setSoulCost(item, "Cost", newCost);
            NBTSoul.setSoulExp(item, "Exp", newExp);
            String levelup = messages.getString("Messages.soul-levelup");
            // %soul% becomes the item's Soul key and %level% the new level, and then hex formats
            // the text.
            player.sendMessage(Utilities.hex(levelup.replace("%soul%", key).replace("%level%", String.valueOf(obtainedLevel))));
            // Re-reading the stored tags lets the next pass test the stored surplus against the
            // stored new cost.
            obtainedExp = NBTSoul.getSoulExp(item, "Exp");
            obtainedCost = NBTSoul.getSoulCost(item, "Cost");
            obtainedLevel = NBTSoul.getSoulLevel(item, "Level");
            soulUpgrader.upgrade(player);
        }
        // At Level 100, upgrade runs once more after the loop, even when the loop did not run at
        // all.
        if (obtainedLevel == 100) {
            soulUpgrader.upgrade(player);
        }
    }
}
