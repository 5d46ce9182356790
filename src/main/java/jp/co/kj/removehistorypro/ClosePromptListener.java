/*
 * Dialog button listener holding the activity; its onClick body is empty, so a click runs no code
 * here.
 */
package jp.co.kj.removehistorypro;

import android.content.DialogInterface;

class ClosePromptListener implements DialogInterface.OnClickListener{

	final RemoveHistoryActivity activity;
	
	ClosePromptListener(RemoveHistoryActivity activity){
		super();
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
