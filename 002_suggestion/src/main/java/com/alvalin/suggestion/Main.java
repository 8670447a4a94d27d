package com.alvalin.suggestion;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. /suggest stores suggestions in suggestions.yml as a list per player name,
 * and /suggestions lists or clears them for holders of suggestions.check.
 */
public class Main extends JavaPlugin {
    //Initializing logger & prefix variables
    Logger logger = getLogger();
    String prefix;

    //suggestions.yml file variables
    public File suggestions;
    public FileConfiguration suggestionsFile;

    //Creating the permissions
    public Permission check = new Permission("suggestions.check");
    public Permission suggest = new Permission("suggestions.suggest");

    //For cooldowns
    public HashMap<String, Long> cooldowns;

    /**
     * makeConfig must run before prefix is read, so that the Prefix default exists in the config.
     */
    public void onEnable(){
        makeFile();
        makeConfig();

        //Enable the permissions
        PluginManager pm = getServer().getPluginManager();
        pm.addPermission(suggest);
        pm.addPermission(check);

        //Initialize the hashmap
        cooldowns = new HashMap<String, Long>();

        FileConfiguration config = getConfig();
        // The prefix is translated once here. Config changes made later do not reach it until the
        // next enable.
        prefix = ChatColor.translateAlternateColorCodes('&', config.getString("Prefix"));
    }

    public void onDisable(){
        // Writes any unsaved in-memory changes, such as a clear, before the plugin goes away.
        saveFile(suggestionsFile, suggestions);

        //When the plugin is disabled, permissions should be removed
        PluginManager pm = getServer().getPluginManager();
        pm.removePermission(suggest);
        pm.removePermission(check);
    }

    //Make the suggestions.yml file
    public void makeFile(){
        suggestions = new File(this.getDataFolder() + "/suggestions.yml");
        // A missing file loads as an empty configuration. Saving it below creates suggestions.yml
        // with no Suggestions section.
        suggestionsFile = YamlConfiguration.loadConfiguration(suggestions);

        if(!suggestions.exists()){
            saveFile(suggestionsFile, suggestions);
        }
    }

    //Make default configuration
    private void makeConfig(){
        FileConfiguration config = getConfig();

        //Set defaults in the config
        config.addDefault("Prefix", "&a|[&5Suggestion&a]|");
        config.addDefault("SoundName", "ENTITY_PLAYER_LEVELUP");
        config.addDefault("Cooldown", 300);
        config.addDefault("Messages.NoPermission", "%prefix% &cYou do not have permission to perform this command!");
        config.addDefault("Messages.IncorrectUsage", "%prefix% &cIncorrect command usage! \n&aCorrect Usage: &6%usage%");
        config.addDefault("Messages.Cooldown", "%prefix% &cYou cannot suggest another thing for &6%s% &cseconds!");
        config.addDefault("Messages.Suggested", "%prefix% &aSuggested &6%suggestion%");
        config.addDefault("Messages.GotSuggestion", "%prefix% &6%player% &asuggested &6%suggestion%");
        config.addDefault("Messages.NoSuggestions", "%prefix% &cThere are no suggestions!");
        config.addDefault("Messages.GetSuggestions", "%prefix% &6Suggestions: \n%suggestionsList%");
        config.addDefault("Messages.ClearedSuggestions", "%prefix% &aSuccessfully cleared suggestions!");

        //Copy the config defaults and save it
        config.options().copyDefaults(true);
        // copyDefaults writes missing keys into config.yml. Values already set there are left as
        // they are.
        saveConfig();
    }

