// Build step run by exec-maven-plugin in generate-sources (see BUILD-NOTES.md): puts the AARs' classes on the class
// paths, links src/main/res with the AARs' resources through Debian's aapt into target/resources.ap_, writes the R
// classes, Robolectric's test_config.properties, and target/main-src: src/main/java less the pom's exclusion list.
// Arguments: <basedir> <aapt> <framework-res.apk> [excluded source paths, relative to src/main/java]...
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * Each of these packages gets an R class holding every symbol of the merged R.txt. Other
     * packages found in AAR manifests get only the symbols of their own R.txt.
     */
    static final String[] APP_PACKAGES = {"com.obneza", "com.lordafen.aepssdk", "com.lordafen.scandata",
            "com.welsaro.android.sdk.ekyc", "com.payu.ui"};
    static Path base, target;
    /**
     * Framework attribute names with no "android:" prefix, filled by loadKnownAttrs. It stays
     * empty on runs where the AAR stamp is unchanged, but copyRes runs only on those stamp-changed
     * runs too.
     */
    static Set<String> knownAttrs = new HashSet<>();
    /**
     * Macro name to trimmed body, gathered from the res/values XML of every main AAR. If two AARs
     * define a macro with the same name, the one read later wins.
     */
    static Map<String, String> macros = new HashMap<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        String aapt = args[1], framework = args[2];
        // Everything after the third argument is an exclusion. They are matched against relative
        // paths written with '/', so they must use forward slashes.
        Set<String> excludes = new HashSet<>(Arrays.asList(args).subList(3, args.length));
        syncSources(base.resolve("src/main/java"), target.resolve("main-src"), excludes);

        List<Path> mainAars = readList(target.resolve("aar-main.txt"));
        List<Path> testAars = readList(target.resolve("aar-test.txt"));
        // An AAR that is on both lists is unpacked only into target/classes.
        testAars.removeAll(mainAars);
        Path stamp = target.resolve("aar.stamp");
        // Any change in the content or order of either list counts as a new key, so extraction and
        // resource copying run again.
        String key = mainAars + "\n" + testAars;
        Path aarRes = target.resolve("aar-res");
        if (!Files.exists(stamp) || !Files.readString(stamp).equals(key)) {
            // The copied resources are wiped first, so those of an AAR that left the list do not
            // linger.
            deleteTree(aarRes);
            for (Path aar : mainAars) extractClasses(aar, target.resolve("classes"));
            for (Path aar : testAars) extractClasses(aar, target.resolve("test-classes"));
            // Both lookups must finish before copyRes below, whose XML rewriting depends on them.
            loadKnownAttrs(aapt, framework);
            for (Path aar : mainAars) collectMacros(aar);
            int n = 0;
            // The zero padding makes the sorted listing further down follow list order. For
            // example, "010" sorts after "009", whereas unpadded "10" would sort before "9".
            for (Path aar : mainAars) copyRes(aar, aarRes.resolve(String.format("%03d", n++)));
            // The stamp is written last. If any step above throws, the old or missing stamp makes
            // the next run redo all of it.
            Files.writeString(stamp, key);
        }
        Path apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        // Relinking happens when the apk is missing, when any file or directory under res or the
        // manifest is newer than it, or when the stamp is newer, which means the AAR resources
        // were recopied.
        if (!Files.exists(apk) || newer(appRes, Files.getLastModifiedTime(apk).toMillis())
                || newer(manifest, Files.getLastModifiedTime(apk).toMillis())
                || Files.getLastModifiedTime(stamp).toMillis() > Files.getLastModifiedTime(apk).toMillis()) {
            // With -m, the R sources go into package directories under -J. --auto-add-overlay lets
            // the later -S directories add resources that the app does not define.
            // --output-text-symbols writes target/R.txt, which writeRClasses reads.
            List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                    "--no-version-vectors", "-J", target.resolve("aapt-r").toString(), "-M", manifest.toString(),
                    "-I", framework, "-F", apk.toString(), "--output-text-symbols", target.toString(), "-S", appRes.toString()));
            Files.createDirectories(target.resolve("aapt-r"));
            try (Stream<Path> s = Files.list(aarRes)) {
                for (Path p : s.sorted().collect(Collectors.toList())) {
                    // A numbered directory with no res folder holds only R.txt and
                    // AndroidManifest.xml, so it adds nothing to link.
                    if (!Files.isDirectory(p.resolve("res"))) continue;
                    cmd.add("-S");
                    cmd.add(p.resolve("res").toString());
                }
            }
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            if (p.waitFor() != 0) {
                // The partial apk is removed so the existence check forces a relink next run,
                // instead of the timestamp test treating it as current.
                Files.deleteIfExists(apk);
                throw new IllegalStateException("aapt failed");
            }
            // The R classes are regenerated only here because they come from the R.txt of this
            // same aapt run.
            writeRClasses(aarRes);
        }
        // Robolectric looks this file up on the test class path under com/android/tools. It is
        // rewritten on every run, even when nothing was relinked.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=com.obneza\n");
    }

    /**
     * Files.walk includes directories as well as files. A deletion updates its parent directory's
     * time, so it also counts as newer. A missing path never triggers a rebuild.
     */
    static boolean newer(Path p, long time) throws IOException {
        if (!Files.exists(p)) return false;
        try (Stream<Path> s = Files.walk(p)) {
            return s.anyMatch(f -> f.toFile().lastModified() > time);
        }
    }

    /**
     * The file holds paths joined by the platform path separator (':' on Unix). A missing file
     * gives an empty list, and blank pieces are skipped.
     */
    static List<Path> readList(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        for (String s : Files.readString(file).trim().split(File.pathSeparator))
            if (!s.isBlank()) out.add(Paths.get(s));
        return out;
    }

    /**
     * This mirrors from into to. Only files whose bytes differ are rewritten, so unchanged copies
     * keep their modification time. Afterwards, any file in the destination that was not wanted is
     * deleted, including one excluded after an earlier copy. Empty directories are left in place.
     */
    static void syncSources(Path from, Path to, Set<String> excludes) throws IOException {
        Set<Path> wanted = new HashSet<>();
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Backslashes become '/' so excludes match on Windows as well.
                String rel = from.relativize(f).toString().replace('\\', '/');
                if (excludes.contains(rel)) continue;
                Path dest = to.resolve(rel);
                wanted.add(dest);
                byte[] data = Files.readAllBytes(f);
                if (Files.exists(dest) && Arrays.equals(data, Files.readAllBytes(dest))) continue;
                Files.createDirectories(dest.getParent());
                Files.write(dest, data);
            }
        }
        if (Files.exists(to)) try (Stream<Path> s = Files.walk(to)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList()))
                if (!wanted.contains(f)) Files.delete(f);
        }
    }

    /**
     * Reverse path order lists a directory's contents before the directory itself. For example,
     * a/b/c comes before a/b and a/b before a, so each directory is empty when it is deleted.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static void extractClasses(Path aar, Path dest) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            // && binds tighter than ||, so an entry is skipped if it is a
                            // directory, or if it is under META-INF/ and neither in
                            // META-INF/services/ nor ending in .kotlin_module. For example,
                            // META-INF/MANIFEST.MF is skipped, while META-INF/services/x and
                            // META-INF/a.kotlin_module are copied.
                            if (c.isDirectory() || c.getName().startsWith("META-INF/") && !c.getName().startsWith("META-INF/services/")
                                    && !c.getName().endsWith(".kotlin_module")) continue;
                            Path out = dest.resolve(c.getName());
                            Files.createDirectories(out.getParent());
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    static void loadKnownAttrs(String aapt, String framework) throws Exception {
        // stderr is merged into stdout, so reading the one stream drains both and aapt cannot
        // block on a full pipe.
        Process p = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
        // Only attribute spec lines whose flags are exactly 0x40000000 are counted. The captured
        // name has no "android:" prefix.
        Pattern attr = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+): flags=0x40000000");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) {
                Matcher m = attr.matcher(l);
                if (m.find()) knownAttrs.add(m.group(1));
            }
        }
        p.waitFor();
    }

    /**
     * DOTALL together with the lazy body lets a macro span several lines while stopping at its own
     * closing tag. The pattern matches only when name is the tag's sole attribute.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);

    static void collectMacros(Path aar) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                // This covers values and every qualified values-* directory.
                if (!e.getName().startsWith("res/values") || !e.getName().endsWith(".xml")) continue;
                String xml = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                Matcher m = MACRO.matcher(xml);
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    /**
     * This matches a -vNN qualifier at the end of a directory name or followed by another
     * qualifier. For example, values-v31 and drawable-v30-night match, while values-night does
     * not.
     */
    static final Pattern VERSION = Pattern.compile("-v(\\d+)(-|$)");

    static void copyRes(Path aar, Path dest) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // R.txt and the manifest land at the top of dest, where writeRClasses looks for
                // them.
                if (n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                    Path out = dest.resolve(n);
                    Files.createDirectories(out.getParent());
                    Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                if (!n.startsWith("res/")) continue;
                // This takes the directory between "res/" and the file name. For example,
                // "res/values-v21/values-v21.xml" gives "values-v21".
                String dir = n.substring(4, n.lastIndexOf('/'));
                Matcher v = VERSION.matcher(dir);
                // Resources for API levels above 29 are left out, for example anything under
                // values-v31.
                if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
                byte[] data = zip.getInputStream(e).readAllBytes();
                if (n.endsWith(".xml")) {
                    String xml = new String(data, StandardCharsets.UTF_8);
                    // Values files get the values rewriting, while layouts, drawables and other
                    // XML get the attribute filtering. Non-XML files are copied unchanged.
                    xml = dir.startsWith("values") ? fixValues(xml) : fixXml(xml);
                    data = xml.getBytes(StandardCharsets.UTF_8);
                }
                Path out = dest.resolve(n);
                Files.createDirectories(out.getParent());
                Files.write(out, data);
            }
        }
    }

    /**
     * An unknown macro name is left as written. quoteReplacement keeps '$' and '\' in macro bodies
     * literal.
     */
    static String inlineMacros(String xml) {
        Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
        m.appendTail(sb);
        return sb.toString();
    }

    static final String ALL_FORMATS = "reference|string|integer|boolean|color|float|dimension|fraction";

    static String fixValues(String xml) {
        // Macro definitions are removed, since their bodies were already collected and are inlined
        // in the next step.
        xml = MACRO.matcher(xml).replaceAll("");
        xml = inlineMacros(xml);
        // Puts name before format, for example <attr format="color" name="tint" becomes <attr
        // name="tint" format="color". The later patterns expect name to come first.
        xml = xml.replaceAll("<attr\\s+format=\"([^\"]*)\"\\s+name=\"([^\"]*)\"", "<attr name=\"$2\" format=\"$1\"");
        xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // A dimen whose text ends in '%' becomes a fraction item. For example, <dimen
        // name="w">50%</dimen> becomes <item type="dimen" format="fraction" name="w">50%</item>.
        xml = xml.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        // styles: drop items naming attributes unknown to API 29
        Matcher item = Pattern.compile("<item\\s+name=\"android:(\\w+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL).matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (item.find()) item.appendReplacement(sb, Matcher.quoteReplacement(knownAttrs.contains(item.group(1)) ? item.group() : ""));
        item.appendTail(sb);
        xml = sb.toString();
        // declare-styleable: rename unknown android: attrs, drop format= of known ones, remove duplicates
        Matcher ds = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL).matcher(xml);
        sb = new StringBuilder();
        while (ds.find()) {
            String body = ds.group(2);
            Matcher a = Pattern.compile("<attr\\s+name=\"([^\"]+)\"([^>]*?)(/>|>(.*?)</attr>)", Pattern.DOTALL).matcher(body);
            StringBuilder b = new StringBuilder();
            // The seen set is reset for each styleable, so a repeated name is removed only within
            // one styleable. For example, an unknown android:foo becomes <attr name="android_foo"
            // format="reference|...|fraction"/>, and a known one becomes a bare reference.
            Set<String> seen = new HashSet<>();
            while (a.find()) {
                String name = a.group(1), rep = a.group();
                if (!seen.add(name)) rep = "";
                else if (name.startsWith("android:")) {
                    String x = name.substring(8);
                    rep = knownAttrs.contains(x) ? "<attr name=\"" + name + "\"/>"
                            : "<attr name=\"android_" + x + "\" format=\"" + ALL_FORMATS + "\"/>";
                }
                a.appendReplacement(b, Matcher.quoteReplacement(rep));
            }
            a.appendTail(b);
            ds.appendReplacement(sb, Matcher.quoteReplacement(ds.group(1) + b + ds.group(3)));
        }
        ds.appendTail(sb);
        xml = sb.toString();
        // This strips format from every android: attr, including those outside any
        // declare-styleable.
        xml = xml.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        // enum / flag attributes without a format
        Matcher ef = Pattern.compile("<attr\\s+name=\"([^\"]+)\"((?:(?!format=)[^>])*)>(\\s*<(enum|flag)\\b)").matcher(xml);
        sb = new StringBuilder();
        while (ef.find()) ef.appendReplacement(sb, Matcher.quoteReplacement("<attr name=\"" + ef.group(1) + "\"" + ef.group(2)
                + " format=\"" + (ef.group(4).equals("enum") ? "enum" : "flags") + "\">" + ef.group(3)));
        ef.appendTail(sb);
        return sb.toString();
    }

    static String fixXml(String xml) {
        xml = inlineMacros(xml);
        // The leading whitespace is captured with the attribute, so removing an unknown attribute
        // leaves no double space.
        Matcher a = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (a.find()) a.appendReplacement(sb, Matcher.quoteReplacement(knownAttrs.contains(a.group(1)) ? a.group() : ""));
        a.appendTail(sb);
        // Every "@id/ reference becomes "@+id/". For example, layout_below="@id/title" then
        // declares title if no file does.
        return sb.toString().replace("\"@id/", "\"@+id/");
    }

    // R classes from the merged symbol table: the project's packages get every symbol, each AAR's package its own.
    static void writeRClasses(Path aarRes) throws IOException {
        // This is the R.txt written by the aapt run just before. Its values are used for every
        // package, so the AAR R classes agree with the linked apk.
        Map<String, Map<String, String>> merged = readSymbols(target.resolve("R.txt"));
        Path out = target.resolve("generated-sources/r");
        deleteTree(out);
        Map<String, Map<String, Set<String>>> packages = new TreeMap<>();
        for (String p : APP_PACKAGES) {
            Map<String, Set<String>> all = new TreeMap<>();
            merged.forEach((type, names) -> all.put(type, new TreeSet<>(names.keySet())));
            packages.put(p, all);
        }
        try (Stream<Path> s = Files.list(aarRes)) {
            for (Path dir : s.collect(Collectors.toList())) {
                Path rtxt = dir.resolve("R.txt"), man = dir.resolve("AndroidManifest.xml");
                if (!Files.exists(rtxt) || !Files.exists(man)) continue;
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(man));
                // This skips manifests with no package attribute, and packages that are app
                // packages, which already hold every symbol. AARs that share a package get the
                // union of their names.
                if (!m.find() || packages.containsKey(m.group(1)) && Arrays.asList(APP_PACKAGES).contains(m.group(1))) continue;
                Map<String, Set<String>> own = packages.computeIfAbsent(m.group(1), k -> new TreeMap<>());
                readSymbols(rtxt).forEach((type, names) -> own.computeIfAbsent(type, k -> new TreeSet<>()).addAll(names.keySet()));
            }
        }
        for (Map.Entry<String, Map<String, Set<String>>> pkg : packages.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Set<String>> type : pkg.getValue().entrySet()) {
                sb.append("  public static final class ").append(type.getKey()).append(" {\n");
                Map<String, String> values = merged.getOrDefault(type.getKey(), Map.of());
                for (String name : type.getValue()) {
                    String v = values.get(name);
                    // readSymbols marks styleable arrays with a "[]" prefix on the name.
                    String kind = name.startsWith("[]") ? "int[]" : "int";
                    String field = name.replace("[]", "");
                    if (kind.equals("int[]")) {
                        // For example, "{ 0x7f010001, 0x7f010002 }" becomes
                        // "0x7f010001,0x7f010002". The generated a method splits that string and
                        // runs Integer.decode on each piece when the class initialises.
                        String items = v == null ? "" : v.replaceAll("[{}\\s]", "");
                        sb.append("    public static final int[] ").append(field).append(" = R.a(\"").append(items).append("\");\n");
                    } else {
                        // A name missing from the merged table becomes 0, or an empty array for a
                        // styleable.
                        sb.append("    public static final int ").append(field).append(" = ").append(v == null ? "0" : v).append(";\n");
                    }
                }
                sb.append("  }\n");
            }
            sb.append("  static int[] a(String s) {\n    if (s.isEmpty()) return new int[0];\n    String[] p = s.split(\",\");\n"
                    + "    int[] r = new int[p.length];\n    for (int i = 0; i < p.length; i++) r[i] = Integer.decode(p[i]);\n    return r;\n  }\n}\n");
            Path f = out.resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
        }
    }

    static Map<String, Map<String, String>> readSymbols(Path rtxt) throws IOException {
        Map<String, Map<String, String>> out = new TreeMap<>();
        for (String l : Files.readAllLines(rtxt)) {
            // A limit of four keeps the brace list whole. For example, "int[] styleable Foo { 0x1,
            // 0x2 }" gives type styleable, name "[]Foo" and value "{ 0x1, 0x2 }". Lines with fewer
            // than four parts are skipped.
            String[] p = l.split(" ", 4);
            if (p.length < 4) continue;
            String name = p[0].equals("int[]") ? "[]" + p[2] : p[2];
            out.computeIfAbsent(p[1], k -> new TreeMap<>()).put(name, p[3]);
        }
        return out;
    }
}
