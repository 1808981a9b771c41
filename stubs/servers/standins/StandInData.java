// Stand-in data for the outside servers of the app (see DispatchServer and WebStandIns): reads
// the plain text data files in stubs/data/.
//
// Format: a line "[name]" starts a section; every other line is one row whose columns are
// separated by "|" and trimmed. Lines starting with "#" and blank lines are skipped.
package standins;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInData {

    private final Map<String, List<String[]>> sections = new LinkedHashMap<String, List<String[]>>();

    public static StandInData load(Path file) throws IOException {
        StandInData data = new StandInData();
        List<String[]> rows = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) {
                continue;
            }
            if (t.startsWith("[") && t.endsWith("]")) {
                rows = data.rows(t.substring(1, t.length() - 1).trim());
                continue;
            }
            if (rows == null) {
                throw new IOException(file + ": row before any [section]: " + line);
            }
            String[] cols = t.split("\\|", -1);
            for (int i = 0; i < cols.length; i++) {
                cols[i] = cols[i].trim();
            }
            rows.add(cols);
        }
        return data;
    }

    /**
     * The rows of a section, in file order; a missing section gives an empty (live) list.
     */
    public synchronized List<String[]> rows(String section) {
        List<String[]> rows = sections.get(section);
        if (rows == null) {
            rows = new ArrayList<String[]>();
            sections.put(section, rows);
        }
        return rows;
    }

    /**
     * Column 2 of the first row in a key | value section whose column 1 is key, or null.
     */
    public synchronized String value(String section, String key) {
        for (String[] row : rows(section)) {
            if (row[0].equals(key)) {
                return row.length > 1 ? row[1] : "";
            }
        }
        return null;
    }

    /**
     * Sets a key | value row, replacing an earlier one with that key.
     */
    public synchronized void put(String section, String key, String value) {
        List<String[]> rows = rows(section);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[0].equals(key)) {
                rows.set(i, new String[] {key, value});
                return;
            }
        }
        rows.add(new String[] {key, value});
    }
}
