/*
 * Decides whether WorldGuard region flags at a player's position permit breaking blocks, placing
 * blocks, attacking an entity or being attacked by one, by reading PlaceholderAPI worldguard
 * placeholders for that player. When the WorldGuard plugin is not enabled, every method returns
 * true. Otherwise a "has_flag" placeholder answering "yes" or "no" picks the path. A "yes" leads
 * to reading the flag's value out of the comma-separated "%worldguard_region_flags%" string, where
 * only the value "allow" grants permission. Paths that find no allowing entry end at false.
 */
package braneno.vsouls.Utilities;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;

import braneno.vsouls.vsouls;

public class WGCheck {
    private final vsouls main;
    public WGCheck(vsouls main){
        this.main = main;
    }

    /**
     * PlaceholderAPI is consulted only here behind an enabled check. With WorldGuard enabled but
     * PlaceholderAPI not, the result is false.
     */
    public boolean isBlockBreakAllow(Player player){
        if(main.getServer().getPluginManager().isPluginEnabled("WorldGuard")){
            if(main.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                String flags = PlaceholderAPI.setPlaceholders(player, "%worldguard_region_flags%".toLowerCase());
                String hasFlag = PlaceholderAPI.setPlaceholders(player, "%worldguard_region_has_flag_block-break%".toLowerCase());
                // An answer of "no" gives false, and any answer other than "yes" or "no" gives
                // true. Only "yes" goes on to read the flag's value.
                if (!hasFlag.equals("yes")){
                    return !hasFlag.equals("no");
                }
                // An entry containing the flag name is split at its first "=", then lowercased and
                // stripped of square brackets. For example "block-break=[ALLOW]" becomes "allow"
                // and returns true. Every matching entry must contain "=".
                String[] flagsSeparate = flags.split(",");
                for(String getFlag : flagsSeparate){

                    if(getFlag.contains("block-break")){
                        String[] flagSeparate = getFlag.split("=", 2);
                        String state = flagSeparate[1].toLowerCase().replace("[", "").replace("]","");

                       if(state.equals("allow")){
                           return true;
                       }
                    }
                }
            }
        }else{
            return true;
        }
        return false;
    }
    /**
     * Same outcomes as isBlockBreakAllow: "no" gives false, any unrecognised answer gives true,
     * and "yes" is true only if a block-place entry reads allow.
     */
    public boolean isBlockPlaceAllow(Player player){
        if(main.getServer().getPluginManager().isPluginEnabled("WorldGuard")){
            String flags = PlaceholderAPI.setPlaceholders(player, "%worldguard_region_flags%".toLowerCase());
            String hasFlag = PlaceholderAPI.setPlaceholders(player, "%worldguard_region_has_flag_block-place%".toLowerCase());
            if (hasFlag.equals("yes")){
                String[] flagsSeparate = flags.split(",");
                for(String getFlag : flagsSeparate){

                    if(getFlag.contains("block-place")){
                        String[] flagSeparate = getFlag.split("=", 2);
                        String state = flagSeparate[1].toLowerCase().replace("[", "").replace("]","");

                        if(state.equals("allow")){
                            return true;
                        }
                    }
                }
            }else if (hasFlag.equals("no")) {
                return false;
            }else {
                return true;
            }
        }else{
            return true;
        }
        return false;
    }
    /**
     * A Player target uses the pvp and invincible flags, any other non-null entity uses
     * damage-animals, and a null entity ends at false.
     */
    public boolean isAttackAllow(Player player, LivingEntity entity){
        if(main.getServer().getPluginManager().isPluginEnabled("WorldGuard")){
            String flags = PlaceholderAPI.setPlaceholders(player, "%worldguard_region_flags%".toLowerCase());
            if (entity instanceof Player) {
                String hasFlagPVP = PlaceholderAPI.setPlaceholders(player, "%worldguard_region_has_flag_pvp%".toLowerCase());
                String hasFlagINVINCIBLE = PlaceholderAPI.setPlaceholders(player, "%worldguard_region_has_flag_invincible%".toLowerCase());
                boolean option1 = false;
                boolean option2 = false;
                // Both flags present: true only when a pvp entry and an invincible entry each read
                // allow. An entry containing "pvp" is not also tested for "invincible".
                if(hasFlagPVP.equals("yes") && hasFlagINVINCIBLE.equals("yes")){
                    String[] flagsSeparate = flags.split(",");
                    for(String getFlag : flagsSeparate){
                        if(getFlag.contains("pvp")){
                            String[] flagSeparate = getFlag.split("=", 2);
                            String state = flagSeparate[1].toLowerCase().replace("[", "").replace("]","");
                            if(state.equals("allow")){
                                option1 = true;
                            }
                        }else if(getFlag.contains("invincible")){
                            String[] flagSeparate = getFlag.split("=", 2);
                            String state = flagSeparate[1].toLowerCase().replace("[", "").replace("]","");
                            if(state.equals("allow")){
                                option2 = true;
                            }
                        }
                    }
                    if (option1 && option2){
                        return true;
                    }
                }else if(hasFlagPVP.equals("yes") && hasFlagINVINCIBLE.equals("no")){
                    String[] flagsSeparate = flags.split(",");
                    for(String getFlag : flagsSeparate){
                        if(getFlag.contains("pvp")){
                            String[] flagSeparate = getFlag.split("=", 2);
                            String state = flagSeparate[1].toLowerCase().replace("[", "").replace("]","");
                            if(state.equals("allow")){
                                return true;
                            }
                        }
                    }
                }else if(hasFlagPVP.equals("no") && hasFlagINVINCIBLE.equals("yes")){
                    String[] flagsSeparate = flags.split(",");
                    for (String getFlag : flagsSeparate) {
                        if (getFlag.contains("invincible")) {
                            String[] flagSeparate = getFlag.split("=", 2);
                            String state = flagSeparate[1].toLowerCase().replace("[", "").replace("]", "");
                            if (state.equals("allow")) {
                                return true;
                            }
                        }
                    }
                }else if (hasFlagPVP.equals("no") && hasFlagINVINCIBLE.equals("no")){
                    return false;
                }
            }else if(entity != null){
                String hasFlagDA = PlaceholderAPI.setPlaceholders(player, "%worldguard_region_has_flag_damage-animals%".toLowerCase());
                // For damage-animals, "yes" needs an allowing entry, "no" gives true, and any
                // other answer gives false.
                if(hasFlagDA.equals("yes")){
                    String[] flagsSeparate = flags.split(",");
                    for(String getFlag : flagsSeparate){
                        if(getFlag.contains("damage-animals")){
                            String[] flagSeparate = getFlag.split("=", 2);
                            String state = flagSeparate[1].toLowerCase().replace("[", "").replace("]","");
                            if(state.equals("allow")){
                                return true;
                            }
                        }
                    }
                }else if(hasFlagDA.equals("no")){
                    return true;
                }
            }
        }else{
            return true;
        }
        return false;
    }
    /**
     * Player attackers follow isAttackAllow's pvp and invincible logic. Every other entity, null
     * included, goes to the version-gated mob-damage check.
     */
    public boolean isAttackedAllow(Player player, LivingEntity entity){
        if(main.getServer().getPluginManager().isPluginEnabled("WorldGuard")){
            String flags = PlaceholderAPI.setPlaceholders(player, "%worldguard_region_flags%".toLowerCase());
            if (entity instanceof Player) {
                String hasFlagPVP = PlaceholderAPI.setPlaceholders(player, "%worldguard_region_has_flag_pvp%".toLowerCase());
                String hasFlagINVINCIBLE = PlaceholderAPI.setPlaceholders(player, "%worldguard_region_has_flag_invincible%".toLowerCase());
                boolean option1 = false;
                boolean option2 = false;
                if(hasFlagPVP.equals("yes") && hasFlagINVINCIBLE.equals("yes")){
                    String[] flagsSeparate = flags.split(",");
                    for(String getFlag : flagsSeparate){
                        if(getFlag.contains("pvp")){
                            String[] flagSeparate = getFlag.split("=", 2);
                            String state = flagSeparate[1].toLowerCase().replace("[", "").replace("]","");
                            if(state.equals("allow")){
                                option1 = true;
                            }
                        }else if(getFlag.contains("invincible")){
                            String[] flagSeparate = getFlag.split("=", 2);
                            String state = flagSeparate[1].toLowerCase().replace("[", "").replace("]","");
                            if(state.equals("allow")){
                                option2 = true;
                            }
                        }
                    }
                    if (option1 && option2){
                        return true;
                    }
                }else if(hasFlagPVP.equals("yes") && hasFlagINVINCIBLE.equals("no")){
                    String[] flagsSeparate = flags.split(",");
                    for(String getFlag : flagsSeparate){
                        if(getFlag.contains("pvp")){
                            String[] flagSeparate = getFlag.split("=", 2);
                            String state = flagSeparate[1].toLowerCase().replace("[", "").replace("]","");
                            if(state.equals("allow")){
                                return true;
                            }
                        }
                    }
                }else if(hasFlagINVINCIBLE.equals("yes")){
                    String[] flagsSeparate = flags.split(",");
                    for (String getFlag : flagsSeparate) {
                        if (getFlag.contains("invincible")) {
                            String[] flagSeparate = getFlag.split("=", 2);
                            String state = flagSeparate[1].toLowerCase().replace("[", "").replace("]", "");
                            if (state.equals("allow")) {
                                return true;
                            }
                        }
                    }
                }else if (hasFlagPVP.equals("no") && hasFlagINVINCIBLE.equals("no")){
                    return false;
                }
            }else {
                // Servers whose version string names an older release, e.g. "(MC: 1.12.2)", skip
                // the mob check and end at false; "(MC: 1.21.10)" is not one of them.
                String version = Bukkit.getServer().getVersion();
                if(!version.contains("MC: 1.13") && !version.contains("MC: 1.12") && !version.contains("MC: 1.11") && !version.contains("MC: 1.10") && !version.contains("MC: 1.9") && !version.contains("MC: 1.8")){
                    // Only Mob entities are checked here, and any other entity ends at false. For
                    // mob-damage, "yes" needs an allowing entry, "no" gives true, and any other
                    // answer gives false.
                    if(entity instanceof Mob){
                        String hasFlagMD = PlaceholderAPI.setPlaceholders(player, "%worldguard_region_has_flag_mob-damage%".toLowerCase());
                        if(hasFlagMD.equals("yes")){
                            String[] flagsSeparate = flags.split(",");
                            for(String getFlag : flagsSeparate){
                                if(getFlag.contains("mob-damage")){
                                    String[] flagSeparate = getFlag.split("=", 2);
                                    String state = flagSeparate[1].toLowerCase().replace("[", "").replace("]","");
                                    if(state.equals("allow")){
                                        return true;
                                    }
                                }
                            }
                        }else if(hasFlagMD.equals("no")){
                            return true;
                        }
                    }
                }
            }
        }else{
            return true;
        }
        return false;
    }
}
