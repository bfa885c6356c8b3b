/*
 * Makes sure the bundled sticker database exists as a file, then lets SQLiteOpenHelper open that
 * file. createDataBase must run before the first open, or the helper would find no file and open a
 * new, empty database in its place.
 */
package com.priritro.line.sticker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Opens the database bundled in assets, copied to the app's database path on first run. */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "sticker.db";
	private static final int DB_VERSION = 1;

	/** Shared handle, opened by Menu1Activity and closed in its onDestroy. */
	public static SQLiteDatabase dbn;

	private final Context myContext;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		myContext = context;
	}

	/** Copies the bundled database unless a copy is already there. */
	public void createDataBase() throws IOException {
		File dbFile = myContext.getDatabasePath(DB_NAME);
		// An existing file is never overwritten, even if it differs from the asset, so a copy with
		// other tables stays in use.
		if (dbFile.exists()) {
			return;
		}
		// The databases folder may not exist yet on first run, and FileOutputStream cannot create
		// missing folders.
		dbFile.getParentFile().mkdirs();
		InputStream in = myContext.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, so the loop copies chunks of up to 1024 bytes
			// until then.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
