// Stand-in for the WorldGuard plug-in: the flags of one region that covers the whole world, set
// with "rg flag <flag> <allow|deny>" (or cleared with "rg flag <flag>"), and its "worldguard"
// placeholders: region_flags gives name=VALUE entries joined by ",", region_has_flag_<flag> yes or no.
package standin;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public class WorldGuard extends HostPlugin {
    private final Map<String, String> flags = new TreeMap<>();

    public WorldGuard() {
        super("WorldGuard");
    }

    /** Sets a flag to ALLOW or DENY, or clears it when value is null; gives what the console says. */
    public synchronized String flag(String flag, String value) {
        if (value == null) {
            flags.remove(flag.toLowerCase());
            return "Region flag " + flag + " removed";
        }
        if (!value.equalsIgnoreCase("allow") && !value.equalsIgnoreCase("deny")) {
            return "Usage: rg flag <flag> <allow|deny>";
        }
        flags.put(flag.toLowerCase(), value.toUpperCase());
        return "Region flag " + flag + " set to " + value.toUpperCase();
    }

    public PlaceholderExpansion expansion() {
        return new PlaceholderExpansion() {
            @Override
            public String getIdentifier() {
                return "worldguard";
            }

            @Override
            public String getAuthor() {
                return "stand-in";
            }

            @Override
            public String getVersion() {
                return "1";
            }

            @Override
            public String onPlaceholderRequest(Player player, String params) {
                synchronized (WorldGuard.this) {
                    if (params.equals("region_flags")) {
                        return flags.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(","));
                    }
                    if (params.startsWith("region_has_flag_")) {
                        return flags.containsKey(params.substring("region_has_flag_".length())) ? "yes" : "no";
                    }
                    return null;
                }
            }
        };
    }
}
