package app.db;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP_PREFIX;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(LIBRARY_GROUP_PREFIX)
public class CursorUtil {

  /**
   * Returns the column index of a column in the given cursor. If the plain name is not found,
   * the name wrapped in backticks is looked up instead.
   *
   * @param c The cursor to read from.
   * @param name The name of the column.
   *
   * @return The column index for the given column name.
   *
   * @throws IllegalArgumentException if column does not exist.
   */
  public static int getColumnIndexSafe(@NonNull Cursor c, @NonNull String name) {
    // -1 means no such column; the name is retried in backticks, so id becomes `id`.
    int index = c.getColumnIndex(name);
    if (index >= 0) {
      return index;
    }
    return c.getColumnIndexOrThrow("`" + name + "`");
  }
}
