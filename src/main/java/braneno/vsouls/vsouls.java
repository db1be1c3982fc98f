package braneno.vsouls;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import braneno.vsouls.ActionsSoul.BreakingAction;
import braneno.vsouls.ActionsSoul.BuildingAction;
import braneno.vsouls.ActionsSoul.FishingAction;
import braneno.vsouls.ActionsSoul.KillingAction;
import braneno.vsouls.Soul.CommandsSoul;
import braneno.vsouls.Soul.RewardSoul;
import braneno.vsouls.Soul.SecuritySoul;
import braneno.vsouls.Soul.StatusSoul;
import braneno.vsouls.SoulUpgrader.SoulUpgrader;
import braneno.vsouls.Utilities.PAPISouls;
import braneno.vsouls.Utilities.SoulsTabCompleter;

/**
 * Plugin main class. It owns the config map, the messages file and the set of soul codes that the
 * other classes read through it.
 */
public final class vsouls extends JavaPlugin {

    /**
     * Field initializers run when the plugin object is built, before onEnable.
     */
    SoulUpgrader SoulUpgrader = new SoulUpgrader(this);

    // -- --Details-- --
    PluginDescriptionFile pdffile = this.getDescription();
    public String version = pdffile.getVersion();
    // -- --Configuraciones-- --
    public String rutaConfig;
    private FileConfiguration messagesdata = null;
    private File messagesFile = null;
    // -- --Maps-- --
    private Map<String, FileConfiguration> saveFile;
    private Map<String, String> soulsName;
    // -- --Habilitar/Deshabilitar-- --//
    @Override
    public void onEnable() {

        // Order matters. registerSouls reads Config.Souls from getConfig(), so the config file
        // must be in place first. config.yml must contain that section, or startup throws.
        registerCommands();
        registerConfig();
        registerMessages();
        registerSouls();
        loadFile();

        // Verificar si se tiene el plugin "NBTAPI" para poder ejecutar distintas funciones //
        Plugin NBTAPI = this.getServer().getPluginManager().getPlugin("NBTAPI");
        // Listeners and the placeholder expansion are registered only when NBTAPI is present;
        // without it only the command is set up.
        if (NBTAPI != null) {
            SoulUpgrader.upgradeOnline(); // Actualizar las almas de los jugadores en línea //
            getServer().getPluginManager().registerEvents(new RewardSoul(this), this); // Registro del evento para las recompensas de las Almas //
            getServer().getPluginManager().registerEvents(new BreakingAction(this), this); // Registro del evento para la accion de romper //
            getServer().getPluginManager().registerEvents(new KillingAction(this), this); // Registro del evento para la accion de matar //
            getServer().getPluginManager().registerEvents(new BuildingAction(this), this); // Registro del evento para la accion de construir //
            getServer().getPluginManager().registerEvents(new FishingAction(this), this); // Registro del evento para la accion de pescar //
            getServer().getPluginManager().registerEvents(new StatusSoul(this), this); // Registro del evento para la actualizacion de Status //
            getServer().getPluginManager().registerEvents(new SecuritySoul(this), this); // Registro del evento de seguridad de las almas //
            // Registro de expansion para el plugin PlaceholderAPI //
            if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                new PAPISouls(this).register();
            }
        }

        // -- --Text on enable-- --
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&fV-Souls&8] &fHas been enabled. Version: &7" + version));
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&fV-Souls&8] &fCreated by Ardent"));

    }

    @Override
    public void onDisable() {
        // -- --Text on disable-- --
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&fV-Souls&8] &fHas been disabled. Version: &7" + version));
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&fV-Souls&8] &fCreated by Ardent"));
    }

    // -- --Registro de comandos-- --
    public void registerCommands() {
        // getCommand gives null when plugin.yml does not declare the command, so startup fails
        // here in that case.
        Objects.requireNonNull(getCommand("vsouls")).setExecutor(new CommandsSoul(this));
        Objects.requireNonNull(getCommand("vsouls")).setTabCompleter(new SoulsTabCompleter(this));
    }

    // -- --Registro de configs-- --
    // Configuración general //
    public void registerConfig() {
        File config = new File(getDataFolder(), "config.yml");
        rutaConfig = config.getPath();
        // Defaults are written only when the file is absent; an existing config.yml is never
        // rewritten here.
        if (!config.exists()) {
            this.getConfig().options().copyDefaults(true);
            saveConfig();
        }
    }

    // Configuración de mensajes //
    public FileConfiguration getMessages() {
        if (this.messagesdata == null) {
            reloadMessages();
        }
        return this.messagesdata;
    }

    public void reloadMessages() {
        // The file is set only on the first load; later reloads reuse the same path.
        if (this.messagesdata == null) {
            this.messagesFile = new File(getDataFolder(), "messages.yml");
        }
        this.messagesdata = YamlConfiguration.loadConfiguration(this.messagesFile);
        // The defaults come from the messages.yml bundled in the jar; this throws if the jar has
        // none.
        Reader defConfigStream = new InputStreamReader(Objects.requireNonNull(this.getResource("messages.yml")), StandardCharsets.UTF_8);
        if (defConfigStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            this.messagesdata.setDefaults(defConfig);
        }
    }
    public void saveMessages() {
        try {
            this.messagesdata.save(this.messagesFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults are copied out only when messages.yml does not exist yet.
     */
    public void registerMessages() {
        this.messagesFile = new File(getDataFolder(), "messages.yml");
        if (!this.messagesFile.exists()) {
            this.getMessages().options().copyDefaults(true);
            saveMessages();
        }
    }

    // -- --Map de configuraciones-- --
    public void loadFile() {
        // Map para configuraciones //
        this.saveFile = new HashMap<>();

        // Clave, Valor //
        FileConfiguration config = this.getConfig(); this.saveFile.put("Config", config);

    }

    // -- --Funciones de Config --
    // Obtener la configuración guardada en el Map --
    public FileConfiguration getConfigFile() {
        // Built lazily. The entry is the object getConfig() returned when the map was filled.
        if (this.saveFile == null) {
            this.loadFile();
        }
        return this.saveFile.get("Config");
    }

    // Método para recargar la información del Map en caso de reload del plugin //
    public void reloadConfigFile() {
        if (this.saveFile != null) {
            this.saveFile.clear();
        }
        // Only the map is rebuilt; the file is not reread here, so this returns whatever
        // getConfig() currently holds.
        this.loadFile();
    }

    // -- --Map de almas-- --
    public void registerSouls() {
        // Map para los nombres de las almas //
        this.soulsName = new HashMap<>();

        // Obtencion de las secciones en config de las almas //
        List<String> configSoulsName = new ArrayList<>(this.getConfig().getConfigurationSection("Config.Souls").getKeys(false));
        if (!configSoulsName.isEmpty()) {
            // Keys are the code values, so sections sharing a code collapse into one entry. A
            // section without a code adds a null key.
            for (String configSoul : getConfig().getConfigurationSection("Config.Souls").getKeys(false)) {
                String code = this.getConfig().getString("Config.Souls." + configSoul + ".code");
                this.soulsName.put(code, code);

            }
        }
    }
    // -- --Funciones Souls-- --
    // Obtener información de las key de Souls --
    public Set<String> getSouls() {
        // Built lazily; the result is the map's live key view.
        if (this.soulsName == null) {
            this.registerSouls();
        }
        return this.soulsName.keySet();
    }

}
