/*
 * Starts the PackageInsert service whenever this receiver gets a broadcast; the incoming intent's
 * action and data are not read.
 */
package jp.co.kj.removehistorypro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageAddedReceiver extends BroadcastReceiver{

	
    @Override
    public void onReceive(Context context, Intent intent) {

		// サービス起動
		final Intent startIntent = new Intent(context, PackageInsert.class);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	context.startService(startIntent);

   	}


}
