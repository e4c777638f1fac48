// Stand-in for the SQLite Android bindings' SQLiteException (org.sqlite.database, not served here).
package org.sqlite.database.sqlite;

public class SQLiteException extends RuntimeException {
    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
