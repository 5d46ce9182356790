/*
 * Scans the device's non-system apps into the MT_ITEM history table and lists the apps whose rows
 * predate the latest scan, letting the user open, delete, annotate or share them. At creation a
 * spinner dialog is shown and a worker thread waits four seconds, then messages the handler.
 * scanInstalledApps stamps scanTime, inserts or refreshes a row per installed app, then
 * loadHistoryList queries rows older than scanTime into parallel arrays and a HistoryCardAdapter.
 * The static scanTime, progressDialog and selected fields are shared with dialog listeners, and
 * menu handlers index arrays built by the latest load.
 */
package jp.co.kj.removehistorypro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import hotchemi.android.rate.AppRate;

/**
 * Runnable is implemented for the delay thread started in showWaitDialog.
 */
public class RemoveHistoryActivity extends AppCompatActivity implements Runnable {

    /**
     * scanInstalledApps picks column names by index here, so 1 is Name, 2 PkgName, 3 Sysdate, 4
     * iconBlob and 5 comment; reordering the array changes what gets written.
     */
    String[] columnNames = {"_id", "Name", "PkgName", "Sysdate", "iconBlob", "comment",};
    String tableName = "MT_ITEM";

    String[] comments;
    private String[] dates;
    private String[] pkgNames;
    ListView listView = null;
    static ProgressDialog progressDialog;
    private Handler handler = new ProgressHandler(this);
    /**
     * Start stamp of the latest scan, in the same yyyyMMddHHmmssSSS form as Sysdate; rows older
     * than it are the ones listed, and DeleteAllConfirmListener deletes by the same test. It stays
     * null until the first scan.
     */
    static String scanTime = null;
    /**
     * Set by loadHistoryList from the saved sort flag and left unchanged between loads when the
     * flag is not recognised.
     */
    static String sortColumn =null;
    static String sortOrder =null;
    /**
     * Formatted size of the package being scanned, set by computeCodeSize and read right after for
     * that row's Name.
     */
    static String codeSize =null;
    private String[] shortNames;
    private String[] names;
    private byte[] iconBytes;
    private Drawable[] icons;
    private String[] sizes;
    private Thread loaderThread;
    /**
     * One Boolean per listed row, rebuilt on every load and shared with the adapter.
     */
    private List checkedStates;
    private int selectedPosition;
    /**
     * Full Name, size suffix included, of the row whose context menu was opened;
     * onContextItemSelected finds the row by it.
     */
    static String selectedName ="";
    static Bitmap selectedBitmap=null;
    static Drawable selectedIcon =null;

    /**
     * Returns the display's scaledDensity, which includes the user's font scale, used to enlarge
     * the context menu header icon.
     */
    public static float getScaledDensity (Context c){
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.scaledDensity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        listView = findViewById(R.id.MyListView);
        // Nothing is queried here; the spinner is shown and run only sends a message after four
        // seconds.
        this.showWaitDialog();

    }


