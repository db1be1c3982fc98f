// Stand-in for the game server API's JavaPlugin: the plugin's description (from plugin.yml, ready
// while the plugin object is built), its data folder, config.yml with the jar's copy as defaults,
// its resources and its commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private static PluginDescriptionFile loadingDescription;
    private static File loadingFolder;
    private static Server loadingServer;

    private final PluginDescriptionFile description = loadingDescription;
    private final File dataFolder = loadingFolder;
    private final Server server = loadingServer;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;
    private boolean enabled;

    /** Builds the plugin's main class as a server loads it, its description set before any field. */
    public static synchronized JavaPlugin load(PluginDescriptionFile description, File dataFolder, Server server)
            throws ReflectiveOperationException {
        loadingDescription = description;
        loadingFolder = dataFolder;
        loadingServer = server;
        return (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            // A failed save prints a stack trace here; the real plugin logs a severe message
            // through its logger.
            e.printStackTrace();
        }
    }

    /** The command plugin.yml declares under that name, or null; its usage defaults to "/name". */
    public PluginCommand getCommand(String name) {
        // Only the exact name declared in plugin.yml is found, not an alias or a "plugin:name"
        // form, which the real lookup through the server's command map accepts.
        Map<?, ?> entry = description.getCommand(name);
        return entry == null ? null : commands.computeIfAbsent(name,
                n -> new PluginCommand(n, entry.get("usage") == null ? "/" + n : String.valueOf(entry.get("usage"))));
    }
}
