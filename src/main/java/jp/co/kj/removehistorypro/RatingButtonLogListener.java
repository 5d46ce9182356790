/*
 * Receives the rating library's button callback and writes the pressed value to the debug log. The
 * tag comes from the class literal, so the stored activity plays no part in logging.
 */
package jp.co.kj.removehistorypro;

import android.util.Log;

import hotchemi.android.rate.OnClickButtonListener;

/**
 * Writes the value of the button pressed on the rating prompt to the debug log, tagged with the
 * activity's class name.
 */
class RatingButtonLogListener implements OnClickButtonListener{

	final RemoveHistoryActivity activity;
	
	RatingButtonLogListener(RemoveHistoryActivity activity){
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClickButton(int value) {
		// For the positive button the logged message is "-1", the value of
		// DialogInterface.BUTTON_POSITIVE.
		Log.d(RemoveHistoryActivity.class.getName(), Integer.toString(value));
		
	}

}
