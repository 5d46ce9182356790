/*
 * Dialog button listener holding the activity; its onClick does nothing, so choosing it runs no
 * code here.
 */
package jp.co.kj.removehistorypro;

import android.content.DialogInterface;

class SkipListener implements DialogInterface.OnClickListener{	
	final RemoveHistoryActivity activity;
	
	SkipListener(RemoveHistoryActivity activity){
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//何もしない
	}

}
