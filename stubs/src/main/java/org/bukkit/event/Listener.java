// Stand-in for the game server API's Listener marker.
package org.bukkit.event;

public interface Listener {
}
