// Stand-in support (no third-party counterpart): the in-memory record that every stand-in writes what it
// receives to, so a run shows it on stdout and a test can read it back.
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread-safe record of "kind: text" lines written by the stand-ins. Each line is also printed to
 * System.out.
 */
public final class Trace {

    private static final List<String[]> ENTRIES = new ArrayList<>();

    private Trace() {
    }

    public static void add(String kind, String text) {
        synchronized (ENTRIES) {
            ENTRIES.add(new String[]{kind, text});
        }
        System.out.println(kind + ": " + text);
    }

    /** The texts recorded for this kind, oldest first. */
    public static List<String> lines(String kind) {
        List<String> result = new ArrayList<>();
        synchronized (ENTRIES) {
            for (String[] entry : ENTRIES) {
                if (entry[0].equals(kind)) {
                    result.add(entry[1]);
                }
            }
        }
        return result;
    }

    public static void clear() {
        synchronized (ENTRIES) {
            ENTRIES.clear();
        }
    }
}
