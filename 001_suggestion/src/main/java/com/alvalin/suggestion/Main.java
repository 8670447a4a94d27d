/*
 * Lets players submit free-text suggestions, stores them per player name in suggestions.yml in the
 * plugin's data folder, and lets permitted players list or clear them. onEnable loads or creates
 * that YAML file, writes default messages into the main config, registers the two permissions and
 * reads the prefix; onDisable saves the YAML and removes the permissions. Both commands share the
 * in-memory suggestionsFile and a cooldown map that is kept only in memory. Message templates have
 * their & colour codes translated before placeholders such as %prefix% are filled in.
 */
package com.alvalin.suggestion;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	Logger logger = this.getLogger();
	String prefix;
	
	public File suggestions;
	public FileConfiguration suggestionsFile;
	
	public Permission check = new Permission("suggestions.check");
	public Permission suggest = new Permission("suggestions.suggest");
	
	/**
	 * Maps a player name to the millisecond time of that player's last accepted suggestion; it is
	 * rebuilt empty on each enable, so cooldowns do not survive a reload.
	 */
	public HashMap<String, Long> cooldowns;
	
	//Enabler
	public void onEnable() {
		
		// makeConfig must run before the Prefix lookup below, because that is where the Prefix
		// default is added.
		makeFile();
		makeConfig();

		PluginManager pm = this.getServer().getPluginManager();
		
		//Register Permissions
		pm.addPermission(suggest);
		pm.addPermission(check);
		
		cooldowns = new HashMap<String, Long>();
		
		FileConfiguration config = this.getConfig();
		// The prefix is read only once here, so a changed Prefix value takes effect only after the
		// plugin is enabled again.
		prefix = ChatColor.translateAlternateColorCodes('&', config.getString("Prefix"));
		
	}
	
	//Disabler
	public void onDisable() {
		
		//Save File
		saveFile(suggestionsFile, suggestions);
		
		PluginManager pm = this.getServer().getPluginManager();
		
		//UnRegister Permission
		pm.removePermission(suggest);
		pm.removePermission(check);
		
	}
	
	public void makeFile() {
		//File Loading and Checking
		suggestions = new File(this.getDataFolder() + "/suggestions.yml");
		// When the file is absent, the loaded configuration is empty, and saving it creates the
		// file on disk.
		suggestionsFile = YamlConfiguration.loadConfiguration(suggestions);
		
		if(!suggestions.exists()) {
			saveFile(suggestionsFile, suggestions);
		}
	}
	
	private void makeConfig() {
		
		FileConfiguration config = this.getConfig();
		
		config.addDefault("Prefix", "&a|[&5Suggestion&a]|");
		config.addDefault("Cooldown", 300);
		config.addDefault("Messages.NoPermission", "%prefix% &cYou do not have permission to perform this command!");
		config.addDefault("Messages.IncorrectUsage", "%prefix% &cIncorrect command usage! \n&aCorrect Usage: &6%usage%");
		config.addDefault("Messages.Cooldown", "%prefix% &cYou cannot suggest another thing for &6%s% &cseconds!");
		config.addDefault("Messages.Suggested", "%prefix% &aSuggested &6%suggestion%");
		config.addDefault("Messages.NoSuggestions", "%prefix% &cThere are no suggestions!");
		config.addDefault("Messages.GetSuggestions", "%prefix% &6Suggestions: \n%suggestionsList%");
		config.addDefault("Messages.ClearedSuggestions", "%prefix% &aSuccessfully cleared suggestions!");

		// Copying defaults adds only keys missing from config.yml, so values the server owner
		// edited are kept when saveConfig writes the file.
		config.options().copyDefaults(true);
		saveConfig();
		
	}
	
	/**
	 * An IOException is printed rather than rethrown, so callers carry on as though the save
	 * succeeded.
	 */
	public void saveFile(FileConfiguration ymlConfig, File ymlFile) {
		try {
			ymlConfig.save(ymlFile);
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	//Commands
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		String message = "";
		
		//Suggest Command
		if(commandLabel.equalsIgnoreCase("suggest")) {
			
			//Command Sender
			if(!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "You Must Be A Player To Use This Command!");
				return false;
			}
			
			Player player = (Player) sender;
			FileConfiguration config = this.getConfig();
			
			if(!player.hasPermission(suggest)) {
				message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.NoPermission")).replace("%prefix%", prefix);
				player.sendMessage(message);
				return false;
			}
			
			if(args.length < 1) {
				message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.IncorrectUsage")).replace("%prefix%", prefix).replace("%usage%", "/suggest <suggestion>");
				player.sendMessage(message);
				return false;
			}
			
			int cooldownTime = config.getInt("Cooldown");
			
			if(cooldowns.containsKey(player.getName())) {
				
				// Both times are cut to whole seconds by integer division; e.g. last use 1,000,000
				// ms (1000 s), cooldown 300, now 1,200,000 ms (1200 s) gives 1000 + 300 - 1200 =
				// 100 seconds left, while zero or less falls through and allows the suggestion.
				long secondsLeft = ((cooldowns.get(player.getName()) / 1000) + cooldownTime) - (System.currentTimeMillis() / 1000);
				String seconds = String.valueOf(secondsLeft);
				if(secondsLeft > 0) {
					message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.Cooldown")).replace("%prefix%", prefix).replace("%s%", seconds);
					player.sendMessage(message);
					return true;
				}
				
			}
			
			StringBuilder str = new StringBuilder();
			// Joins the arguments with single spaces, e.g. ["more","pvp"] becomes "more pvp "
			// before the trailing space is cut; args holds at least one element here, so the
			// substring is safe.
			for(int i = 0; i < args.length; i++) {
				str.append(args[i] + " ");
			}
			String suggestion = str.toString();
			suggestion = suggestion.substring(0, suggestion.length()-1);
		
			// getStringList gives an empty list for a player with no entry yet, so the first
			// suggestion creates the list under Suggestions.<name>.
			List<String> currentSuggestions = suggestionsFile.getStringList("Suggestions." + player.getName());
			
			currentSuggestions.add(suggestion);
			suggestionsFile.set("Suggestions." + player.getName(), currentSuggestions);
			saveFile(suggestionsFile, suggestions);
			
			// The suggestion is inserted after colour translation, so & codes typed by players are
			// shown literally.
			message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.Suggested")).replace("%prefix%", prefix).replace("%suggestion%", suggestion);
			player.sendMessage(message);
			// The cooldown starts only after a suggestion is stored, so rejected attempts never
			// start one.
			cooldowns.put(sender.getName(), System.currentTimeMillis());
			
			return true;
			
		}else if(commandLabel.equalsIgnoreCase("suggestions")) {
			
			//Command Sender
			if(!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "You Must Be A Player To Use This Command!");
				return false;
			}
			
			Player player = (Player) sender;
			FileConfiguration config = this.getConfig();
			
			if(!player.hasPermission(check)) {
				message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.NoPermission")).replace("%prefix%", prefix);
				player.sendMessage(message);
				return false;
			}
			
			// A missing Suggestions section means nothing has been suggested since the file was
			// created or last cleared.
			if(suggestionsFile.getConfigurationSection("Suggestions") != null) {
				
				// With no argument or "view" the list is shown, "clear" clears it, and any other
				// first argument gets the usage message.
				if(args.length >= 1 && !args[0].equalsIgnoreCase("view")) {
					
					if(args[0].equalsIgnoreCase("clear")) {
						// Clearing changes only the in-memory configuration; disk is updated at
						// the next saveFile call, from a new suggestion or onDisable.
						suggestionsFile.set("Suggestions", null);
						message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.ClearedSuggestions")).replace("%prefix%", prefix);
						player.sendMessage(message);
						return true;
					}
					
					message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.IncorrectUsage")).replace("%prefix%", prefix).replace("%usage%", "/suggestions [view/clear]");
					player.sendMessage(message);
					return false;
				}
				
				Set<String> currentSuggestions = suggestionsFile.getConfigurationSection("Suggestions").getKeys(false);
				
				if(currentSuggestions.isEmpty() || currentSuggestions == null) {
					message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.NoSuggestions")).replace("%prefix%", prefix);
					player.sendMessage(message);
					return true;
				}
				
				
				StringBuilder str = new StringBuilder();
					
				// Each suggester's name goes on its own line, followed by that player's
				// suggestions, each on a line starting with "- ".
				for(String suggester : currentSuggestions) {
					str.append(ChatColor.GREEN + suggester + "\n");
					for(String suggestion : suggestionsFile.getStringList("Suggestions." + suggester)) {
						str.append(ChatColor.GREEN + "- " + ChatColor.GOLD + suggestion + "\n");
					}
				}
				
				String suggestions = str.toString();
				
				message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.GetSuggestions")).replace("%prefix%", prefix).replace("%suggestionsList%", suggestions);
				player.sendMessage(message);
				
			}else {
				message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.NoSuggestions")).replace("%prefix%", prefix);
				player.sendMessage(message);
			}
			
			return true;
		}
		
		// Matching is on the label that was typed, so only the exact labels suggest and
		// suggestions are handled.
		return false;
		
	}
	
}
