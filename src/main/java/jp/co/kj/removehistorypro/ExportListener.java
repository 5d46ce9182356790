/*
 * On confirm, deletes MT_ITEM rows dated after the activity's scanTime and closes the database. It
 * then copies DB_TEST out through copyDatabase in "exp" mode and shows a done toast, or a failed
 * toast on IOException.
 */
package jp.co.kj.removehistorypro;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.io.IOException;

class ExportListener implements DialogInterface.OnClickListener{	
	
	final RemoveHistoryActivity activity;
	final SQLiteDatabase database;
	
	ExportListener(RemoveHistoryActivity activity, SQLiteDatabase database){
		super();
		this.activity = activity;
		this.database = database;		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		//scanTimeより後に保存したデータはエクスポートしないので消しておく。
		database.execSQL("Delete from MT_ITEM " +
				"Where Sysdate > '" + RemoveHistoryActivity.scanTime + "'");
		
		//データベースを閉じる
		database.close();
		
		//データベースをバックアップ先へコピーする。
		try{
			//DBコピー処理を行う
			RemoveHistoryActivity.copyDatabase(activity, "DB_TEST", "exp");
			Toast toast = Toast.makeText(activity,activity.getString(R.string.export_done) , Toast.LENGTH_LONG);
	        toast.show();
		} catch(IOException exception){
			Toast toast = Toast.makeText(activity, activity.getString(R.string.export_failed) , Toast.LENGTH_LONG);
	        toast.show();
		}
	}

}
