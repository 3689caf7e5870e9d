// Stand-in for the Bukkit/CraftBukkit server (no registry serves it): only what the plug-in calls.
// It keeps the keys of config.yml flat, over the defaults that the plug-in's jar holds.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads config.yml and the jar's defaults as flat YAML maps, so a dotted path is read as one
 * literal key, unlike Bukkit, where a dotted path walks nested sections; a key in the file wins
 * over its default.
 */
public class FileConfiguration {
	private final File file;
	private final Map<String, Object> defaults;
	private final Map<String, Object> values;
	private boolean copyDefaults;

	public FileConfiguration(File file, URL defaults) throws IOException {
		this.file = file;
		this.defaults = load(defaults);
		values = file.exists() ? load(file.toURI().toURL()) : new LinkedHashMap<String, Object>();
	}

	private static Map<String, Object> load(URL url) throws IOException {
		InputStream in = url.openStream();
		try {
			Map<String, Object> map = new Yaml().load(in);
			return map == null ? new LinkedHashMap<String, Object>() : map;
		} finally {
			in.close();
		}
	}

	public Options options() {
		return new Options();
	}

	public class Options {
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	private Object get(String path) {
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public void save() throws IOException {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		if (copyDefaults) out.putAll(defaults);
		out.putAll(values);
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			new Yaml(options).dump(out, writer);
		} finally {
			writer.close();
		}
	}
}
