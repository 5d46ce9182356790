/*
 * On confirm, closes the database and copies the backup over the local DB_TEST through
 * copyDatabase in "imp" mode. On success it shows a done toast and calls showWaitDialog to reload
 * the history; on IOException it only shows a failed toast.
 */
package jp.co.kj.removehistorypro;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.io.IOException;

class ImportListener implements DialogInterface.OnClickListener{	
	
	final RemoveHistoryActivity activity;
	final SQLiteDatabase database;
	
	ImportListener(RemoveHistoryActivity activity, SQLiteDatabase database){
		super();
		this.activity = activity;
		this.database = database;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//データベースを閉じる
		database.close();
		
		//バックアップデータをコピーしてローカルに保存する。
		try{
			//DBコピー処理を行う
			RemoveHistoryActivity.copyDatabase(activity, "DB_TEST", "imp");
			Toast toast = Toast.makeText(activity,activity.getString(R.string.import_done) , Toast.LENGTH_LONG);
	        toast.show();
	        
	        //履歴情報を再取得する
	        activity.showWaitDialog();
	        
		} catch(IOException exception){
			Toast toast = Toast.makeText(activity, activity.getString(R.string.import_failed) , Toast.LENGTH_LONG);
	        toast.show();
		}
	}

}
