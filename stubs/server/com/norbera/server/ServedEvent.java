// Part of the event server stand-in (stubs/server, see README): not the real NorbeRa server.
package com.norbera.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An event of the server, below doc/clients/<org>/<confid>/: data/ holds manifest.xml, the files of
 * its Items (<s>_<vers>.<type>), alert.jet and ad.xml; other folders (event_static_images/, ...) hold images.
 * Files are read at request time from folders laid out like doc/clients/<org>/<confid>/ (the first
 * that has the file wins). A build published here (publish, derive) keeps its data files in memory,
 * in front of the folders.
 */
public class ServedEvent {

	// The tags read and rewritten here, found as text (the XML classes on the test classpath are android-all's)
	private static final Pattern TAG = Pattern.compile("<(Manifest|Item)\\s[^>]*>");
	private static final Pattern COMMENT = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
	private static final Pattern DEFINE = Pattern.compile("<Define\\s[^>]*>");
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:]+)\\s*=\\s*\"([^\"]*)\"");

	private final String org;
	private final String confid;
	private final List<File> folders;
	private final Map<String, byte[]> published = new HashMap<>(); // data/ files by name

	ServedEvent(String org, String confid, List<File> folders) {
		this.org = org;
		this.confid = confid;
		this.folders = folders;
	}

	public String getOrg() {
		return org;
	}

	public String getConfid() {
		return confid;
	}

	// "<org>/<confid>", the event's path in projects.xml
	public String getPath() {
		return org + "/" + confid;
	}

	// A file below doc/clients/<org>/<confid>/, or null if there is none
	public synchronized byte[] getFile(String path) throws IOException {
		if (path.startsWith("data/") && published.containsKey(path.substring(5))) {
			return published.get(path.substring(5));
		}
		for (File folder : folders) {
			File file = new File(folder, path);
			if (file.isFile()) {
				return Files.readAllBytes(file.toPath());
			}
		}
		return null;
	}

	// The build of the manifest served now (Manifest@build)
	public synchronized int getBuild() throws IOException {
		Matcher tag = TAG.matcher(getManifest());
		while (tag.find()) {
			if (tag.group(1).equals("Manifest")) {
				return Integer.parseInt(getAttributes(tag.group()).get("build").trim());
			}
		}
		throw new IOException("No <Manifest build=..> in " + confid + "'s manifest.xml");
	}

	/**
	 * Publishes the next build: its manifest names every Item <s>_<build>.<type>, with the content
	 * given in changed (by the Item's name s) or else the content of the build before.
	 * @return the new build
	 */
	public synchronized int publish(Map<String, byte[]> changed) throws IOException {
		Map<String, byte[]> files = makeBuild(getBuild() + 1, changed);
		published.clear();
		published.putAll(files);
		return getBuild();
	}

	// A new event at build 1 (projects.xml hides build 0) with this one's files, the Items in changed (by name) replaced
	ServedEvent derive(String org, String confid, Map<String, byte[]> changed) throws IOException {
		ServedEvent event = new ServedEvent(org, confid, folders);
		event.published.putAll(makeBuild(1, changed));
		return event;
	}

	// package_<build>.zip: manifest.xml and the files of its Items, flat; null unless build is the one served
	public synchronized byte[] getPackage(int build) throws IOException {
		if (build != getBuild()) {
			return null;
		}
		Map<String, byte[]> entries = new HashMap<>();
		entries.put("manifest.xml", getFile("data/manifest.xml"));
		for (Map<String, String> item : getItems()) {
			entries.put(getItemName(item, item.get("vers")), getItemFile(item));
		}
		return zip(entries);
	}

	// alert.zip: alert.jet
	public synchronized byte[] getAlertZip() throws IOException {
		byte[] alert = getFile("data/alert.jet");
		return alert == null ? null : zip(Map.of("alert.jet", alert));
	}

	// A define of the event (<Define name=".." value=".."/>): from the defines Item, else from data/defines_0.xml; "" if it has none
	public synchronized String getDefine(String name) throws IOException {
		byte[] defines = getFile("data/defines_0.xml");
		for (Map<String, String> item : getItems()) {
			if (item.get("s").startsWith("defines")) {
				defines = getItemFile(item);
			}
		}
		if (defines != null) {
			Matcher tag = DEFINE.matcher(COMMENT.matcher(new String(defines, StandardCharsets.UTF_8)).replaceAll(""));
			while (tag.find()) {
				Map<String, String> define = getAttributes(tag.group());
				if (name.equals(define.get("name"))) {
					return define.getOrDefault("value", "");
				}
			}
		}
		return "";
	}

	private Map<String, byte[]> makeBuild(int build, Map<String, byte[]> changed) throws IOException {
		Map<String, byte[]> files = new HashMap<>();
		Set<String> unknown = new HashSet<>(changed.keySet());
		String vers = String.valueOf(build);
		StringBuffer manifest = new StringBuffer();
		Matcher tag = TAG.matcher(getManifest());
		while (tag.find()) {
			String text = tag.group();
			if (tag.group(1).equals("Manifest")) {
				text = setAttribute(text, "build", vers);
			} else {
				Map<String, String> item = getAttributes(text);
				String s = item.get("s");
				String name = getItemName(item, vers);
				files.put(name, changed.containsKey(s) ? changed.get(s) : getItemFile(item));
				unknown.remove(s);
				text = setAttribute(text, "vers", vers);
				if (item.getOrDefault("url", "").startsWith("./")) {
					text = setAttribute(text, "url", "./" + name);
				}
			}
			tag.appendReplacement(manifest, Matcher.quoteReplacement(text));
		}
		tag.appendTail(manifest);
		if (!unknown.isEmpty()) {
			throw new IllegalArgumentException("Not Items of " + confid + "'s manifest: " + unknown);
		}
		files.put("manifest.xml", manifest.toString().getBytes(StandardCharsets.UTF_8));
		return files;
	}

	// manifest.xml without its comments
	private String getManifest() throws IOException {
		byte[] manifest = getFile("data/manifest.xml");
		if (manifest == null) {
			throw new IOException("No data/manifest.xml for " + confid + " in " + folders);
		}
		return COMMENT.matcher(new String(manifest, StandardCharsets.UTF_8)).replaceAll("");
	}

	// The attributes of the manifest's Items
	private List<Map<String, String>> getItems() throws IOException {
		List<Map<String, String>> items = new ArrayList<>();
		Matcher tag = TAG.matcher(getManifest());
		while (tag.find()) {
			if (tag.group(1).equals("Item")) {
				items.add(getAttributes(tag.group()));
			}
		}
		return items;
	}

	// The name the app gives an Item's file: <s>_<vers>.<type>
	private static String getItemName(Map<String, String> item, String vers) {
		return item.get("s") + "_" + vers + "." + item.get("type");
	}

	// An Item's file: data/ + its url without "./", else data/<s>_<vers>.<type>
	private byte[] getItemFile(Map<String, String> item) throws IOException {
		String url = item.getOrDefault("url", "");
		String path = "data/" + (url.startsWith("./") ? url.substring(2) : getItemName(item, item.get("vers")));
		byte[] file = getFile(path);
		if (file == null) {
			throw new IOException("No " + path + " for " + confid + "'s Item " + item.get("s"));
		}
		return file;
	}

	private static Map<String, String> getAttributes(String tag) {
		Map<String, String> attributes = new HashMap<>();
		Matcher attribute = ATTRIBUTE.matcher(tag);
		while (attribute.find()) {
			attributes.put(attribute.group(1), attribute.group(2).replace("&quot;", "\"").replace("&lt;", "<")
					.replace("&gt;", ">").replace("&apos;", "'").replace("&amp;", "&"));
		}
		return attributes;
	}

	// The tag with the attribute set to the value (a build number or a file name: nothing to escape)
	private static String setAttribute(String tag, String name, String value) {
		Matcher attribute = Pattern.compile("(\\s" + name + "\\s*=\\s*)\"[^\"]*\"").matcher(tag);
		if (attribute.find()) {
			return tag.substring(0, attribute.start()) + attribute.group(1) + "\"" + value + "\"" + tag.substring(attribute.end());
		}
		int end = tag.endsWith("/>") ? tag.length() - 2 : tag.length() - 1;
		return tag.substring(0, end) + " " + name + "=\"" + value + "\"" + tag.substring(end);
	}

	private static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(entry.getKey()));
				zip.write(entry.getValue());
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}
}
