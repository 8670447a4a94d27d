// Stand-in for the Bukkit API: a few sound names that SoundName in config.yml may give.
package org.bukkit;

public enum Sound {
	BLOCK_NOTE_BLOCK_PLING, ENTITY_PLAYER_LEVELUP
}
