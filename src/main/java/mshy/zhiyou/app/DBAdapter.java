/*
 * Keeps a local SQLite database with a bookTitle table of chapter titles, URLs, content and ids,
 * plus a PreReadTable of titles read earlier. The constructor copies a database bundled in raw
 * resources into DATABASE_PATH when no file is there, then builds the helper. Callers must call
 * open() before any query or insert, because db stays null until then, and close() when done. Rows
 * in bookTitle are matched by their title text, and rows in PreReadTable by their autoincrement
 * id.
 */
package mshy.zhiyou.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DBAdapter {
	/**
	 * Column names used in every ContentValues and query below; they must match the names in
	 * DATABASE_CREATE.
	 */
	public static final String KEY_title = "title";
	public static final String KEY_url = "url";
	public static final String KEY_content = "content";
	public static final String KEY_titleid ="titleid";
	
	public static final String TAG = "DBAdapter";
	public static final String DATABASE_NAME = "dbp";
	/**
	 * Target of the raw copy; the helper opens DATABASE_NAME from the app's own database
	 * directory, so the copied file is used only if this path is that directory.
	 */
	public static final String DATABASE_PATH = "/data/data/mshy.zhiyou.app/databases";
	public static final String DATABASE_TABLE = "bookTitle";
	public static final int DATABASE_VERSION = 1;
	/**
	 * title is the primary key, so inserting a title that is already stored fails and insert
	 * returns -1.
	 */
	public static final String DATABASE_CREATE =
			"create table bookTitle(title text primary key,url text not null,"+
	        "content text,titleid Integer);";
	
	public static final String PreRead_Table = 
			"create table PreReadTable(id Integer primary key autoincrement,preTitle text not null);";
	
	private final Context context;
	private DatabaseHelper DBHelper = null;
	private SQLiteDatabase db = null;
	private boolean isopen = false;
	/**
	 * onCreate builds both tables only when the helper finds no database file; onUpgrade drops
	 * them, losing every row, when DATABASE_VERSION is raised.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME,null,DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(DATABASE_CREATE);
			db.execSQL(PreRead_Table);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG,"Upgrading database from version"+oldVersion+" to "+
					newVersion+",which will destory all old data");
			db.execSQL("DROP TABLE IF EXISTS bookTitle");
			db.execSQL("DROP TABLE IF EXISTS PreReadTable");
			onCreate(db);
		}
	}
	
	public DBAdapter(Context ctx)
	{		
		
		this.context = ctx;
		//copy data from raw to disk		
		try{
            // Full path of the database file on disk.
            final String dbPath = DATABASE_PATH + "/" + DATABASE_NAME;

                // Check if directory exists and create if not.
                File dir = new File(DATABASE_PATH);
                // mkdir makes only the last path level, so the parent directories must already
                // exist.
                if (!dir.exists()) {
                    dir.mkdir();
                }

                // Check if the database exists. If not copy it from
                // resources.
                File f = new File(dbPath);
                if (!f.exists()) {
                    // Copy raw db file from resources to disk
                    InputStream is = ctx.getResources().openRawResource(
                            R.raw.dbp);
                    FileOutputStream fos = new FileOutputStream(dbPath);
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    // read returns -1 at end of stream, which also ends this loop because only
                    // positive counts are written.
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                    is.close();
                }
            }
        catch(Exception e)
        {
            // A failed copy is printed and its partial file removed, so the helper makes the tables
            // in a new file rather than opening a truncated one.
            System.out.println("copy err!!");
            new File(DATABASE_PATH, DATABASE_NAME).delete();
        }    
		
		// The helper is built after the copy, so its first getWritableDatabase call opens the
		// copied file.
		DBHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Returns this so a call can be chained, as in new DBAdapter(ctx).open().getAllTitles().
	 */
	public DBAdapter open() throws SQLException
	{
		isopen = true; 
		db = DBHelper.getWritableDatabase();
		return this;
	}
	
	public void close()
	{
		isopen = false;
		DBHelper.close();
	}
	
	public boolean isOpen()
	{
		return isopen;
	}
	
	/**
	 * The content column is left null; returns the new row id, or -1 when the insert fails.
	 */
	public long insertTitle(String title,String url,int titleid)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_title,title);
		initialValues.put(KEY_url, url);
		initialValues.put(KEY_titleid, titleid);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	public long insertTitle(String title, String url, String content,int titleid)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_title,title);
		initialValues.put(KEY_url,url);
		initialValues.put(KEY_content,content);
		initialValues.put(KEY_titleid, titleid);
		return db.insert(DATABASE_TABLE,null,initialValues);
	}
	
	public boolean deleteTitle(String title)
	{
		// Returns true when at least one row had this title.
		return db.delete(DATABASE_TABLE, KEY_title+"=?",new String[]{String.valueOf(title)})>0;
	}
	
	public Cursor getAllTitles()
	{
		return db.query(DATABASE_TABLE,new String[]{
				KEY_title,KEY_url,KEY_content,KEY_titleid},
				null,null,null,null,null);
	}
	
	/**
	 * Distinct query on the key column; the cursor is moved to its first row so the caller can
	 * read columns at once, and when no title matches moveToFirst fails and the cursor is empty.
	 */
	public Cursor getTitle(String title) throws SQLException
	{
		Cursor mCursor =
				db.query(true, DATABASE_TABLE,new String[]{
						KEY_title,KEY_url,KEY_content,KEY_titleid},
						KEY_title+"=?",new String[]{String.valueOf(title)},null,null,null,null);
		if(mCursor!=null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * The title is both the match key and a written value, so this method cannot rename a row; it
	 * returns false when no row has that title.
	 */
	public boolean updateTitle(String title, String url,String content,int titleid) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_title, title);
		args.put(KEY_url, url);
		args.put(KEY_content, content);
		args.put(KEY_titleid, titleid);
		return db.update(DATABASE_TABLE, args, KEY_title + "=?", new String[]{String.valueOf(title)}) > 0;
	} 
	
	/****************************
	 * Operations on the PreReadTable
	 */
	private static final String KEY_preTitle = "preTitle";
	private static final String PreReadTable = "PreReadTable";
	
	public Cursor getPreReadTitle(long id)
	{
		// The long id is joined into the where clause, so it can only form a number.
		Cursor PreTitle = db.query(true, PreReadTable, new String[]{
				"id",KEY_preTitle}, "id = " + id, null, null, null, null, null);
		if(PreTitle != null){
			PreTitle.moveToFirst();
		}
		return PreTitle;
	}
	
	/**
	 * Overload for PreReadTable: rewrites preTitle of the row with this id and returns true only
	 * if that row exists.
	 */
	public boolean updateTitle(long _id, String title)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_preTitle, title);
		return db.update(PreReadTable, args," id = " + _id,null) > 0;
	}
	
	public long insertPreTitle(String preTitle)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_preTitle, preTitle);		
		// Returns the autoincrement id given to the new row.
		return db.insert(PreReadTable, null, initialValues);
	}
	
	public boolean deletebooklist()
	{
		// Empties the table but keeps it; always returns true.
		db.execSQL("delete from bookTitle");
		return true;
	}
	
	public boolean deletePreReadTable(){
		db.execSQL("delete from PreReadTable");
		return true;
	}
	
	
	
}
