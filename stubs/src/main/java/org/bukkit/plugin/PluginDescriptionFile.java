// Stand-in for the game server API's PluginDescriptionFile: what plugin.yml says of a plugin.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
    private final YamlConfiguration yaml;

    public PluginDescriptionFile(InputStream stream) {
        this.yaml = YamlConfiguration.loadConfiguration(new java.io.InputStreamReader(stream, java.nio.charset.StandardCharsets.UTF_8));
    }

    public String getName() {
        return yaml.getString("name");
    }

    public String getVersion() {
        return yaml.getString("version");
    }

    public String getMain() {
        return yaml.getString("main");
    }

    /** The plugin.yml entry of one command, or null when it declares no such command. */
    public Map<?, ?> getCommand(String name) {
        Object entry = yaml.get("commands." + name);
        return entry instanceof Map ? (Map<?, ?>) entry : null;
    }
}
