/*
 * Toggles the tapped row's check box and, when it ends up checked, shows that row's comment from
 * the activity's comments array as a short toast.
 */
package jp.co.kj.removehistorypro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Toast;

class CheckItemClickListener implements AdapterView.OnItemClickListener{

	final RemoveHistoryActivity activity;
	
	CheckItemClickListener(RemoveHistoryActivity activity){
		super();
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		CheckBox checkItem = view.findViewById(R.id.checkBox);
		checkItem.setChecked(!checkItem.isChecked());		
		
		if(checkItem.isChecked()){
			//すでにトーストがあるときはキャンセルして２重にでないようにする。
			// comments is indexed by list position and must stay aligned with the adapter rows.
			Toast toast = SingleToast.makeText(this.activity.getApplicationContext(), this.activity.comments[position], Toast.LENGTH_SHORT);
			// makeText is the inherited Toast.makeText and returns a plain Toast whose show does
			// not register it, so registering it here cancels any earlier toast.
			SingleToast.setCurrentToast(toast);
			toast.show();
			
		}
		

	}

}
