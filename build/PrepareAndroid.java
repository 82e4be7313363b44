/*
 * Turns the Android library archives listed by the build into sources, classes and resource
 * folders, then runs aapt once. main reads the main and test lists with readList. For each main
 * archive it either copies two Java sources out of it (an .apklib) or unpacks its jars with
 * unpackJars, then takes its res folder and manifest out with extractRes. Test-only archives only
 * have their jars unpacked. All extraction finishes before the aapt command is built, because that
 * command names every extracted res folder and every package found in the manifests.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven before compiling: unpacks the Android libraries (AARs and the
 * viewpagerindicator apklib) that Maven cannot put on a class path, and runs aapt to make R
 * for the app and every library package, and the resource package that Robolectric reads.
 * Arguments: project dir, build dir, framework-res.apk.
 */
public class PrepareAndroid {

    /**
     * Entry names inside the apklib; main drops the leading "src/" when copying, so
     * "src/com/viewpagerindicator/PageIndicator.java" lands at
     * generated-sources/apklib/com/viewpagerindicator/PageIndicator.java. A missing entry fails
     * the build through copyEntry.
     */
    static final String[] APKLIB_SOURCES = {
            "src/com/viewpagerindicator/LinePageIndicator.java",
            "src/com/viewpagerindicator/PageIndicator.java"
    };

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]);
        Path target = Path.of(args[1]);
        String frameworkRes = args[2];
        Path android = target.resolve("android");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path apklibSources = target.resolve("generated-sources/apklib");
        Path rSources = target.resolve("generated-sources/r");
        // These folders must exist before unpacking and before aapt writes R sources with -J; the
        // apklib and library folders are created by the copy helpers as files arrive.
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        Files.createDirectories(rSources);

        // A missing list file gives an empty list, so a project without libraries still runs aapt
        // on its own resources.
        List<String> mainLibs = readList(android.resolve("main-aars.txt"));
        List<String> testLibs = readList(android.resolve("test-aars.txt"));
        // The LinkedHashSet drops a package named twice and keeps the app's package first; it is
        // later joined with ':' for --extra-packages so aapt writes an R class into each of these
        // packages.
        Set<String> packages = new LinkedHashSet<>();
        packages.add("com.evbeto.android.corecamera");
        List<String> resDirs = new ArrayList<>();
        // Each main library gets its own numbered folder (libs/0, libs/1, ...), so res files with
        // the same path in two libraries never overwrite each other.
        int index = 0;
        for (String lib : mainLibs) {
            Path libDir = android.resolve("libs/" + (index++));
            try (ZipFile zip = new ZipFile(lib)) {
                // An apklib ships sources rather than classes.jar, so the listed Java files are
                // copied into generated sources to be compiled with the app.
                if (lib.endsWith(".apklib")) {
                    for (String source : APKLIB_SOURCES) {
                        copyEntry(zip, source, apklibSources.resolve(source.substring(4)));
                    }
                } else {
                    unpackJars(zip, classes);
                }
                String manifest = extractRes(zip, libDir);
                if (manifest != null) {
                    // Only the first package="..." attribute in the manifest text counts; a
                    // manifest without one adds no package.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (m.find()) packages.add(m.group(1));
                }
                // Only libraries that actually had res/ entries become extra -S folders, in list
                // order.
                if (Files.isDirectory(libDir.resolve("res"))) resDirs.add(libDir.resolve("res").toString());
            }
        }
        for (String lib : testLibs) {
            // A library on both lists already has its classes in the main classes folder, so it is
            // not unpacked a second time for tests.
            if (mainLibs.contains(lib)) continue;
            try (ZipFile zip = new ZipFile(lib)) {
                unpackJars(zip, testClasses);
            }
        }

        // -m writes R.java under package folders inside -J, -f overwrites an existing cinema.ap_,
        // and --auto-add-overlay lets the library res folders add resources the app does not
        // define.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes,
                "-J", rSources.toString(),
                "-F", android.resolve("cinema.ap_").toString(),
                "-S", project.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            command.add("-S");
            command.add(res);
        }
        // Assets are optional; -A is passed only when the folder exists.
        Path assets = project.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            command.add("-A");
            command.add(assets.toString());
        }
        command.add("--extra-packages");
        command.add(String.join(":", packages));
        // inheritIO sends aapt's output to the build log; a nonzero exit code stops the build with
        // an exception, since later compilation needs the R sources.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        int code = aapt.waitFor();
        if (code != 0) throw new IllegalStateException("aapt failed with exit code " + code);
    }

    static List<String> readList(Path file) throws IOException {
        List<String> result = new ArrayList<>();
        if (!Files.exists(file)) return result;
        // The list is one line of paths split by the platform path separator; trim drops the
        // trailing newline and empty parts are skipped, so on Unix "a.aar::b.aar\n" gives two
        // entries.
        for (String part : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!part.isEmpty()) result.add(part);
        }
        return result;
    }

    static void copyEntry(ZipFile zip, String name, Path to) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        // The build stops here when an expected entry is absent rather than going on without that
        // source.
        if (entry == null) throw new IOException(name + " not in " + zip.getName());
        Files.createDirectories(to.getParent());
        try (InputStream in = zip.getInputStream(entry)) {
            Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Unpacks classes.jar and libs/*.jar of an AAR into the given class folder. */
    static void unpackJars(ZipFile zip, Path into) throws IOException {
        for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
            String name = entry.getName();
            if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                // Each inner jar is read as a stream straight from the outer archive, without a
                // temporary file; Files.copy reads only up to the end of the current inner entry.
                try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                    for (ZipEntry inner; (inner = jar.getNextEntry()) != null; ) {
                        // META-INF entries are skipped so manifests and signature files of
                        // different jars do not clash; with REPLACE_EXISTING a class from a later
                        // jar overwrites the same class from an earlier one.
                        if (inner.isDirectory() || inner.getName().startsWith("META-INF/")) continue;
                        Path out = into.resolve(inner.getName());
                        Files.createDirectories(out.getParent());
                        Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    /** Extracts res/ into the library folder; returns the library manifest's text, if any. */
    static String extractRes(ZipFile zip, Path libDir) throws IOException {
        String manifest = null;
        for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
            String name = entry.getName();
            // Directory entries are skipped because each file creates its own parent folders.
            if (entry.isDirectory()) continue;
            if (name.startsWith("res/")) {
                Path out = libDir.resolve(name);
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            } else if (name.equals("AndroidManifest.xml")) {
                try (InputStream in = zip.getInputStream(entry)) {
                    // The manifest is kept as UTF-8 text for main to search; an archive without
                    // AndroidManifest.xml returns null.
                    manifest = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        return manifest;
    }
}
