// Stand-in for the Bukkit API: an online player of the stand-in server.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;

public class Player extends CommandSender {
	private final boolean op;
	private final Set<String> permissions;
	private final Location location = new Location();

	/** An op holds every permission; otherwise only the named permissions are held. */
	public Player(String name, boolean op, Set<String> permissions, PrintStream out) {
		super(name, out);
		this.op = op;
		this.permissions = permissions;
	}

	public boolean hasPermission(Permission perm) {
		return op || permissions.contains(perm.getName());
	}

	public Location getLocation() {
		return location;
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		out.println("[" + getName() + "] sound " + sound.name());
	}
}
