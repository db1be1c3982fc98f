// Stand-in for the game server API's PluginDescriptionFile: what plugin.yml says of a plugin.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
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

    public Set<String> getCommands() {
        ConfigurationSection commands = yaml.getConfigurationSection("commands");
        return commands == null ? Set.of() : commands.getKeys(false);
    }

    /** The plugin.yml entry of one command, or null when it declares no such command. */
    public Map<?, ?> getCommand(String name) {
        return getCommands().contains(name) && yaml.get("commands." + name) instanceof Map ? (Map<?, ?>) yaml.get("commands." + name) : null;
    }
}
