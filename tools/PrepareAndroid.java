/*
 * Each main AAR is unpacked, its jars copied into target/classes and, when it carries resources,
 * its res folder is added to the single aapt command built in main while its manifest package is
 * collected for --extra-packages. Test-only AARs go through the same unpack and extract steps but
 * only into target/test-classes and never reach aapt. All AARs are unpacked and their resources
 * patched by rewriteIds before aapt runs. The properties file is written last, pointing at the
 * resource package that aapt has just produced.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper run by Maven (exec-maven-plugin) in generate-sources, since Maven puts no AAR on a class path.
 * Arguments: the project folder, the main AARs and the test-only AARs (path-separated lists).
 * It unpacks each AAR, extracts its classes.jar and libs/*.jar into target/classes (test AARs: target/test-classes),
 * runs aapt once over the app's and the AARs' resources (R.java into target/generated-sources/aapt, the resource
 * package into target/resources.ap_) and writes the test_config.properties that Robolectric reads.
 */
public class PrepareAndroid {
    /**
     * aapt links against the platform's resources at this fixed path (-I), so the file must exist
     * on the build machine.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * find() takes the first package attribute in the AAR's manifest text.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Set<String> mainAars = split(args[1]);
        Set<String> testAars = split(args.length > 2 ? args[2] : "");
        // An AAR named in both lists is extracted only once, into target/classes.
        testAars.removeAll(mainAars);

        // The app's own res folder comes first, ahead of every AAR's; --auto-add-overlay lets the
        // later -S folders add new resources, not only override existing ones.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (String aar : mainAars) {
            Path dir = unpack(Path.of(aar), target.resolve("aars"));
            extractClasses(dir, target.resolve("classes"));
            Path rTxt = dir.resolve("R.txt");
            // Only AARs with a res folder and a non-empty R.txt feed aapt; the others give classes
            // only and add no package to --extra-packages.
            if (Files.isDirectory(dir.resolve("res")) && Files.exists(rTxt) && Files.size(rTxt) > 0) {
                rewriteIds(dir.resolve("res"));
                command.add("-S");
                command.add(dir.resolve("res").toString());
                Matcher m = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                // With no package attribute, the resources are still merged but no extra R class
                // is generated for them.
                if (m.find()) packages.add(m.group(1));
            }
        }
        for (String aar : testAars) {
            extractClasses(unpack(Path.of(aar), target.resolve("aars")), target.resolve("test-classes"));
        }

        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        Path resourceApk = target.resolve("resources.ap_");
        // --extra-packages makes aapt write an R.java for each library package, sharing the app's
        // ids.
        command.addAll(List.of("-A", base.resolve("src/main/assets").toString(), "-J", gen.toString(),
                "-F", resourceApk.toString(), "--extra-packages", String.join(":", packages)));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A non-zero exit stops the build, with the whole command in the message.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", command));

        // Placed under test-classes so the file is on the test class path; the custom package is
        // fixed here, not read from the manifest.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + resourceApk.toAbsolutePath()
                + "\nandroid_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_custom_package=com.sk.hindicooking\n");
    }

    static Set<String> split(String list) {
        Set<String> set = new LinkedHashSet<>();
        // Blank parts are dropped, parts are trimmed and duplicates are removed in first-seen
        // order: "a.aar:b.aar::a.aar" gives a.aar, b.aar where the separator is a colon.
        for (String s : list.split(File.pathSeparator)) if (!s.isBlank()) set.add(s.trim());
        return set;
    }

    static Path unpack(Path aar, Path into) throws IOException {
        // The folder is the file name without .aar, e.g. lib-1.0.aar becomes aars/lib-1.0; two
        // AARs with the same file name would share it.
        Path dir = into.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path climbs out of dir through ".." are skipped, as are
                // directory entries, since createDirectories makes each file's parents.
                if (!out.startsWith(dir) || e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(e)) {
                    Files.write(out, in.readAllBytes());
                }
            }
        }
        return dir;
    }

    static void extractClasses(Path aarDir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(aarDir.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(jar)))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    Path out = classes.resolve(e.getName()).normalize();
                    // META-INF entries are left out, so no jar's manifest or signature files land
                    // in the class folder; a class present in two jars keeps the copy written
                    // last.
                    if (e.isDirectory() || !out.startsWith(classes) || e.getName().startsWith("META-INF/")) continue;
                    Files.createDirectories(out.getParent());
                    Files.write(out, zip.readAllBytes());
                }
            }
        }
    }

    /** aapt v1 rejects {@code <id name="x"/>} in res/values*: it takes the older {@code <item type="id" .../>}. */
    static void rewriteIds(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            // Matches XML files directly inside values, values-v21 and any other folder whose name
            // starts with values.
            for (Path xml : (Iterable<Path>) files.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml"))::iterator) {
                String text = Files.readString(xml);
                // <id name="x"/> becomes <item type="id" name="x"/>; a file is written back only
                // when something changed.
                String fixed = text.replaceAll("<id name=", "<item type=\"id\" name=");
                if (!fixed.equals(text)) Files.writeString(xml, fixed);
            }
        }
    }
}
