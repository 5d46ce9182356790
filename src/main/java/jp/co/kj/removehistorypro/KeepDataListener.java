/*
 * Dialog button listener whose onClick does nothing, so pressing that button runs no code of its
 * own.
 */
package jp.co.kj.removehistorypro;

import android.content.DialogInterface;

class KeepDataListener implements DialogInterface.OnClickListener{	
	final RemoveHistoryActivity activity;
	
	KeepDataListener(RemoveHistoryActivity activity){
		super();
		this.activity = activity;	
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//何もしない
	}

}
