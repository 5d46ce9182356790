/*
 * Records each non-system installed app in the MT_ITEM table of the history database. onStart
 * lists the packages, and for each one it computes the APK size into the static codeSize, stamps
 * the current time and renders the icon to PNG bytes. It then inserts a row, or updates the
 * existing row with the same PkgName, all inside one transaction, and then stops the service.
 */
package jp.co.kj.removehistorypro;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PackageInsert extends Service {
    /**
     * Written by computeCodeSize and read right after it in onStart, so each package's size must
     * be computed before its row values are built.
     */
    static String codeSize = null;

    String tableName = "MT_ITEM";  	//  テーブル名
    String[] columns = new String[] { "_id"	// [0]
							, "Name"				// [1] アプリ名＋バージョン名＋ファイルサイズ
							, "PkgName"				// [2] PackageName
							, "Sysdate"				// [3] システム日付
							, "iconBlob"                // [4]
							, "comment"                // [5] コメント
								};

	/**
	 * サイズをフォーマットする
	 */
	private String formatSize(long sizeByte) {
		// Stays null below 1024 bytes, which makes the method return "0" instead of a byte count.
		String suffix = null;

		float sizeFormat = sizeByte;
		// Divides by 1024 up to three times, stopping at GB; e.g. 1,572,864 bytes gives 1536 KB,
		// then 1.5 MB.
		if(sizeFormat >= 1024) {
			suffix = "KB";
			sizeFormat = (float) (sizeFormat / 1024.0);
			if(sizeFormat >= 1024) {
				suffix = "MB";
				sizeFormat = (float) (sizeFormat / 1024.0);
				if(sizeFormat >= 1024) {
					suffix = "GB";
					sizeFormat = (float) (sizeFormat / 1024.0);
				}
			}
		}
		BigDecimal bigDecimal = new BigDecimal(sizeFormat);
		// Rounds half-up to two decimals, and doubleValue drops trailing zeros, so 1.5 prints as
		// "1.5 MB", not "1.50 MB".
		bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
		double newDbValue = bigDecimal.doubleValue();

		return suffix == null ? "0" : newDbValue + " " + suffix;
	}
	
	// コードサイズの計算と取得
	private void computeCodeSize(PackageInfo packageInfo) {
		// Measures the package's public APK file, so the size is that archive on disk, not the
		// app's data.
		File sourceFile = new File(packageInfo.applicationInfo.publicSourceDir);
		codeSize = String.valueOf(sourceFile.length());
		codeSize = formatSize(Integer.valueOf(codeSize));
		Log.d("AppDetail", "Code Size: "+codeSize+"/"+packageInfo.packageName);
	}

	// ビットマップをPNGのバイト列に変換する
	private byte[] toPngBytes(Bitmap src) {
		final ByteArrayOutputStream imageByteArrayOutputStream = new ByteArrayOutputStream();
		final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;  //ファイルSTREAMにPNG
		final int quality = 100;
		src.compress(compressFormat, quality, imageByteArrayOutputStream);
		return imageByteArrayOutputStream.toByteArray();
	}
	
    ///////////////////////////////////////////////////////////////////////
    //    ビットマップ化
    ///////////////////////////////////////////////////////////////////////
    public Bitmap drawableToBitmap(Drawable drawable){
     
        // The bitmap takes the drawable's intrinsic size, and setBounds below makes the drawable
        // fill exactly that area when drawn onto the canvas.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth()  
                ,drawable.getIntrinsicHeight()  
                ,Bitmap.Config.ARGB_4444);  
    
        bitmap.setDensity(48);
        
        Canvas canvas = new Canvas(bitmap);
        
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
     
        drawable.draw(canvas);
        return bitmap;
    }



    @Override
    public void onStart(Intent intent, int startId) {
		PackageManager pm = this.getPackageManager();
		List<PackageInfo> appList = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		HistoryDatabaseHelper dbHelper = new HistoryDatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// One transaction covers every insert and update, committed only because
		// setTransactionSuccessful runs before endTransaction.
		db.beginTransaction();
	        for (PackageInfo packageInfo: appList) {

	            if( (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)<=0 ) {		// システムアプリは、外す
    			// コードサイズ計算		
		        computeCodeSize(packageInfo);
				Calendar cal = Calendar.getInstance();
				// Produces a 17-digit timestamp from year down to milliseconds, so string order in
				// Sysdate matches time order.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				String dateTimeString = sdf.format(cal.getTime());

				// アイコンを取得

	            Drawable icon = null;
	        	try {
	        		icon = pm.getApplicationIcon(packageInfo.packageName);
	        	} catch(android.content.pm.PackageManager.NameNotFoundException e) {
					// A package name that can no longer be resolved falls back to the bundled
					// placeholder icon, so every row still gets an icon blob.
					icon = getResources().getDrawable(R.drawable.ic_noimage);
	        	}
				final byte[] iconBytes = toPngBytes(drawableToBitmap(icon));
				// 既存PKGの有無を確認する
				Cursor c =  db.rawQuery("select * from " + tableName + " Where PkgName = ?;", new String[] { packageInfo.packageName } );
				int counter = c.getCount();
		        c.close();
				String appName = "" + packageInfo.applicationInfo.loadLabel(pm);
				if(counter==0) {
					// 追記する
					ContentValues values = new ContentValues();
					// Name joins label, version and formatted size, e.g. "Foo v1.2 / 1.5 MB".
					values.put("Name",appName + " v" +packageInfo.versionName+" / "+codeSize);
					values.put("PkgName",packageInfo.packageName);
					values.put("Sysdate",dateTimeString);
					values.put("iconBlob", iconBytes);
					values.put("comment",appName + " v" +packageInfo.versionName);
					db.insert(tableName, null, values);
				} else {
					// 更新する 名前・最終更新日・アイコン
					ContentValues values = new ContentValues();
					values.put("Name",appName + " v" +packageInfo.versionName+" / "+codeSize);
					values.put("Sysdate",dateTimeString);
					values.put("iconBlob", iconBytes);
					// The update rewrites Name, Sysdate and iconBlob but leaves comment as it was
					// set on the first insert.
					db.update(tableName,values,"Pkgname = ?",new String[] { packageInfo.packageName });
	        	}
	               
	            }
	        }
	        db.setTransactionSuccessful();
	        db.endTransaction();
		db.close();

		// サービスを正常終了する
		stopSelf();
    }
	
	@Override
	public IBinder onBind(Intent intent) {
        return null;
    }
}
