/*
 * Builds soul items from the "Config.Souls.<name>" section of the plugin config. createHeadSoul
 * makes a textured player head, and createItemSoul makes an item of a configured material and
 * damage value. Both fill the lore the same way, expanding the %level%, %progress% and
 * %progress_bar% placeholders for a fresh level-1 soul. Both then stamp the stack with NBT tags
 * for the soul code, level, exp, cost, status and a counter. A new soul always starts Inactive
 * with 0 exp, and each call takes one counter value from UtilitiesMain.
 */
package braneno.vsouls.Soul;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

import braneno.vsouls.Utilities.NBTSoul;
import braneno.vsouls.Utilities.Utilities;
import braneno.vsouls.Utilities.UtilitiesMain;
import braneno.vsouls.vsouls;

public class ItemSoul implements Listener {

    private final vsouls v;

    public ItemSoul(vsouls v) {this.v = v;}

    /**
     * Reads info.item as a texture value and puts it on a GameProfile that is set into the skull
     * meta. The name, lore and NBT layout match createItemSoul.
     */
    public ItemStack createHeadSoul(String name) {

        FileConfiguration config = v.getConfigFile();

        NBTSoul nbtSoul = new NBTSoul();
        UtilitiesMain utilitiesMain = new UtilitiesMain(v);

        Utilities utilities = new Utilities();

        String stringHead = config.getString("Config.Souls." + name + ".info.item");

        Material skull;
        String version = Bukkit.getServer().getVersion();
        // The server version string, e.g. "... (MC: 1.12.2)", decides the material. On 1.8 to 1.12
        // a player head is SKULL_ITEM with damage 3, and newer servers (1.21.10 too) use PLAYER_HEAD.
        if (version.contains("MC: 1.12") || version.contains("MC: 1.11") || version.contains("MC: 1.10") || version.contains("MC: 1.9") || version.contains("MC: 1.8")) {
            skull = Material.valueOf("SKULL_ITEM");
        } else {
            skull = Material.PLAYER_HEAD;
        }
        // Only the text left after removing "basehead-" becomes the textures property, so a config
        // entry works with or without that prefix.
        stringHead=stringHead.replace("basehead-", "");

        ItemStack head = new ItemStack(skull, 1, (short) 3);
        SkullMeta headMeta = (SkullMeta) head.getItemMeta();
        // Each head gets a fresh random UUID, so two heads of the same soul never share a profile
        // id; the profile name is left null.
        GameProfile profile = new GameProfile(UUID.randomUUID(), null);
        profile.getProperties().put("textures", new Property("textures", stringHead));
        // Inject the textured profile into the skull meta via reflection
        Field profileField;
        try {
            profileField = headMeta.getClass().getDeclaredField("profile");
            profileField.setAccessible(true);
            profileField.set(headMeta, profile);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException error) {
            error.printStackTrace();
        }

        List<String> itemLore = config.getStringList("Config.Souls." + name + ".info.lore");
        List<String> lore = new ArrayList<>();

        String displayName = config.getString("Config.Souls." + name + ".info.name");

        // Each entry in upgrade.progress becomes its own lore line, so a single placeholder line
        // can expand into several.
        List<String> words = config.getStringList("Config.Souls." + name + ".upgrade.progress");

        // level-cost is read twice. As text, it lets %cost% show the value as written in the
        // config. As a number, it feeds the progress bar and the Cost tag. With level-cost: 250,
        // %cost% becomes "250" and Cost is 250.0.
        String costString = config.getString("Config.Souls." + name + ".upgrade.level-cost");

        double levelCost = config.getDouble("Config.Souls." + name + ".upgrade.level-cost");

        // Placeholders are checked on the raw config line, in this order, so a line holding
        // %level% only gets the level replaced even if it also holds %progress%. For example, take
        // lore ["Level %level%", "%progress%"], progress ["%exp%/%cost%"] and a cost of 250. These
        // give the lines "Level 1" and "0/250". If upgrade.progress is empty, a progress line adds
        // nothing and drops out of the lore.
        for (int n = 0; n < itemLore.size(); n++) {

            String loreWC = utilities.hex(itemLore.get(n));

            if (itemLore.get(n).contains("%level%")) {
                lore.add(loreWC.replace("%level%", "1"));
            } else if (itemLore.get(n).contains("%progress%")) {
                for (String word : words) {

                    assert costString != null;
                    String result = word.replace("%exp%", "0").replace("%cost%", costString);
                    // The bar is drawn for 0 exp out of levelCost, matching the Exp tag of 0 that
                    // is set below.
                    lore.add(loreWC.replace("%progress%", utilities.hex(result)).replace("%progress_bar%", utilities.progressBar(0, levelCost)));
                }
            } else if (itemLore.get(n).contains("%progress_bar%")) {
                for (String word : words) {

                    assert costString != null;
                    String result = word.replace("%exp%", "0").replace("%cost%", costString);
                    lore.add(loreWC.replace("%progress%", utilities.hex(result)).replace("%progress_bar%", utilities.progressBar(0, levelCost)));
                }
            } else {
                lore.add(loreWC);
            }
        }

        headMeta.setLore(lore);
        headMeta.setDisplayName(utilities.hex(displayName.replace("%level%", "1")));
        // The head is unbreakable, and the flag hides that from the tooltip; createItemSoul sets
        // unbreakable without the hide flag.
        headMeta.setUnbreakable(true);
        headMeta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
        head.setItemMeta(headMeta);

        String soul = config.getString("Config.Souls." + name + ".code");

        // The "Soul" tag holds the configured code, and the listeners recognise any soul by
        // hasKey("Soul") alone.
        nbtSoul.setSoulKey(head, "Soul", soul);
        nbtSoul.setSoulLevel(head, "Level", 1);
        nbtSoul.setSoulExp(head, "Exp", 0);
        nbtSoul.setSoulCost(head, "Cost", levelCost);
        nbtSoul.setSoulStatus(head, "Status", "Inactive");
        // incrementCounter is called once per created soul, and its return value is stored as this
        // item's Counter tag.
        nbtSoul.setSoulCounter(head,"Counter", utilitiesMain.incrementCounter("Soul"));

        return head;
    }

