package jp.co.kj.removehistorypro;

import android.util.Log;

import hotchemi.android.rate.OnClickButtonListener;

/**
 * Writes each received int to the debug log, tagged with the activity's class name.
 */
class IntLogListener implements OnClickButtonListener{

	final RemoveHistoryActivity activity;
	
	IntLogListener(RemoveHistoryActivity activity){
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClickButton(int value) {
		Log.d(RemoveHistoryActivity.class.getName(), Integer.toString(value));
		
	}

}
