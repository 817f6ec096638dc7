/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {

    boolean isOnline();

    World getWorld();

    Location getLocation();

    UUID getUniqueId();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
