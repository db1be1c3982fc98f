// Stand-in for a host plug-in the plugin only looks for by name (NBTAPI, PlaceholderAPI): present
// and enabled, nothing more.
package standin;

import org.bukkit.plugin.Plugin;

public class HostPlugin implements Plugin {
    private final String name;

    public HostPlugin(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
