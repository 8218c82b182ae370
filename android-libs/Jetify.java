/*
 * Rewrites every .class file under the directory in the first argument, in place, so that the
 * support-library names in its constant pool become the AndroidX names in NAMES. rewrite copies
 * the header, walks the pool entry by entry, edits only the UTF-8 strings and copies everything
 * after the pool unchanged. That later part refers to the pool by index, so strings that change
 * length shift nothing it points at.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * What Android's Jetifier does for Gradle builds, for the one served library that still names the
 * old support library (SmartRefreshLayout's kernel): rewrites the support classes its class files
 * name to their AndroidX names, in the constant pool, in place.
 * Usage: java Jetify.java DIR (every .class below DIR).
 */
public class Jetify {
    /**
     * Keys are applied in insertion order. For example,
     * android/support/v4/view/ViewPager$OnPageChangeListener first becomes
     * androidx/viewpager/widget/ViewPager$OnPageChangeListener, so the later v4/view/ prefix no
     * longer matches it. No value contains android/support/, so a second run changes nothing.
     */
    static final Map<String, String> NAMES = new LinkedHashMap<>();

    static {
        NAMES.put("android/support/annotation/", "androidx/annotation/");
        NAMES.put("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");
        NAMES.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
        NAMES.put("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat");
        NAMES.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
        NAMES.put("android/support/v4/view/", "androidx/core/view/");
        NAMES.put("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView");
        NAMES.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
    }

    public static void main(String[] args) throws IOException {
        List<Path> classes;
        // The paths are collected and the walk is closed before any file is overwritten.
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            classes = files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : classes) {
            // A class file that ends too early throws EOFException and stops the run, and the
            // files rewritten before it stay rewritten.
            Files.write(file, rewrite(Files.readAllBytes(file)));
        }
    }

    static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(bytes.length + 256);
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool slots are numbered from 1 up to count minus one.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int size;
            switch (tag) {
                case 1:
                    // readUTF and writeUTF use the same two-byte length and modified UTF-8 as a
                    // class file's string entries, so the entry is rewritten with its new length.
                    String text = in.readUTF();
                    for (Map.Entry<String, String> name : NAMES.entrySet()) {
                        text = text.replace(name.getKey(), name.getValue());
                    }
                    out.writeUTF(text);
                    continue;
                // Long and double entries hold 8 bytes and take two pool slots, so the index skips
                // one.
                case 5: case 6: size = 8; i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: size = 4; break;
                case 15: size = 3; break;
                // This covers the 2-byte entries: class, string, method type, module and package
                // references.
                default: size = 2;
            }
            byte[] entry = new byte[size];
            in.readFully(entry);
            out.write(entry);
        }
        // Fields, methods and attributes follow the pool and are copied byte for byte.
        in.transferTo(out);
        return buffer.toByteArray();
    }
}
