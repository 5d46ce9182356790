package jp.co.kj.removehistorypro;

import android.util.Log;

import lib.ui.callback.IntValueListener;

/**
 * Writes each received int to the debug log, tagged with the activity's class name.
 */
class IntLogListener implements IntValueListener{

	final RemoveHistoryActivity activity;
	
	IntLogListener(RemoveHistoryActivity activity){
		super();
		this.activity = activity;
	}
	
	@Override
	public void onValue(int value) {
		Log.d(RemoveHistoryActivity.class.getName(), Integer.toString(value));
		
	}

}
