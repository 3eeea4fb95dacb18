package stubserver;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Part of the device provider stand-ins (MediaStoreStub, ContactsStub): answers a provider query over
 * a few rows by loading them into an in-memory SQLite table and running the caller's projection,
 * selection, arguments and sort order against it, as the device's providers do against theirs.
 */
final class ProviderTable {
	private ProviderTable() {
	}

	/**
	 * @param columns the table's columns as "name TYPE" (the type gives the column its affinity, so
	 *            that "_id = ?" matches a text argument)
	 * @param rows one value per column, in the same order
	 * @param projection null for all columns
	 */
	static Cursor query(String[] columns, List<Object[]> rows, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		try {
			StringBuilder create = new StringBuilder("CREATE TABLE t (");
			for (int i = 0; i < columns.length; i++) {
				create.append(i == 0 ? "" : ", ").append(columns[i]);
			}
			db.execSQL(create.append(')').toString());
			for (Object[] row : rows) {
				ContentValues values = new ContentValues();
				for (int i = 0; i < columns.length; i++) {
					String name = columns[i].split(" ")[0];
					if (row[i] instanceof Long) {
						values.put(name, (Long) row[i]);
					} else if (row[i] == null) {
						values.putNull(name);
					} else {
						values.put(name, row[i].toString());
					}
				}
				db.insertOrThrow("t", null, values);
			}
			// The SQLite cursor lives only as long as the database; the rows are copied out.
			Cursor c = db.query("t", projection, selection, selectionArgs, null, null, sortOrder);
			try {
				MatrixCursor result = new MatrixCursor(c.getColumnNames(), c.getCount());
				while (c.moveToNext()) {
					Object[] out = new Object[c.getColumnCount()];
					for (int i = 0; i < out.length; i++) {
						switch (c.getType(i)) {
						case Cursor.FIELD_TYPE_INTEGER:
							out[i] = c.getLong(i);
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							out[i] = c.getDouble(i);
							break;
						case Cursor.FIELD_TYPE_BLOB:
							out[i] = c.getBlob(i);
							break;
						case Cursor.FIELD_TYPE_NULL:
							out[i] = null;
							break;
						default:
							out[i] = c.getString(i);
						}
					}
					result.addRow(out);
				}
				return result;
			} finally {
				c.close();
			}
		} finally {
			db.close();
		}
	}
}
