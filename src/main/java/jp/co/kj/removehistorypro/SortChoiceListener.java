/*
 * Handles a pick in the sort dialog. It maps the chosen index to a sort flag string, asks the
 * activity to save it, closes the database it was given, and then has the activity reload the list
 * so the new order shows. Every branch closes that database, so the caller must not use the same
 * handle after any choice.
 */
package jp.co.kj.removehistorypro;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

class SortChoiceListener implements DialogInterface.OnClickListener{
	final RemoveHistoryActivity activity;
	/**
	 * Closed on every choice; it is never read or queried here.
	 */
	final SQLiteDatabase database;
	
	SortChoiceListener(RemoveHistoryActivity activity,
			SQLiteDatabase database){
		super();
		this.activity = activity;
		this.database = database;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the chosen item's index. Items 0 to 3 save the sort flags "1", "10", "2" and
		// "20". Any other index only closes the database.
		switch (which){
		case 0:
			//アイテムが選択された時の処理
			activity.saveSortFlag("1");
			database.close();
			break;
		case 1:
			//アイテムが選択された時の処理
			activity.saveSortFlag("10");
			database.close();
			break;
		case 2:
			//アイテムが選択された時の処理
			activity.saveSortFlag("2");
			database.close();
			break;
		case 3:
			//アイテムが選択された時の処理
			activity.saveSortFlag("20");
			database.close();
			break;			
	
		
		default:
			database.close();
			break;
		}
		// Runs for every choice, after the flag is saved and the database is closed.
		activity.loadHistoryList();

	}
}