    //DBファイルとSDカード間のコピー（exp: DB→SD、imp: SD→DB）
    public static boolean copyDatabase(Context context, String dbName, String mode) throws IOException {
        // Both directions use the folder named after the package on external storage and the fixed
        // file REMHIS_DB; 'exp' copies the database file there and 'imp' copies it back over the
        // database.
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName();
        File dir = new File(dirPath);
        // A missing folder is created, and failure to create it ends the call with an IOException
        // before any file is opened.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("FAILED_TO_CREATE_PATH_ON_SD");
        }
        String dbPath = context.getDatabasePath(dbName).getPath();
        String sdPath = dirPath + "/REMHIS_DB";
        Log.i("copyDb2Sd", "copy from(DB): " + dbPath);
        Log.i("copyDb2Sd", "copy to(SD)  : " + sdPath);
        if ("exp".equals(mode)) {
            // try-with-resources closes both channels even when opening or transferTo throws; the
            // exception still reaches the caller.
            try (FileChannel source = new FileInputStream(dbPath).getChannel();
                 FileChannel target = new FileOutputStream(sdPath).getChannel()) {
                source.transferTo(0, source.size(), target);
            }
        } else if ("imp".equals(mode)) {
            try (FileChannel source = new FileInputStream(sdPath).getChannel();
                 FileChannel target = new FileOutputStream(dbPath).getChannel()) {
                source.transferTo(0, source.size(), target);
            }
        }
        // Any mode other than 'exp' or 'imp' copies nothing yet still returns true.
        return true;
    }


    /**
     * Creates and shows a dialog, so it must run on the UI thread; the non-cancelable spinner
     * stays until the static progressDialog is dismissed.
     */
    final void showWaitDialog(){
        RemoveHistoryActivity.progressDialog = new ProgressDialog(this);
        RemoveHistoryActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        RemoveHistoryActivity.progressDialog.setTitle(getString(R.string.chk_app));
        RemoveHistoryActivity.progressDialog.setMessage(getString(R.string.wait));
        RemoveHistoryActivity.progressDialog.setCancelable(false);
        RemoveHistoryActivity.progressDialog.show();
        // A new thread is created on every call, running this activity's run method.
        this.loaderThread = new Thread(this);
        this.loaderThread.start();
    }



    /**
     * Decodes at full size with default options; byteBuffer must be non-null, and data
     * BitmapFactory cannot decode yields null.
     */
    private Bitmap decodeBitmap(byte[] byteBuffer){

                BitmapFactory.Options options = new BitmapFactory.Options();
                return BitmapFactory.decodeByteArray(byteBuffer, 0, byteBuffer.length,options);
    }





    /**
     * Renders a drawable into a new ARGB_4444 bitmap of its intrinsic size by stretching it over
     * the whole canvas; the intrinsic width and height must be positive, as createBitmap rejects
     * other sizes.
     */
    public Bitmap drawableToBitmap(Drawable drawable){

        //描画するBitmapオブジェクトを作成
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_4444
        );
        //BitmapでCanvasのインスタンスを作成、これはView#onDrawで渡されるcanvasと同じです
        Canvas canvas = new Canvas(bitmap);
        //ImageView#onDrawのCanvas同様、drawableの座標系を設定します
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        //Canvasに描画
        drawable.draw(canvas);

        return bitmap;
    }

    //記録日時のフォーマットメソッド
    public String formatDate(String date){

        // Expects at least eight characters in yyyyMMdd order, as stored in Sysdate; a month of 03
        // turns 'yyyy03dd…' into 'Mar. dd, yyyy'. A month outside 01 to 12 is kept as its two
        // digits.
        String year = date.substring(0,4);
        String month = date.substring(4,6);
        String day = date.substring(6,8);


        if(month.equals("01")){
            month = "Jan";

        }else if(month.equals("02")){
            month = "Feb";

        }else if(month.equals("03")){
            month = "Mar";

        }else if(month.equals("04")){
            month = "Apr";

        }else if(month.equals("05")){
            month = "May";

        }else if(month.equals("06")){
            month = "June";

        }else if(month.equals("07")){
            month = "July";

        }else if(month.equals("08")){
            month = "Aug";

        }else if(month.equals("09")){
            month = "Sep";

        }else if(month.equals("10")){
            month = "Oct";

        }else if(month.equals("11")){
            month = "Nov";

        }else if(month.equals("12")){
            month = "Dec";

        }

        return month + ". " + day+ ", " +  year;
    }


    //ソート順フラグの保存
    public void saveSortFlag(String flg){
        // loadHistoryList reads the flag back from the same file 'pref' and key 'flg'; commit
        // writes synchronously, before the next load reads it.
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("flg", flg);
        editor.commit();
    }


    //インストールされているアプリをDBに記録
    public void scanInstalledApps() {

        // The rating prompt check runs at the start of every scan.
        this.setUpRatingPrompt();
        Calendar calender = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // scanTime is taken before any row is stamped, so each row written below gets a Sysdate at
        // or after it and drops out of the list, while rows of apps no longer installed keep older
        // stamps and are listed.
        scanTime = sdf1.format(calender.getTime());
        String pkgName;
        String versionName;
        String dateTimeString;

        PackageManager pm = getPackageManager();
        // GET_UNINSTALLED_PACKAGES also includes packages uninstalled with their data kept.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        HistoryDatabaseHelper dbHelper = new HistoryDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // One transaction covers every insert and update; setTransactionSuccessful after the loop
        // commits them, and endTransaction without it would roll them all back.
        db.beginTransaction();
        for(PackageInfo packageInfo : packageInfos){

            // A set FLAG_SYSTEM bit marks a system app; only apps with the bit clear are recorded.
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0){


                // Refreshes the shared codeSize before this iteration builds its Name.
                this.computeCodeSize(packageInfo);

                Calendar calendar =  Calendar.getInstance();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");


                // Per-app stamp in the same format as scanTime, taken later, so it compares at or
                // after it.
                dateTimeString = sdf.format(calendar.getTime());
                pkgName = packageInfo.packageName;
                versionName = packageInfo.versionName;

                Drawable drawable;
                try{
                    // A package whose icon cannot be resolved gets the placeholder icon instead.
                    drawable = pm.getApplicationIcon(packageInfo.packageName);
                }catch(PackageManager.NameNotFoundException e){
                    drawable = this.getResources().getDrawable(R.drawable.ic_noimage);

                }
                Bitmap bm = this.drawableToBitmap(drawable);
                // Icons are stored as PNG bytes in iconBlob and decoded again in loadHistoryList.
                byte[] bi = this.toPngBytes(bm);

                // Only the count is used: zero means the package has no row yet.
                Cursor cr =db.rawQuery("select * from MT_ITEM Where PkgName = '"
                        + pkgName+ "';",null);
                int count = cr.getCount();
                cr.close();
                String appName = "" + packageInfo.applicationInfo.loadLabel(pm);




                // A new package gets every column, comment included as 'label vVersion'; an
                // existing one has Name, Sysdate and iconBlob refreshed but comment left alone, so
                // an edited comment survives rescans.
                if(count == 0){
                    ContentValues values = new ContentValues();
                    // Name is 'label vVersion / size', e.g. 'Foo v1.2 / 3.5 MB'; stripSuffix and
                    // extractSuffix later split it at the last ' / '.
                    values.put(columnNames[1], appName + " v" + versionName + " / " + codeSize);
                    values.put(columnNames[2], String.valueOf(pkgName));
                    values.put(columnNames[3], dateTimeString );
                    values.put(columnNames[4], bi);
                    values.put(columnNames[5], appName + " v" + versionName);
                    db.insert(tableName, null, values);

                }else{
                    ContentValues values = new ContentValues();
                    values.put(columnNames[1], appName + " v" + versionName + " / " + codeSize);
                    values.put(columnNames[3], dateTimeString);
                    values.put(columnNames[4], bi);
                    db.update(tableName, values,"Pkgname = '" + pkgName +"'",null);
                }

            }

        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // The list is loaded after the commit so the new stamps are visible; finally closes this
        // scan's database even if loading throws.
        try{
            this.loadHistoryList();
        }finally{
            db.close();
        }
    }

    /**
     * Drops everything from the last ' / ' on, so 'Foo v1.2 / 3.5 MB' becomes 'Foo v1.2'; a name
     * without the separator comes back unchanged.
     */
    private String stripSuffix(String name) {
        int index = name.lastIndexOf(" / ");
        if (-1 != index)
            name = name.substring(0, index);
        return name;
    }

    /**
     * Returns what follows the slash of the last ' / ', keeping the space after it, e.g. ' 3.5
     * MB'; without the separator the dash placeholder is returned.
     */
    private String extractSuffix(String name) {
        String suffix = "－";
        int index = name.lastIndexOf(" / ");
        if (-1 != index)
            suffix = name.substring(index + 2);
        return suffix;
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect on the bytes.
     */
    private byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Divides by 1024 once per unit step up to GB, then rounds half up to two decimals; 1536 bytes
     * gives 1.5 and '1.5 KB', 3145728 gives 3072 KB, then '3.0 MB'.
     */
    private String formatSize(long data){

        String dataSize = null;
        float temp = data;
        if(temp >= 1024){
            dataSize = "KB";
            temp = (float)(temp / 1024.0);
            if(temp >= 1024){

                dataSize = "MB";
                temp = (float)(temp / 1024.0);
                if(temp >= 1024){

                    dataSize = "GB";
                    temp = (float)(temp / 1024.0);

                }
            }
        }
        //BigDecimal型に変換
        BigDecimal bd = new BigDecimal(temp);
        //小数点以下2桁で四捨五入した結果取得
        double data2 = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // dataSize stays null only when no division happened, so anything under 1024 bytes returns
        // '0'.
        if(dataSize == null){
            return "0";
        }


        return data2 + " " + dataSize;



    }


    /**
     * Takes the byte length of the file at publicSourceDir, formats it through formatSize and
     * stores it in the static codeSize.
     */
    private void computeCodeSize(PackageInfo info){

        File fs = new File(info.applicationInfo.publicSourceDir);
        codeSize = String.valueOf(fs.length());

        // The length is parsed back through Integer.valueOf, so a file longer than
        // Integer.MAX_VALUE bytes throws NumberFormatException here.
        codeSize = this.formatSize(Integer.valueOf(codeSize));
        Log.d("AppDetail", "Code Size: " + codeSize + "/" + info.packageName );

    }


    /**
     * Reads the saved sort flag, queries rows stamped before scanTime in that order, rebuilds the
     * parallel arrays, item list and checked states from the cursor, then installs a fresh
     * adapter; positions in names, icons and checkedStates match list positions until the next
     * load.
     */
    public void loadHistoryList(){

        HistoryDatabaseHelper dbHelper = new HistoryDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor;


        SharedPreferences sharedPref = getSharedPreferences("pref",Context.MODE_PRIVATE);
        // Flags: '1' Name ascending (default), '2' Sysdate ascending, '10' Name descending, '20'
        // Sysdate descending; any other value keeps the previous static sortColumn and sortOrder.
        String flag = sharedPref.getString("flg","1");
        if("1".equals(flag)){
            sortColumn ="Name";
            sortOrder ="Asc";
        }else if("2".equals(flag)){
            sortColumn ="Sysdate";
            sortOrder ="Asc";
        }else if("10".equals(flag)){
            sortColumn ="Name";
            sortOrder ="Desc";
        }else if("20".equals(flag)){
            sortColumn ="Sysdate";
            sortOrder ="Desc";
        }

        // Uses the same older-than-scanTime test as the delete-all listener, so only apps not
        // stamped by the latest scan appear.
        cursor = db.rawQuery("Select * From MT_ITEM Where Sysdate < '"+ scanTime + "' ORDER BY "
                + sortColumn + " " + sortOrder,null);

        // Every array is sized to the row count so index i matches cursor row i and list position
        // i.
        iconBytes = new byte[cursor.getCount()];
        icons = new Drawable[cursor.getCount()];
        comments = new String[cursor.getCount()];
        pkgNames = new String[cursor.getCount()];
        names = new String[cursor.getCount()];
        shortNames = new String[cursor.getCount()];
        dates = new String[cursor.getCount()];
        sizes = new String[cursor.getCount()];

        // moveToFirst is needed before reading; the loop then advances one row per index and never
        // reads past getCount.
        cursor.moveToFirst();

        List<HistoryItem> items = new ArrayList<HistoryItem>();

        for(int i = 0; i < cursor.getCount(); i++){
            // Rows without an icon blob get the placeholder; iconBytes is replaced by each row's
            // blob rather than filled.
            if(cursor.getBlob(cursor.getColumnIndex("iconBlob")) != null){
                iconBytes = cursor.getBlob(cursor.getColumnIndex("iconBlob"));
                icons[i] = new BitmapDrawable(this.decodeBitmap(iconBytes));
            }else{
                icons[i] = this.getResources().getDrawable(R.drawable.ic_noimage);
            }

            Log.v("BLOBの値を確認",  "" + i + iconBytes);

            // names keeps the full stored Name with its size suffix because row lookups by Name
            // need that exact text; shortNames is what the card shows.
            names[i] = cursor.getString((cursor.getColumnIndex("Name")));
            shortNames[i] =this.stripSuffix(cursor.getString((cursor.getColumnIndex("Name"))));
            dates[i] = this.formatDate(cursor.getString((cursor.getColumnIndex("Sysdate"))));
            // The suffix keeps its leading space, e.g. ' 3.5 MB', and goes to the card that way.
            sizes[i] = this.extractSuffix(cursor.getString(cursor.getColumnIndex("Name")));
            pkgNames[i] = cursor.getString(cursor.getColumnIndex("PkgName"));
            comments[i] = cursor.getString(cursor.getColumnIndex("comment"));



            items.add(new HistoryItem(
                    icons[i],
                    shortNames[i],
                    dates[i],
                    sizes[i])
            );


            cursor.moveToNext();
        }

        // A new list of false values, one per row, so no row starts checked after a reload.
        this.checkedStates = new ArrayList();
        for(int i = 0; i < cursor.getCount(); i++){
            checkedStates.add(false);
        }


        HistoryCardAdapter adapter = new HistoryCardAdapter(this, R.layout.card_item, items,checkedStates);
        // An empty result still installs the empty adapter, replacing the old rows, and adds a
        // toast.
        if(cursor.getCount() == 0){
            String noStr = getString(R.string.no_item);
            Toast.makeText(this, noStr, Toast.LENGTH_SHORT).show();
        }


        //アダプタを設定
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        // CHOICE_MODE_MULTIPLE makes the ListView keep its own checked positions, which the
        // select-delete menu reads; they are separate from checkedStates.
        listView.setAdapter(adapter);
        //コンテキストメニューをlistViewに登録します。
        registerForContextMenu(listView);
        //リストのアイテムがクリックされた時に呼び出されるコールバックリスナーを登録します
        listView.setOnItemClickListener(new CheckItemClickListener(this));
        // Cursor and database are closed only after every row has been copied into items.
        cursor.close();
        db.close();


    }

    /**
     * Configures AppRate with 10 days installed, 10 launches and a reminder interval of 2, then
     * shows the rating dialog only when those conditions are met.
     */
    public void setUpRatingPrompt() {

        AppRate.with(this)
                .setInstallDays(10)
                .setLaunchTimes(10)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new RatingButtonLogListener(this))
                .monitor();

        AppRate.showRateDialogIfMeetsConditions(this);

    }


    //メニューの生成
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the menu inflated from R.menu.menu is shown.
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu, menu);
        return true;
    }


    //Context menuの生成
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Saves the pressed row's position, full name and icon in fields that
        // onContextItemSelected and its dialogs read later.
        selectedPosition = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
        selectedName = names[selectedPosition];
        selectedIcon = icons[selectedPosition];
        // The cast needs the row's icon to be a BitmapDrawable, as those decoded from blobs are.
        selectedBitmap = ((BitmapDrawable) selectedIcon).getBitmap();


        int selectedW = selectedBitmap.getWidth();
        int selectedH = selectedBitmap.getHeight();
        float density = getScaledDensity(this);
        float scaleWidth = ((float)48) / selectedW;
        float scaleHeight = ((float)48) / selectedH;
        // Fits the icon in a 48 by 48 box, then scales by scaledDensity; a 192x96 icon at density
        // 2 takes min(0.25, 0.5) = 0.25, times 2 gives 0.5, so the header icon is 96x48.
        float scale = Math.min(scaleWidth, scaleHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scale*density, scale*density);
        Bitmap bitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedW, selectedH,matrix,true);
        // selectedIcon is replaced by the scaled copy, which the comment and QR dialogs also use
        // as their icon.
        selectedIcon = new BitmapDrawable(bitmap);

        menu.setHeaderTitle(stripSuffix(selectedName));
        menu.setHeaderIcon(selectedIcon);
        // All items have order 0, so they show in the order added: 1000 store page, 1001 delete,
        // 1003 QR code, then 1002 comment editing.
        menu.add(0, 1000, 0, getString(R.string.con_item1));
        menu.add(0, 1001, 0, getString(R.string.con_item2));
        menu.add(0, 1003, 0, getString(R.string.con_item4));

        menu.add(0, 1002, 0, getString(R.string.con_item3));

    }

    /**
     * Encodes the text as a QR code at a requested 200x200 and copies the module matrix into a
     * black-on-white ARGB_8888 bitmap; encoding errors propagate as WriterException.
     */
    private Bitmap createQrCode(String url) throws com.google.zxing.WriterException {

        com.google.zxing.common.BitMatrix bitMatrix = new com.google.zxing.qrcode.QRCodeWriter().encode(url, com.google.zxing.BarcodeFormat.QR_CODE,
                200, 200);
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are row-major at index y*width + x, matching setPixels with a stride of
            // width.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    //ContextItem選択時の処理
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // 選択されたアイテムに対しての処理
        HistoryDatabaseHelper dbHelper = new HistoryDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cr;
        // Single quotes are doubled so a name containing ' stays inside the SQL string literal.
        String quotedName = selectedName.replaceAll("'", "''");
        // Rows are matched by the full Name, suffix included, saved when the menu opened; the
        // first match supplies PkgName and comment.
        cr =db.rawQuery("Select * From MT_ITEM Where Name = '"
                + quotedName + "'",null);
        // The branches below read PkgName or comment from this first matching row.
        cr.moveToFirst();
        Log.v("", "Select * From MT_ITEM Where Name = '"
                + quotedName + "'");
        switch (item.getItemId()) {

            case 1000:
                // ストア起動
                Uri uri = Uri.parse("market://details?id=" + cr.getString(cr.getColumnIndex("PkgName")));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                this.startActivity(intent);
                cr.close();
                db.close();
                break;

            // Deletes by PkgName, removing every row of that package; the scroll offset is
            // captured before reloading so setSelectionFromTop can put the list back where it was.
            case 1001:
                //DBから選択アイテムを削除
                db.execSQL("Delete from MT_ITEM Where PkgName ='"+ cr.getString(cr.getColumnIndex("PkgName")) +"'");
                //リスト表示の更新

                String noStr = getString(R.string.delete_item);
                Toast.makeText(this, noStr, Toast.LENGTH_SHORT).show();
                cr.close();
                db.close();
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int top = listView.getChildAt(0).getTop();
                this.loadHistoryList();
                listView.setSelectionFromTop(firstVisiblePosition, top);
                break;

            // The cursor is closed here but db stays open, since it is handed to
            // CommentSaveListener for the save button.
            case 1002:
                View myLayout = LayoutInflater.from(this).
                        inflate(R.layout.input_dialog, null);
                final EditText myEditText = myLayout.findViewById(R.id.dialog_edittext);
                myEditText.setText(cr.getString(cr.getColumnIndex("comment")),
                        TextView.BufferType.NORMAL);
                cr.close();
                new AlertDialog.Builder(this).setIcon(selectedIcon).setTitle(stripSuffix(selectedName)).
                        setView(myLayout).setPositiveButton(getResources().getString(R.string.edit),
                                new CommentSaveListener(this,myEditText,db)
                        ).setNegativeButton(getResources().getString(R.string.no),
                                new RetainListener(this)).show();

                break;

            // Shows the store URL as a QR code; if encoding fails the dialog still opens with an
            // empty image.
            case 1003:
                //ストアURL
                String storeURL = "market://details?id=" + cr.getString(cr.getColumnIndex("PkgName"));
                cr.close();
                db.close();
                View myQR = LayoutInflater.from(this).
                        inflate(R.layout.qr_dialog, null);
                ImageView imageView = myQR.findViewById(R.id.qr);
                try {
                    Bitmap bitmap = createQrCode(storeURL);
                    imageView.setImageBitmap(bitmap);
                } catch (com.google.zxing.WriterException e) {
                    e.printStackTrace();
                }
                //QRダイアログ
                new AlertDialog.Builder(this).setIcon(selectedIcon).setTitle(stripSuffix(selectedName)).
                        setView(myQR).show();
                break;
            default:
                String other = "???????????????????????";
                Toast.makeText(this, other, Toast.LENGTH_LONG).show();
                cr.close();
                db.close();
                break;
        }

        return super.onContextItemSelected(item);
    }

    //選択時の処理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One database is opened per selection; each branch closes it, passes it to a dialog
        // listener, or both.
        HistoryDatabaseHelper hdbh = new HistoryDatabaseHelper(this);
        SQLiteDatabase db = hdbh.getReadableDatabase();
        switch(item.getItemId()) {
            // Export, import and delete-all only show a yes/no prompt here; the listeners receive
            // this open database and do the work.
            case R.id.export:
                AlertDialog.Builder alertDlg0;
                alertDlg0 = new AlertDialog.Builder(this);
                alertDlg0.setTitle(R.string.export);
                alertDlg0.setMessage(R.string.exportchk);

                alertDlg0.setPositiveButton(R.string.yes,new ExportListener(this, db));
                alertDlg0.setNegativeButton(R.string.no,new SkipListener(this));
                alertDlg0.show();
                break;

            case R.id.imp:
                AlertDialog.Builder alertDlg;
                alertDlg = new AlertDialog.Builder(this);
                alertDlg.setTitle(R.string.imp);
                alertDlg.setMessage(R.string.importchk);


                alertDlg.setPositiveButton(R.string.yes,new ImportListener(this,db));
                alertDlg.setNegativeButton(R.string.no,new KeepDataListener(this));
                alertDlg.show();
                break;

            case R.id.all_delete:

                AlertDialog.Builder alertDialog;
                alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(R.string.chk);
                alertDialog.setMessage(R.string.delchk);

                alertDialog.setPositiveButton(R.string.yes,new DeleteAllConfirmListener(this,db));
                alertDialog.setNegativeButton(R.string.no,new ClosePromptListener(this));
                alertDialog.show();
                break;

            case R.id.select_delete:

                // Reads the ListView's own checked positions, not checkedStates; a
                // SparseBooleanArray can hold keys set back to false, so each value is tested.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                int len = checked.size();
                int key,number = 0;
                for (int i = 0; i < len; i++){
                    key= checked.keyAt(i);
                    if (checked.get(key)) {
                        // Rows are deleted by their full stored Name through a bound argument, so
                        // quotes need no escaping, and every row sharing that name goes.
                        db.execSQL("Delete from MT_ITEM Where Name = ?", new Object[]{names[key]});
                        number++;
                    }

                }
                db.close();
                // number counts checked positions, not rows actually deleted.
                if(number == 0){
                    String noStr = getString(R.string.no_selected_item);
                    Toast.makeText(this, noStr, Toast.LENGTH_LONG).show();
                }else{
                    String noStr = getString(R.string.delete_item);
                    Toast.makeText(this, noStr, Toast.LENGTH_LONG).show();
                }
                // The scroll position is saved before the reload and restored after it so the list
                // does not jump. An empty list has no first child and keeps offset 0.
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int top = listView.getChildCount() == 0 ? 0 : listView.getChildAt(0).getTop();
                this.loadHistoryList();
                listView.setSelectionFromTop(firstVisiblePosition, top);
                break;


            case R.id.menu_sort:
                // setItems reports the clicked index to SortChoiceListener, so changing this order
                // changes which choice each index means.
                final String details[] = {getString(R.string.name_asc),getString(R.string.name_desc),getString(R.string.del_asc),getString(R.string.del_desc)};

                AlertDialog.Builder adsort = new AlertDialog.Builder(this);
                adsort.setTitle(R.string.sort);
                adsort.setItems(details,new SortChoiceListener(this,db));
                adsort.show();
                db.close();

                break;

            // Shows the about layout with a fixed version text set into R.id.version.
            case R.id.info:
                LayoutInflater inflater = getLayoutInflater();
                View copyrightLayout = inflater.inflate(R.layout.copyright,null);

                TextView tv = copyrightLayout.findViewById(R.id.version);
                String versionText = "1.4.1";

                tv.setText(versionText);
                AlertDialog.Builder addialog = new AlertDialog.Builder(this);
                addialog.setView(copyrightLayout);
                addialog.show();
                db.close();
                break;

            // Unhandled items still return true, after closing the database.
            default:

                db.close();
                break;

        }
        return true;
    }


    /**
     * Worker body: waits 4000 ms, then sends empty message 0 to the handler, which runs its
     * messages on the thread that created the activity.
     */
    @Override
    public void run() {
        try{
            // An interrupt ends the wait early; the message is still sent.
            Thread.sleep(4000);
        }catch(InterruptedException e){

        }
        handler.sendEmptyMessage(0);
    }
}
