// Stand-in for the game server API's SkullMeta: a head's meta, its game profile in the private
// field "profile" (set by reflection, as the plugin does on a real server).
package org.bukkit.inventory.meta;

public class SkullMeta extends ItemMeta {
    private Object profile;
}
