// Stand-in for the Bukkit API: a configuration kept in a file, with defaults that reads fall back to.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
	private final Map<String, Object> defaultValues = new LinkedHashMap<>();
	private final ConfigurationSection defaults = new ConfigurationSection(defaultValues);
	private final Options options = new Options();

	protected FileConfiguration(Map<String, Object> values) {
		super(values);
	}

	/**
	 * Options holds only copyDefaults here. Bukkit's configuration options also carry settings
	 * such as the path separator and the file header.
	 */
	public class Options {
		private boolean copyDefaults;

		/** When true, save writes every default whose path is missing, keeping the values set. */
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	public Options options() {
		return options;
	}

	public void addDefault(String path, Object value) {
		defaults.set(path, value);
	}

	@Override
	public Object get(String path) {
		Object value = super.get(path);
		return value != null ? value : defaults.get(path);
	}

	public void save(File file) throws IOException {
		if (options.copyDefaults) {
			copyMissing(defaultValues, values);
		}
		Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
		Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
	}

	@SuppressWarnings("unchecked")
	private static void copyMissing(Map<String, Object> from, Map<String, Object> to) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			if (entry.getValue() instanceof Map) {
				Object child = to.computeIfAbsent(entry.getKey(), key -> new LinkedHashMap<String, Object>());
				if (child instanceof Map) {
					copyMissing((Map<String, Object>) entry.getValue(), (Map<String, Object>) child);
				}
			} else {
				to.putIfAbsent(entry.getKey(), entry.getValue());
			}
		}
	}

	public abstract String saveToString();
}
