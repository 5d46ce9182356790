/*
 * Handler bound to the creating thread's Looper: each message rescans installed apps, then
 * dismisses the activity's shared progressDialog and clears it.
 */
package jp.co.kj.removehistorypro;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler{
	
	final RemoveHistoryActivity activity;

	ProgressHandler(RemoveHistoryActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg){
		//一覧を再取得する。
		activity.scanInstalledApps();
		//プログレスダイアログを閉じる
		RemoveHistoryActivity.progressDialog.dismiss();
		// Each later message needs progressDialog set again first, since it is cleared here.
		RemoveHistoryActivity.progressDialog = null;
	}

}
