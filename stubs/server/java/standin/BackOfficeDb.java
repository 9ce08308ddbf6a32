/*
 * Part of the stand-in for the city's web services: builds the back-office SQLite database that
 * the app downloads as BackOffice.db3, from the plain SQL file stubs/server/data/backoffice.sql.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

/**
 * The back-office database file, built once from backoffice.sql with sqlite-jdbc.
 */
public class BackOfficeDb {

    /**
     * Runs each statement of the SQL file (statements end with ";" at the end of a line) into a
     * new temporary SQLite file and returns that file's bytes.
     */
    public static byte[] build(File sqlFile) throws Exception {
        String sql = new String(Files.readAllBytes(sqlFile.toPath()), StandardCharsets.UTF_8);
        File db = File.createTempFile("BackOffice", ".db3");
        db.delete();
        // The driver is made directly, not looked up through DriverManager, which refuses a
        // driver loaded by another class loader (a Robolectric sandbox).
        try (Connection connection = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db.getPath(), new Properties());
             Statement statement = connection.createStatement()) {
            for (String one : sql.split(";\\s*(\\r?\\n|$)")) {
                String trimmed = one.replaceAll("(?m)^\\s*--.*$", "").trim();
                if (!trimmed.isEmpty()) {
                    statement.executeUpdate(trimmed);
                }
            }
        }
        try {
            return Files.readAllBytes(db.toPath());
        } finally {
            db.delete();
        }
    }
}