    /**
     * Builds a soul from info.item, read as a Material name, and info.data, read as a damage
     * value. An unknown material name makes Material.valueOf throw, and a missing data entry makes
     * requireNonNull throw, so no item is returned in either case.
     */
    public ItemStack createItemSoul(String name) {

        FileConfiguration config = v.getConfigFile();
        NBTSoul nbtSoul = new NBTSoul();
        UtilitiesMain utilitiesMain = new UtilitiesMain(v);
        Utilities utilities = new Utilities();

        Material material = Material.valueOf(config.getString("Config.Souls." + name + ".info.item"));

        // info.data is parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException; the parsed number is cast to short for the damage value.
        int data = Integer.parseInt(Objects.requireNonNull(config.getString("Config.Souls." + name + ".info.data")));

        ItemStack newItem = new ItemStack(material, 1, (short) data);
        ItemMeta itemMeta = newItem.getItemMeta();

        List<String> itemLore = config.getStringList("Config.Souls." + name + ".info.lore");
        List<String> lore = new ArrayList<>();

        String displayName = config.getString("Config.Souls." + name + ".info.name");

        List<String> words = config.getStringList("Config.Souls." + name + ".upgrade.progress");

        String costString = config.getString("Config.Souls." + name + ".upgrade.level-cost");

        double levelCost = config.getDouble("Config.Souls." + name + ".upgrade.level-cost");

        for (int n = 0; n < itemLore.size(); n++) {

            String loreWC = utilities.hex(itemLore.get(n));

            if (itemLore.get(n).contains("%level%")) {
                lore.add(loreWC.replace("%level%", "1"));
            } else if (itemLore.get(n).contains("%progress%") || itemLore.get(n).contains("%progress_bar%")) {
                for (String word : words) {

                    assert costString != null;
                    String result = word.replace("%exp%", "0").replace("%cost%", costString);
                    lore.add(loreWC.replace("%progress%", utilities.hex(result)).replace("%progress_bar%", utilities.progressBar(0, levelCost)));
                }
            } else {
                lore.add(loreWC);
            }
        }

        itemMeta.setLore(lore);

        itemMeta.setDisplayName(utilities.hex(displayName.replace("%level%", "1")));
        itemMeta.setUnbreakable(true);

        newItem.setItemMeta(itemMeta);

        String soul = config.getString("Config.Souls." + name + ".code");

        nbtSoul.setSoulKey(newItem, "Soul", soul);
        nbtSoul.setSoulLevel(newItem, "Level", 1);
        nbtSoul.setSoulExp(newItem, "Exp", 0);
        nbtSoul.setSoulCost(newItem, "Cost", levelCost);
        nbtSoul.setSoulStatus(newItem, "Status", "Inactive");
        nbtSoul.setSoulCounter(newItem,"Counter", utilitiesMain.incrementCounter("Soul"));

        return newItem;
    }


}
