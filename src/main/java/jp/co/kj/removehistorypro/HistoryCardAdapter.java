/*
 * Binds history items to card rows showing icon, name, date, size and a checkbox, reusing recycled
 * row views and mirroring each checkbox into a list of booleans shared with the activity through
 * CheckedChangeListener.
 */
package jp.co.kj.removehistorypro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class HistoryCardAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private List items;
    /**
     * Parallel to items: index i holds the Boolean checked state of row i, written by
     * CheckedChangeListener and read back on every bind, so it needs a Boolean for each position.
     */
    List checkedStates;

    //コンストラクタ
    public HistoryCardAdapter(Context context, int textViewResourceId, List objects, List checkedStates) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.checkedStates = checkedStates;

        //xmlからviewを生成するためのインフレーター
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //getView
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //生成するviewを取得する
        if (convertView == null){
            convertView = inflater.inflate(R.layout.card_item, null);
        }

        //このviewクラス生成時のアイテムを取得
        HistoryItem item = (HistoryItem)items.get(position);

        //各項目を設定
        ImageView imageView = convertView.findViewById(R.id.icon);
        imageView.setImageDrawable(item.getIcon());

        TextView textView = convertView.findViewById(R.id.list_item);
        textView.setText(item.getName());

        TextView textView2 = convertView.findViewById(R.id.list_item2);
        textView2.setText(item.getDate());

        TextView textView3 = convertView.findViewById(R.id.list_item3);
        textView3.setText(item.getSize());

       CheckBox box = convertView.findViewById(R.id.checkBox);
        // The new listener is attached before setChecked because a recycled view still carries the
        // listener of its earlier row, and setting the state first would write into that old row's
        // slot.
        box.setOnCheckedChangeListener(new CheckedChangeListener(this,position));
       box.setChecked((Boolean) checkedStates.get(position));

        return convertView;
    }
}