    //Saves a yml configuration to its file
    public void saveFile(FileConfiguration ymlConfig, File ymlFile){
        // A failed save is only printed, and callers carry on as if it succeeded.
        try{
            ymlConfig.save(ymlFile);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        String message = "";

        if(commandLabel.equalsIgnoreCase("suggest")) {
            if(!(sender instanceof Player)){
                sender.sendMessage(ChatColor.RED + "You Must Be A Player To Use This Command!");
                // Returning false makes Bukkit also send the command's usage text.
                return false;
            }

            //Initialize variables
            Player player = (Player) sender;
            FileConfiguration config = getConfig();

            //Check if the player's permission is correct
            if(!player.hasPermission(suggest)){
                message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.NoPermission")).replaceAll("%prefix%", prefix);
                player.sendMessage(message);
                return false;
            }

            //Check if the person provided a suggestion
            if(args.length < 1){
                message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.IncorrectUsage")).replaceAll("%prefix%", prefix).replaceAll("%usage%", "/suggest <suggestion>");
                player.sendMessage(message);
                return false;
            }

            //Configured cooldown, in seconds
            int cooldownTime = config.getInt("Cooldown");
            //Check is the player is on cooldown
            if(cooldowns.containsKey(player.getName())){
                // With the default Cooldown of 300, a stamp of 100,000 ms checked at 102,000 ms
                // gives 100 + 300 - 102 = 298 seconds left. At zero or below, the player may
                // suggest again.
                long secondsLeft = ((cooldowns.get(player.getName()) / 1000) + cooldownTime) - (System.currentTimeMillis() / 1000);

                if(secondsLeft > 0){
                    message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.Cooldown")).replaceAll("%prefix%", prefix).replaceAll("%s%", String.valueOf(secondsLeft));
                    player.sendMessage(message);
                    return true;
                }
            }

            //Get everything past /suggest
            StringBuilder str = new StringBuilder();
            for(int i = 0; i < args.length; i++){
                str.append(args[i] + " ");
            }
            String suggestion = str.toString();
            // args has at least one element here, so at least one trailing space was appended and
            // this cut always stays in range.
            String suggestionFinal = suggestion.substring(0, suggestion.length()-1);

            //Get the suggestion to the .yml file
            List<String> currentSuggestions = suggestionsFile.getStringList("Suggestions." + player.getName());
            // getStringList gives an empty list for a player with no entry, so the first
            // suggestion starts a new list.
            currentSuggestions.add(suggestionFinal);
            suggestionsFile.set("Suggestions." + player.getName(), currentSuggestions);
            saveFile(suggestionsFile, suggestions);

            //Let the player know that they have made a suggestion
            message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.Suggested")).replaceAll("%prefix%", prefix).replaceAll("%suggestion%", Matcher.quoteReplacement(suggestionFinal));
            player.sendMessage(message);

            //Go through the players and send them a message if they have permission to view suggestions
            for(Player p : Bukkit.getOnlinePlayers()){
                if(p.hasPermission(check)){
                    // Sound.valueOf throws on a name that is not a Sound constant, which would
                    // stop the loop before this player is messaged. Upper-casing lets lowercase
                    // names in the config work.
                    p.playSound(p.getLocation(), Sound.valueOf(config.getString("SoundName").toUpperCase()), 1, 1);
                    message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.GotSuggestion")).replaceAll("%prefix%", prefix).replaceAll("%suggestion%", Matcher.quoteReplacement(suggestionFinal)).replaceAll("%player%", player.getName());
                    p.sendMessage(message);
                }
            }
            // The stamp is recorded only after a suggestion has been stored and broadcast, so
            // refused attempts never start a cooldown. Entries are keyed by name, never removed,
            // and live only in memory, so onEnable starts with an empty map.
            cooldowns.put(sender.getName(), System.currentTimeMillis());
            return true;
        }
        else if(commandLabel.equalsIgnoreCase("suggestions")){
            if(!(sender instanceof Player)){
                sender.sendMessage(ChatColor.RED + "You Must Be A Player To Use This Command!");
                return false;
            }
            //Initialize a different set of variables
            Player player = (Player) sender;
            FileConfiguration config = getConfig();

            //Check if the player's permission is correct
            if(!player.hasPermission(check)){
                message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.NoPermission")).replaceAll("%prefix%", prefix);
                player.sendMessage(message);
                return false;
            }

            //Check if there are suggestions
            if(suggestionsFile.getConfigurationSection("Suggestions") != null) {
                //A first argument other than "view" must be "clear", otherwise the usage is wrong
                if (args.length >= 1 && !args[0].equalsIgnoreCase("view")) {
                    if (args[0].equalsIgnoreCase("clear")) {
                        // This only changes the in-memory file. It reaches disk on the next
                        // suggestion's save or in onDisable.
                        suggestionsFile.set("Suggestions", null);
                        message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.ClearedSuggestions")).replaceAll("%prefix%", prefix);
                        player.sendMessage(message);
                        return true;
                    }
                    message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.IncorrectUsage")).replaceAll("%prefix%", prefix).replaceAll("%usage%", "/suggestions [view/clear]");
                    player.sendMessage(message);
                    return false;
                }
                //Initialize the set so I can loop through each key & also for when there are no suggestions
                Set<String> currentSuggestions = suggestionsFile.getConfigurationSection("Suggestions").getKeys(false);
                //Check if the suggestions is not null or empty. Aka there are no suggestions
                if (!currentSuggestions.isEmpty() && currentSuggestions != null) {
                    //Build the list of suggestions
                    StringBuilder str = new StringBuilder();
                    // Each key is a suggester's name, followed by that player's suggestions in the
                    // order they were added.
                    for (String suggester : currentSuggestions) {
                        //Adds the name of the suggester
                        str.append(ChatColor.GREEN + suggester + "\n");
                        //Adds all the suggestions of that suggester
                        for (String suggestion : suggestionsFile.getStringList("Suggestions." + suggester)) {
                            str.append(ChatColor.GREEN + "- " + ChatColor.GOLD + suggestion + "\n");
                        }
                    }
                    //Sends all the suggestions to the message variable
                    String suggestions = str.toString();
                    //End message and send the command user the message
                    message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.GetSuggestions")).replaceAll("%prefix%", prefix).replaceAll("%suggestionsList%", Matcher.quoteReplacement(suggestions));
                    player.sendMessage(message);
                    return true;
                }
                message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.NoSuggestions")).replaceAll("%prefix%", prefix);
                player.sendMessage(message);
            }
            else{
                // The section is absent before the first suggestion and after a clear.
                message = ChatColor.translateAlternateColorCodes('&', config.getString("Messages.NoSuggestions")).replaceAll("%prefix%", prefix);
                player.sendMessage(message);
            }
            return true;
        }
        return false;
    }
}
