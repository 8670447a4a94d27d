// Stand-in for the Bukkit API: the stand-in server's register of permissions.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.permissions.Permission;

public class PluginManager {
	private final Map<String, Permission> permissions = new HashMap<>();

	public void addPermission(Permission perm) {
		permissions.put(perm.getName(), perm);
	}

	public void removePermission(Permission perm) {
		permissions.remove(perm.getName());
	}

	public Permission getPermission(String name) {
		return permissions.get(name);
	}
}
