/*
 * Saves the comment field's text as the comment of the MT_ITEM row whose Name equals the
 * activity's selectedName. It then reloads the history list at the same scroll position, closes
 * the database and shows a done toast.
 */
package jp.co.kj.removehistorypro;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Toast;

class CommentSaveListener implements DialogInterface.OnClickListener{

	final RemoveHistoryActivity activity;
	final EditText commentField;
	final SQLiteDatabase database;

	CommentSaveListener(RemoveHistoryActivity activity, 
			EditText commentField, 
			SQLiteDatabase database){
		super();
		this.activity = activity;
		this.commentField = commentField;
		this.database = database;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		//コメントを更新
		final ContentValues cv = new ContentValues();				
		cv.put("comment", commentField.getText().toString());
		database.update("MT_ITEM", cv, "Name = ?", new String[]{ String.valueOf(RemoveHistoryActivity.selectedName) });
            
		// ListViewの選択位置を覚えておく
		int index = activity.listView.getFirstVisiblePosition();
		int topOffset = activity.listView.getChildAt(0).getTop();
		//更新したコメントを表示
		activity.loadHistoryList();
		//位置を復元
		activity.listView.setSelectionFromTop(index, topOffset);
		
		//データベースを閉じる
		database.close();
		
		Toast.makeText(this.activity, this.activity.getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
	}

}
