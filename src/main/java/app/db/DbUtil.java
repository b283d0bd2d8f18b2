package app.db;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.room.RoomDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Utility class used internally to query a database.
 *
 */
@RestrictTo(LIBRARY)
@SuppressWarnings("SameParameterValue")
public class DbUtil {
  /**
   * Performs the SQLiteQuery on the given database.
   * <p>
   * This util method encapsulates copying the cursor if the corresponding flag is set
   * and either the platform version is below 23 or the cursor window does not hold all rows.
   *
   * @param db The database to query.
   * @param sqLiteQuery The query to run.
   * @param maybeCopy True if the cursor should be copied, false otherwise.
   *
   * @return Cursor The cursor containing the results of the query.
   */
  @NonNull
  public static Cursor query(@NonNull RoomDatabase db, @NonNull SupportSQLiteQuery sqLiteQuery,
      boolean maybeCopy, @Nullable CancellationSignal signal) {
    Cursor cursor = db.query(sqLiteQuery, signal);
    if (maybeCopy && cursor instanceof AbstractWindowedCursor) {
      AbstractWindowedCursor windowedCursor = (AbstractWindowedCursor) cursor;
      // Both counts are read before deciding to copy; with no window, all rows count as held.
      int rowsInCursor = windowedCursor.getCount();
      int rowsInCursorWindow;
      if (windowedCursor.hasWindow()) {
        rowsInCursorWindow = windowedCursor.getWindow().getNumRows();
      } else {
        // No cursor window yet: treat all rows as held.
        rowsInCursorWindow = rowsInCursor;
      }
      // Copy the rows into memory below API 23, or when the window holds fewer rows than the cursor.
      if (Build.VERSION.SDK_INT < 23 || rowsInCursorWindow < rowsInCursor) {
        try {
          // The copy is sized to the row count. Values keep their reported type, with integers
          // stored as Long and floats as Double.
          MatrixCursor copy = new MatrixCursor(windowedCursor.getColumnNames(),
              windowedCursor.getCount());
          while (windowedCursor.moveToNext()) {
            Object[] newRow = new Object[windowedCursor.getColumnCount()];
            for (int col = 0; col < windowedCursor.getColumnCount(); col++) {
              int type = windowedCursor.getType(col);
              switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                  newRow[col] = null;
                  break;
                case Cursor.FIELD_TYPE_INTEGER:
                  newRow[col] = windowedCursor.getLong(col);
                  break;
                case Cursor.FIELD_TYPE_FLOAT:
                  newRow[col] = windowedCursor.getDouble(col);
                  break;
                case Cursor.FIELD_TYPE_STRING:
                  newRow[col] = windowedCursor.getString(col);
                  break;
                case Cursor.FIELD_TYPE_BLOB:
                  newRow[col] = windowedCursor.getBlob(col);
                  break;
                default:
                  // An unknown column type throws, and the finally block still closes the source
                  // cursor.
                  throw new IllegalStateException();
              }
            }
            copy.addRow(newRow);
          }
          return copy;
        } finally {
          // The source cursor is always closed, so the caller only ever holds the copy.
          windowedCursor.close();
        }
      }
    }

    // The uncopied cursor is returned open, and the caller must close it.
    return cursor;
  }

  /**
   * Reads the user version number out of the database header from the given file.
   *
   * @param databaseFile the database file.
   * @return the database version
   *
   * @throws IOException if something goes wrong reading the file, such as bad database header or
   * missing permissions.
   */
  public static int readUserVersion(@NonNull File databaseFile) throws IOException {
    FileChannel input = null;
    try {
        // The user version is the 4-byte big-endian integer at offset 60 of the SQLite header, and
        // ByteBuffer reads big-endian by default.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        input = new FileInputStream(databaseFile).getChannel();
        // A shared lock covers just those four bytes; closing the channel releases it.
        input.tryLock(60, 4, true);
        input.position(60);
      int read = input.read(buffer);
      // A file shorter than 64 bytes fails here.
      if (read != 4) {
        throw new IOException("Bad database header, unable to read 4 bytes at offset 60");
      }
        // read left the position at 4, so the buffer is rewound before getInt.
        buffer.rewind();
        return buffer.getInt();
    } finally {
      // The channel is closed on every path, including the throw.
      if (input != null) {
          input.close();
      }
    }
  }
}
