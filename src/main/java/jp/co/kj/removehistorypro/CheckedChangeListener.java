/*
 * Keeps one list row's checkbox state in step with the adapter's shared checked-state list by
 * writing each toggle into the slot of the row it was built for.
 */
package jp.co.kj.removehistorypro;

import android.widget.CompoundButton;

class CheckedChangeListener
        implements CompoundButton.OnCheckedChangeListener{

    //メンバ変数
    final HistoryCardAdapter adapter;
    final int position;

    //コンストラクタ
    CheckedChangeListener(HistoryCardAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }

    //チェックが変更された時に呼び出されるコールバックメソッド
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        //データにチェック状態を設定する
        adapter.checkedStates.set(position, isChecked);
    }

}
