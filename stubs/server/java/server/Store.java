// Stand-in for the data behind the mall's content server, the proximity API and the analytics
// service: plain tables read from stubs/server/data/*.tbl, kept in memory, changed by the requests.
package server;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each data file NAME.tbl is one set of tables ("== Table" line, then a header line and rows,
 * cells split by '|', an empty cell is NULL, "\n" is a line break). Columns starting with '_' are
 * keys the server filters on and never sends; a row whose key cell is empty matches every value.
 */
public class Store {

    public static class Table {
        public final String name;
        public final List<String> cols = new ArrayList<>();
        public final List<Map<String, String>> rows = new ArrayList<>();

        Table(String name) {
            this.name = name;
        }
    }

    private final Map<String, Map<String, Table>> sets = new LinkedHashMap<>();

    static {
        // Registers the driver for this class loader: DriverManager skips a driver another test
        // sandbox's loader registered, and only loads its own on that failed first call.
        try {
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Store(Path dir) throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.tbl")) {
            for (Path file : files) {
                String set = file.getFileName().toString().replace(".tbl", "");
                Table table = null;
                for (String line : Files.readAllLines(file)) {
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    if (line.startsWith("== ")) {
                        table = table(set, line.substring(3).trim());
                    } else if (table.cols.isEmpty()) {
                        for (String col : line.split("\\|")) {
                            table.cols.add(col.trim());
                        }
                    } else {
                        String[] cells = line.split("\\|", -1);
                        Map<String, String> row = new LinkedHashMap<>();
                        for (int i = 0; i < table.cols.size(); i++) {
                            String cell = i < cells.length ? cells[i].trim().replace("\\n", "\n") : "";
                            row.put(table.cols.get(i), cell.isEmpty() ? null : cell);
                        }
                        table.rows.add(row);
                    }
                }
            }
        }
    }

    /** The table, created empty when the set does not hold it yet. */
    public synchronized Table table(String set, String name) {
        return sets.computeIfAbsent(set, k -> new LinkedHashMap<>()).computeIfAbsent(name, Table::new);
    }

    public synchronized List<Table> tables(String set) {
        return new ArrayList<>(sets.getOrDefault(set, Map.of()).values());
    }

    /** Rows whose key columns match the filter (see the class comment) and whose plain columns equal where's values. */
    public synchronized List<Map<String, String>> rows(String set, String table, Map<String, String> filter, String... where) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : table(set, table).rows) {
            boolean ok = matches(row, filter);
            for (int i = 0; ok && i + 1 < where.length; i += 2) {
                ok = where[i + 1] != null && where[i + 1].equalsIgnoreCase(row.get(where[i]));
            }
            if (ok) {
                found.add(row);
            }
        }
        return found;
    }

    public Map<String, String> first(String set, String table, Map<String, String> filter, String... where) {
        List<Map<String, String>> rows = rows(set, table, filter, where);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Appends a row, adding any new column to the table; returns the row count. */
    public synchronized int add(String set, String table, Map<String, String> row) {
        Table t = table(set, table);
        for (String col : row.keySet()) {
            if (!t.cols.contains(col)) {
                t.cols.add(col);
            }
        }
        t.rows.add(new LinkedHashMap<>(row));
        return t.rows.size();
    }

    static boolean matches(Map<String, String> row, Map<String, String> filter) {
        for (Map.Entry<String, String> key : filter.entrySet()) {
            String cell = row.get("_" + key.getKey());
            if (cell != null && !cell.equalsIgnoreCase(key.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the tables of a set, each filtered, as an SQLite file and returns its bytes. Column
     * types follow the values: INTEGER, REAL, BLOB for "png:RRGGBB" placeholders (24x24 unless
     * "png:RRGGBB:WxH"; "png:RRGGBB:WxH:Word" writes the word across it), else TEXT.
     * "{base}" in a value becomes the server's own base URL.
     */
    public byte[] sqlite(List<Table> tables, Map<String, String> filter, String base) throws Exception {
        Path file = Files.createTempFile("stand-in", ".sqlite");
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file)) {
            db.setAutoCommit(false);
            for (Table t : tables) {
                List<String> cols = new ArrayList<>();
                List<String> defs = new ArrayList<>();
                List<Map<String, String>> rows;
                synchronized (this) {
                    for (String col : t.cols) {
                        if (!col.startsWith("_")) {
                            cols.add(col);
                            defs.add("\"" + col + "\" " + type(t, col));
                        }
                    }
                    rows = new ArrayList<>(t.rows);
                }
                try (Statement st = db.createStatement()) {
                    st.execute("CREATE TABLE \"" + t.name + "\" (" + String.join(", ", defs) + ")");
                }
                String marks = "?,".repeat(cols.size());
                try (PreparedStatement ins = db.prepareStatement("INSERT INTO \"" + t.name + "\" VALUES ("
                        + marks.substring(0, Math.max(0, marks.length() - 1)) + ")")) {
                    for (Map<String, String> row : rows) {
                        if (!matches(row, filter)) {
                            continue;
                        }
                        for (int i = 0; i < cols.size(); i++) {
                            String v = row.get(cols.get(i));
                            if (v != null && v.startsWith("png:")) {
                                String[] png = v.substring(4).split(":");
                                String[] size = (png.length > 1 ? png[1] : "24x24").split("x");
                                ins.setBytes(i + 1, Images.png(png[0], Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                                        png.length > 2 ? png[2] : null));
                            } else {
                                ins.setString(i + 1, v == null ? null : v.replace("{base}", base));
                            }
                        }
                        ins.executeUpdate();
                    }
                }
            }
            db.commit();
        }
        try {
            return Files.readAllBytes(file);
        } finally {
            Files.deleteIfExists(file);
        }
    }

    private static String type(Table t, String col) {
        String type = "INTEGER";
        for (Map<String, String> row : t.rows) {
            String v = row.get(col);
            if (v == null) {
                continue;
            }
            if (v.startsWith("png:")) {
                return "BLOB";
            }
            if (!v.matches("-?\\d{1,18}")) {
                type = v.matches("-?\\d+\\.\\d+") ? "REAL" : "TEXT";
                if (type.equals("TEXT")) {
                    return type;
                }
            }
        }
        return type;
    }
}
