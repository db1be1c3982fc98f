/*
 * Lets other code read and change the souls in a player's inventory. Each method walks the
 * inventory contents in slot order and considers only items tagged "Soul" whose Status is
 * "Active". Level and Exp are read and written through NBTSoul, and writers then ask SoulUpgrader
 * to refresh the player's souls. Most methods act on the first qualifying item; setLevel acts on
 * every Active soul, and the *Specific getters also require a matching soul code.
 */
package braneno.vsouls;

import de.tr7zw.nbtapi.NBTItem;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import braneno.vsouls.SoulUpgrader.SoulUpgrader;
import braneno.vsouls.Utilities.NBTSoul;

public class VSoulsAPI {

    private final vsouls main;

    public VSoulsAPI(vsouls main) {
        this.main = main;
    }

    /**
     * The field name obscures the class name, so the NBTSoul.x calls below go through this
     * instance.
     */
    NBTSoul NBTSoul = new NBTSoul();

    // ADDLEVEL
    public void addLevel(Player player, int level) {
        SoulUpgrader Upgrader = new SoulUpgrader(main);
        ItemStack[] items = player.getInventory().getContents();
        // Requests above 100 are ignored outright.
        if (level <= 100) {
            for (ItemStack item : items) {
                if (item != null) {
                    if (item.getType() != Material.AIR) {
                        NBTItem nbt = new NBTItem(item);

                        if (nbt.hasKey("Soul")) {
                            String status = NBTSoul.getSoulStatus(item, "Status");

                            if (status.equals("Active")) {
                                int soulLevel = NBTSoul.getSoulLevel(item, "Level");
                                // Souls at 100 are skipped and the search goes on; the first
                                // Active soul below 100 decides the outcome.
                                if (soulLevel < 100) {
                                    int newLevel = soulLevel + level;
                                    // A gain that would pass 100 is dropped rather than capped:
                                    // level 95 plus 10 leaves the soul at 95.
                                    if (newLevel <= 100) {
                                        NBTSoul.setSoulLevel(item, "Level", soulLevel + level);
                                        Upgrader.upgrade(player);
                                    }
                                    // Returns whether or not the level changed, so later souls are
                                    // never tried.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // SETLEVEL
    public void setLevel(Player player, int level) {
        SoulUpgrader Upgrader = new SoulUpgrader(main);
        ItemStack[] items = player.getInventory().getContents();
        // Unlike addLevel, every Active soul in the inventory is set, and upgrade runs once per
        // soul.
        if (level <= 100) {
            for (ItemStack item : items) {
                if (item != null) {
                    if (item.getType() != Material.AIR) {
                        NBTItem nbt = new NBTItem(item);

                        if (nbt.hasKey("Soul")) {
                            String status = NBTSoul.getSoulStatus(item, "Status");

                            if (status.equals("Active")) {
                                NBTSoul.setSoulLevel(item, "Level", level);
                                Upgrader.upgrade(player);
                            }
                        }
                    }
                }
            }
        }
    }

    // ADDEXP
    public void addExp(Player player, double exp) {
        SoulUpgrader Upgrader = new SoulUpgrader(main);
        ItemStack[] items = player.getInventory().getContents();
        for (ItemStack item : items) {
            if (item != null) {
                if (item.getType() != Material.AIR) {
                    NBTItem nbt = new NBTItem(item);

                    if (nbt.hasKey("Soul")) {
                        String status = NBTSoul.getSoulStatus(item, "Status");
                        if (status.equals("Active")) {
                            int soulLevel = NBTSoul.getSoulLevel(item, "Level");
                            // Only the first Active soul below 100 receives the exp; the method
                            // then returns.
                            if (soulLevel < 100) {
                                double soulExp = NBTSoul.getSoulExp(item, "Exp");
                                NBTSoul.setSoulExp(item, "Exp", soulExp + exp);
                                Upgrader.upgrade(player);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    // SETEXP
    public void setExp(Player player, double exp) {
        // Like addExp, the first Active soul below level 100 takes the exp.
        ItemStack active = getActive(player, true);
        if (active != null) {
            NBTSoul.setSoulExp(active, "Exp", exp);
            new SoulUpgrader(main).upgrade(player);
        }
    }

    // GETCODE
    public String getCode(Player player) {
        // The first Active soul in slot order; null when there is none.
        ItemStack active = getActive(player, false);
        return active == null ? null : NBTSoul.getSoulKey(active, "Soul");
    }

    // GETLEVEL
    public int getLevel(Player player) {
        // 0 is returned when the inventory holds no Active soul.
        ItemStack active = getActive(player, false);
        return active == null ? 0 : NBTSoul.getSoulLevel(active, "Level");
    }

    // GETEXP
    public double getExp(Player player) {
        ItemStack active = getActive(player, false);
        return active == null ? 0 : NBTSoul.getSoulExp(active, "Exp");
    }

    // Primera alma activa del inventario (bajo nivel 100 si belowMax), como en getExpSpecific pero sin filtro de código //
    private ItemStack getActive(Player player, boolean belowMax) {
        ItemStack[] items = player.getInventory().getContents();
        for (ItemStack item : items) {
            if (item != null) {
                if (item.getType() != Material.AIR) {
                    NBTItem nbt = new NBTItem(item);

                    if (nbt.hasKey("Soul")) {
                        String status = NBTSoul.getSoulStatus(item, "Status");

                        // belowMax true limits the search to souls below 100, the rule setExp
                        // shares with addExp; false accepts any Active soul.
                        if (status.equals("Active") && (!belowMax || NBTSoul.getSoulLevel(item, "Level") < 100)) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    // GETEXPSPECIFIC
    public double getExpSpecific(Player player, String code) {
        ItemStack[] items = player.getInventory().getContents();
        for (ItemStack item : items) {
            if (item != null) {
                if (item.getType() != Material.AIR) {
                    NBTItem nbt = new NBTItem(item);

                    if (nbt.hasKey("Soul")) {
                        String itemCode = NBTSoul.getSoulKey(item, "Soul");
                        // The code comparison ignores case. A matching soul that is not Active is
                        // skipped, and later slots are still searched.
                        if (itemCode.equalsIgnoreCase(code)) {
                            String status = NBTSoul.getSoulStatus(item, "Status");

                            if (status.equals("Active")) {
                                return NBTSoul.getSoulExp(item, "Exp");
                            }
                        }
                    }
                }
            }
        }
        // 0 is returned both when no Active soul has this code and when that soul holds 0 exp.
        return 0;
    }

    // GETLEVELSPECIFIC
    public int getLevelSpecific(Player player, String code) {
        ItemStack[] items = player.getInventory().getContents();
        for (ItemStack item : items) {
            if (item != null) {
                if (item.getType() != Material.AIR) {
                    NBTItem nbt = new NBTItem(item);

                    if (nbt.hasKey("Soul")) {
                        String itemCode = NBTSoul.getSoulKey(item, "Soul");
                        if (itemCode.equalsIgnoreCase(code)) {
                            String status = NBTSoul.getSoulStatus(item, "Status");

                            if (status.equals("Active")) {
                                return NBTSoul.getSoulLevel(item, "Level");
                            }
                        }
                    }
                }
            }
        }
        // Same lookup as getExpSpecific; 0 means no Active soul with this code was found.
        return 0;
    }
}
