// Build step run by Maven at generate-sources (java tools/Prepare.java <basedir> <framework-res.apk>):
// unpacks the AARs that Maven resolved (target/aar/classpath.txt) into target/classes, moves the
// androidx lifecycle / arch classes to the android.arch packages that android.support 28 uses,
// runs Debian's aapt over the app's and the AARs' resources (R sources and the resources APK), and
// writes Robolectric's com/android/tools/test_config.properties.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Prepare {
    static Path base, target, classes, aarDir;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        classes = target.resolve("classes");
        aarDir = target.resolve("aar");
        String cp = new String(Files.readAllBytes(aarDir.resolve("classpath.txt")), StandardCharsets.UTF_8).trim();
        Path stamp = aarDir.resolve("unpacked.txt");
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        boolean fresh = !(Files.exists(stamp) && new String(Files.readAllBytes(stamp), StandardCharsets.UTF_8).equals(cp));
        for (String entry : cp.split(File.pathSeparator)) {
            if (entry.isEmpty() || entry.contains("android-all")) continue;
            File f = new File(entry);
            boolean androidx = entry.replace('\\', '/').contains("/androidx/") && !entry.replace('\\', '/').contains("/androidx/test/");
            if (entry.endsWith(".aar")) {
                Path out = aarDir.resolve(f.getName().replace(".aar", ""));
                try (ZipFile zip = new ZipFile(f)) {
                    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                        ZipEntry z = e.nextElement();
                        String n = z.getName();
                        if (z.isDirectory()) continue;
                        if (fresh && (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unpackJar(zip.getInputStream(z), androidx, entry.replace('\\', '/').contains("/androidx/test/"));
                        } else if (fresh && n.startsWith("res/") && !androidx) {
                            copy(zip.getInputStream(z), out.resolve(n));
                        } else if (n.equals("AndroidManifest.xml") && !androidx) {
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip.getInputStream(z)));
                            ZipEntry r = zip.getEntry("R.txt");
                            if (m.find() && r != null && r.getSize() != 0) packages.add(m.group(1));
                        }
                    }
                }
                if (Files.isDirectory(out.resolve("res"))) resDirs.add(out.resolve("res").toString());
            } else if (fresh && entry.endsWith(".jar") && androidx) {
                try (InputStream in = new FileInputStream(f)) {
                    unpackJar(in, true, false);
                }
            }
        }
        Files.write(stamp, cp.getBytes(StandardCharsets.UTF_8));

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path apk = aarDir.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) {
            cmd.add("-S");
            cmd.add(r);
        }
        cmd.addAll(Arrays.asList("-I", args[1], "-J", gen.toString(), "-F", apk.toString(),
                "--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        String props = "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=com.lordevan.app\n";
        Files.write(config, props.replace("\\", "/").getBytes(StandardCharsets.UTF_8));
    }

    // test-only AARs (Robolectric's androidx.test) go to the test classes
    static void unpackJar(InputStream in, boolean relocate, boolean test) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry z; (z = jar.getNextEntry()) != null; ) {
            String n = z.getName();
            if (z.isDirectory() || !n.endsWith(".class")) continue;
            byte[] bytes = readBytes(jar);
            if (relocate && !test) {
                n = move(n);
                bytes = relocate(bytes);
            }
            Path out = (test ? target.resolve("test-classes") : classes).resolve(n);
            Files.createDirectories(out.getParent());
            Files.write(out, bytes);
        }
    }

    static String move(String s) {
        return s.replace("androidx/lifecycle/", "android/arch/lifecycle/").replace("androidx/arch/core/", "android/arch/core/");
    }

    // Rewrites the constant pool's UTF-8 entries: class names, descriptors and signatures.
    static byte[] relocate(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length + 256);
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int len;
            switch (tag) {
                case 1:
                    byte[] s = new byte[in.readUnsignedShort()];
                    in.readFully(s);
                    byte[] t = move(new String(s, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
                    out.writeShort(t.length);
                    out.write(t);
                    continue;
                case 5: case 6: len = 8; i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: len = 4; break;
                case 15: len = 3; break;
                default: len = 2;
            }
            byte[] rest = new byte[len];
            in.readFully(rest);
            out.write(rest);
        }
        out.write(readBytes(in));
        return bos.toByteArray();
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static void copy(InputStream in, Path out) throws IOException {
        Files.createDirectories(out.getParent());
        Files.write(out, readBytes(in));
    }
}
