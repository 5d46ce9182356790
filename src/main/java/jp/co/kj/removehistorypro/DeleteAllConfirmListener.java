/*
 * Handles the confirm button of the delete-all prompt, removing the listed history rows and
 * emptying the activity's list.
 */
package jp.co.kj.removehistorypro;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

class DeleteAllConfirmListener implements DialogInterface.OnClickListener{

    final RemoveHistoryActivity activity;
    final SQLiteDatabase db;

	DeleteAllConfirmListener(RemoveHistoryActivity activity, SQLiteDatabase db){
		this.activity = activity;
		this.db = db;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		 // Sysdate earlier than the static scanTime matches just the rows the list shows, so apps
		 // stamped during the latest scan keep their rows.
		 db.execSQL("Delete from MT_ITEM Where Sysdate < '"+ RemoveHistoryActivity.scanTime +"'");
		 db.close();
		 String other = this.activity.getString(R.string.no_item);
		 Toast.makeText(this.activity, other, Toast.LENGTH_SHORT).show();
		 this.activity.listView.setAdapter(null);
	}
}
