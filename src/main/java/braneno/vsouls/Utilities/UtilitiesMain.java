/*
 * Levels up soul items in a player's inventory and supplies name lists for command tab completion,
 * plus a saved counter. checker pairs every configured soul with every inventory slot. For an
 * Active item whose "Soul" key equals that soul's code, it spends the stored exp on levels, writes
 * Level, Cost and Exp back to the item, messages the player and calls SoulUpgrader.
 * incrementCounter keeps per-key counts in a static map and saves each new count to the config
 * file.
 */
package braneno.vsouls.Utilities;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import braneno.vsouls.SoulUpgrader.SoulUpgrader;
import braneno.vsouls.vsouls;

public class UtilitiesMain {
    private final vsouls main;
    public UtilitiesMain(vsouls main){
        this.main = main;
    }
    /**
     * These fields share their types' names, and in an expression a simple name resolves to the
     * variable before the type, so calls such as NBTSoul.getSoulKey go through these instances.
     */
    NBTSoul NBTSoul = new NBTSoul();
    Utilities Utilities = new Utilities();

    //Soul Counter Maker
    private static final HashMap<String, Integer> counterMap = new HashMap<>();
    public int incrementCounter(String key) {
        FileConfiguration config = main.getConfigFile();
        // A key seen for the first time is seeded from the stored counter, so a stored 5 returns
        // 6. Every key writes the same config path, so the stored value is the count of whichever
        // key was incremented last.
        if (!counterMap.containsKey(key)) {
            int counter = config.getInt("Config.V-Soul.counter");
            counterMap.put(key, counter);
        }
        int count = counterMap.get(key);
        count++;
        counterMap.put(key, count);
        config.set("Config.V-Soul.counter", count);
        main.saveConfig();
        return counterMap.get(key);
    }

    //For Command Tab
    public List<String> getPlayers(){
        List<String> players = new ArrayList<>();
        for(Player player : Bukkit.getOnlinePlayers()){
            players.add(player.getName());
        }
        return players;
    }
    public List<String> getSouls(){
        FileConfiguration config = main.getConfigFile();
        // Lists only the direct child keys of Config.Souls (getKeys(false)), and that section must
        // exist.
        return new ArrayList<>(config.getConfigurationSection("Config.Souls").getKeys(false));
    }

    //Checking Soul for Check Souls Level
    public void checker(FileConfiguration messages, Player player, double levelCost) {
        FileConfiguration config = main.getConfig();
        // A new upgrader is made on each call. The loop calls upgrade once per level gained, so
        // three levels in one check mean three calls.
        SoulUpgrader upgrader = new SoulUpgrader(main);
        //Getting Player Inventory and Put it inside Array(Contents)
        ItemStack[] items = player.getPlayer().getInventory().getContents();

        // Each slot is tried against every soul, but an item goes on only for the soul whose code
        // matches its key, and only when its Status is "Active".
        for(String soul : config.getConfigurationSection("Config.Souls").getKeys(false)){
            for(int i = 0; i < items.length; i++){
                ItemStack item = items[i];
                if(item != null){
                    NBTItem nbt = new NBTItem(item);
                    String key = NBTSoul.getSoulKey(item,"Soul");
                    if(key != null) {
                        if(nbt.hasKey("Soul")){
                            String code = config.getString("Config.Souls."+soul+".code");
                            if(key.equals(code)){
                                String status = NBTSoul.getSoulStatus(item,"Status");
                                if(status.equals("Active")){
                                    double obtainedExp = NBTSoul.getSoulExp(item,"Exp");
                                    double obtainedCost = NBTSoul.getSoulCost(item,"Cost");
                                    int obtainedLevel = NBTSoul.getSoulLevel(item,"Level");

                                    //Logic Of Upgrading Soul Level
                                    while(obtainedExp >= obtainedCost && obtainedLevel <= 99){
                                        // Stored level becomes old level + 1 and cost that level ×
                                        // levelCost; e.g. level 3 with levelCost 50 stores level 4
                                        // and cost 200.
                                        int newValueLevel = obtainedLevel + 1;
                                        double newCost = newValueLevel * levelCost;
                                        // Exp is read back from the item and reduced by the cost
                                        // of the level just reached, so 250 exp with a cost of 200
                                        // leaves 50.
                                        double newExp = (NBTSoul.getSoulExp(item, "Exp") - obtainedCost);

                                        //Setting Soul with New Values
                                        NBTSoul.setSoulLevel(item,"Level",newValueLevel);
                                        NBTSoul.setSoulCost(item,"Cost",newCost);
                                        NBTSoul.setSoulExp(item,"Exp",newExp);

                                        String levelup = messages.getString("Messages.soul-levelup");
                                        // Messages.soul-levelup must be set. %soul% becomes the
                                        // item's soul code and %level% the new level before hex
                                        // formatting.
                                        player.sendMessage(Utilities.hex(levelup.replace("%soul%", key).replace("%level%", String.valueOf(newValueLevel))));
                                        // Re-read from the item so the loop condition sees the
                                        // values just written; levelling stops once exp falls below
                                        // cost or level passes 99.
                                        obtainedExp = NBTSoul.getSoulExp(item,"Exp");
                                        obtainedCost = NBTSoul.getSoulCost(item, "Cost");
                                        obtainedLevel = NBTSoul.getSoulLevel(item, "Level");
                                        upgrader.upgrade(player);
                                    }
                                    // A soul at level 100 calls upgrade here on every check. This
                                    // includes right after the loop lifts it from 99 to 100, where
                                    // it already called upgrade once.
                                    if(obtainedLevel == 100){
                                        upgrader.upgrade(player);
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
