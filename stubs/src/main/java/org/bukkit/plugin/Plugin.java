// Stand-in for the game server API's Plugin: a loaded plug-in, known by its name.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();
}
