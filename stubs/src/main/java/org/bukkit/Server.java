// Stand-in for a server that runs the Bukkit API: it loads one plug-in by its plugin.yml, enables it,
// carries out console lines (players joining and typing commands) and disables it at stop.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final CommandSender console;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private JavaPlugin plugin;

	/** A server working in folder that prints every message and sound to out. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		console = new CommandSender("CONSOLE", out);
		Bukkit.server = this;
	}

	/** java -jar stubs.jar PLUGIN.jar: runs the plug-in in the current folder with the console on standard input. */
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: java -jar stubs.jar <plug-in jar>");
			System.exit(2);
		}
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader());
		Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		server.enable(loader);
		server.run(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		server.disable();
	}

	/** Reads plugin.yml through the loader, creates its main class and enables it. */
	@SuppressWarnings("unchecked")
	public void enable(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
			// Only each command's usage is read from plugin.yml, unlike Bukkit. Bukkit also
			// registers a command's aliases and refuses a sender who lacks its declared permission
			// before onCommand runs.
			commands.put(entry.getKey().toLowerCase(), new Command((String) entry.getValue().get("usage")));
		}
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
	}

	/** Carries out console lines until stop or the end of input. */
	public void run(Reader input) throws IOException {
		BufferedReader reader = new BufferedReader(input);
		String line;
		while ((line = reader.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("join") && words.length > 1) {
				boolean op = words.length > 2 && words[2].equals("op");
				HashSet<String> granted = new HashSet<>(Arrays.asList(words).subList(op ? 3 : 2, words.length));
				players.put(words[1], new Player(words[1], op, granted, out));
			} else if (words[0].endsWith(":")) {
				String name = words[0].substring(0, words[0].length() - 1);
				Player player = players.get(name);
				if (player == null) {
					out.println("No player " + name + " is online");
				} else {
					dispatch(player, Arrays.copyOfRange(words, 1, words.length));
				}
			} else if (!words[0].isEmpty()) {
				dispatch(console, words);
			}
		}
	}

	public void disable() {
		plugin.onDisable();
	}

	private void dispatch(CommandSender sender, String[] words) {
		if (words.length == 0) {
			return;
		}
		String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
		Command command = commands.get(label.toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command");
			return;
		}
		try {
			if (!plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
				sender.sendMessage(command.getUsage().replace("<command>", label));
			}
		} catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			e.printStackTrace();
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}
}
