/*
 * Brewery web-service stand-in (a small working replacement for the real server, which can't be
 * had): the state it serves. Breweries, beers, ratings with comments, news, photos, info messages
 * and device visits are loaded from a read-only data file; later changes live in memory only.
 */
package stub.ws;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Data file format: a line "[kind]" opens a record (brewery, beer, comment, news, photo, info,
 * device), each following "key = value" line sets one field; blank lines and lines starting with
 * '#' are skipped. Times are "yyyy-MM-dd HH:mm:ss" in the local time zone.
 */
final class WsData {

    /** One record of any kind: its text fields and its time in millis (whole seconds). */
    static final class Rec {
        final String kind;
        final Map<String, String> f = new LinkedHashMap<>();
        long time;
        final long seq;

        Rec(String kind, long seq) {
            this.kind = kind;
            this.seq = seq;
        }

        String get(String key) {
            String v = f.get(key);
            return v == null ? "" : v;
        }

        int num(String key) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private final Map<String, List<Rec>> recs = new HashMap<>();
    /** Device id -> pins of the breweries it has visited. */
    final Map<String, Set<String>> visited = new HashMap<>();
    /** Device id -> ids of the news messages it marked read. */
    final Map<String, Set<String>> readMarks = new HashMap<>();
    private long seq;

    static WsData load(Path file) throws IOException {
        WsData d = new WsData();
        Rec cur = null;
        int n = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            String t = line.strip();
            if (t.isEmpty() || t.startsWith("#")) {
                continue;
            }
            if (t.startsWith("[") && t.endsWith("]")) {
                cur = d.add(t.substring(1, t.length() - 1).strip());
                continue;
            }
            int eq = t.indexOf('=');
            if (eq < 0 || cur == null) {
                throw new IOException(file + ":" + n + ": expected [kind] or key = value");
            }
            cur.f.put(t.substring(0, eq).strip(), t.substring(eq + 1).strip());
        }
        for (List<Rec> list : d.recs.values()) {
            for (Rec r : list) {
                String when = r.f.containsKey("updated") ? r.get("updated") : r.get("fdate");
                r.time = when.isEmpty() ? 0 : parseTime(when);
            }
        }
        for (Rec dev : d.list("device")) {
            for (String pin : dev.get("visited").split("\\|")) {
                if (!pin.isBlank()) {
                    d.visitedBy(dev.get("uid")).add(pin.strip());
                }
            }
        }
        return d;
    }

    static long now() {
        return System.currentTimeMillis() / 1000 * 1000;
    }

    static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(millis);
    }

    static long parseTime(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s.strip()).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time: " + s);
        }
    }

    Rec add(String kind) {
        Rec r = new Rec(kind, ++seq);
        list(kind).add(r);
        return r;
    }

    List<Rec> list(String kind) {
        return recs.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    List<Rec> find(String kind, Predicate<Rec> which) {
        return list(kind).stream().filter(which).collect(Collectors.toList());
    }

    /** Newest first; records added later win a tie. */
    static List<Rec> newestFirst(List<Rec> list) {
        list.sort(Comparator.comparingLong((Rec r) -> r.time).thenComparingLong(r -> r.seq).reversed());
        return list;
    }

    static List<Rec> page(List<Rec> list, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, list.size()));
        int to = limit <= 0 ? from : (int) Math.min((long) from + limit, list.size());
        return list.subList(from, to);
    }

    Rec brewery(String pin) {
        return list("brewery").stream().filter(b -> b.get("pin").equals(pin)).findFirst().orElse(null);
    }

    Rec beer(String pin, int idd) {
        return list("beer").stream().filter(b -> b.get("pin").equals(pin) && b.num("idd") == idd)
                .findFirst().orElse(null);
    }

    Set<String> visitedBy(String dev) {
        return visited.computeIfAbsent(dev == null ? "" : dev, k -> new LinkedHashSet<>());
    }

    /** Visits from the data file ("visits") plus every known device that has the pin. */
    int visits(String pin) {
        int n = brewery(pin) == null ? 0 : brewery(pin).num("visits");
        for (Set<String> pins : visited.values()) {
            n += pins.contains(pin) ? 1 : 0;
        }
        return n;
    }

    /** Adds (on) or removes a visit; bumps the brewery when the visit count changed. */
    boolean setVisited(String dev, String pin, boolean on) {
        Rec b = brewery(pin);
        if (b == null) {
            return false;
        }
        boolean changed = on ? visitedBy(dev).add(pin) : visitedBy(dev).remove(pin);
        if (changed) {
            b.time = now();
        }
        return true;
    }

    /** Star ratings of one kind: the brewery ("rating") or one beer ("tasted", idd). */
    private Predicate<Rec> stars(String pin, String kind, int idd) {
        return r -> r.get("pin").equals(pin) && r.get("kind").equals(kind) && r.num("rating") > 0
                && (idd == 0 || r.num("idd") == idd);
    }

    /** {average, count, the device's last star rating or 0}. */
    double[] rating(String pin, String kind, int idd, String dev) {
        List<Rec> list = newestFirst(find("comment", stars(pin, kind, idd)));
        double sum = 0;
        int rated = 0;
        for (Rec r : list) {
            sum += r.num("rating");
            if (rated == 0 && dev != null && r.get("dev").equals(dev)) {
                rated = r.num("rating");
            }
        }
        return new double[] { list.isEmpty() ? 0 : sum / list.size(), list.size(), rated };
    }
}
