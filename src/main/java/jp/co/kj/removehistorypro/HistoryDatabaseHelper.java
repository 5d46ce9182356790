/*
 * Opens the app's SQLite file DB_TEST at schema version 2 and creates the single MT_ITEM table on
 * first use.
 */
package jp.co.kj.removehistorypro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Sysdate holds the yyyyMMddHHmmssSSS stamp of the last scan that saw the package, and Name
	 * carries the size after ' / '.
	 */
	String createTableSql = "Create table MT_ITEM (" +
			"_id" +
			" integer primary key autoincrement," +
			"Name" +
			" text not null," +
			"PkgName" +
			" text not null," +
			"Sysdate" +
			" integer not null," +
			"iconBlob" +
			" blob," +
			"comment" +
			" text)";
	
	public HistoryDatabaseHelper(Context context) {
    	super(context, "DB_TEST", null, 2);
}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

	}
}
