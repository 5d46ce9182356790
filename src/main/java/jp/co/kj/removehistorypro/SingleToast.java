/*
 * Keeps at most one toast on screen through the static currentToast: registering or showing a
 * toast first cancels the one registered before it.
 */
package jp.co.kj.removehistorypro;

import android.content.Context;
import android.widget.Toast;

/**
 * 一定時間表示するメッセージを同時に複数表示しないようにするクラス
 * 
 */
public class SingleToast extends Toast {

	/** 現在表示中のToast。存在しない場合はnull */
	private static Toast currentToast = null;

	/**
     * コンストラクタ
     * 
     * @param context　Contextクラス
     */
	public SingleToast(Context context) {
		super(context);

	}

    /**
     * 静的メソッド
     * 表示中のToastをキャンセルし、引数のToastを静的メンバ変数にセット
     * 
     * @param toast　Toast
     */
	public static void setCurrentToast(Toast toast) {
		// Null only before the first registration, since nothing in this class sets the field back
		// to null.
		if (currentToast != null) {
			currentToast.cancel();
		}
		currentToast = toast;
	}

    /**
     * overrideメソッド
     * 表示されたオブジェクトを引数にsetCurrentToast()を呼び出す。
     * 
     */
	@Override
	public void show() {
		setCurrentToast(this);
		super.show();
	}

}
