/*
 * Manages a SQLite database that ships as a prebuilt file in the app's assets and is copied into
 * the app's databases folder. The constructor makes that copy when the file is missing, and
 * onCreate and onUpgrade copy it again. Read methods turn rows into HTML table rows or list
 * strings for the fragments. Update methods empty a table and refill it from maps keyed by single
 * letters. The "var" table keeps a version per data set. Every method opens and closes its own
 * database handle. In all methods except GetLastSyncedDate, any exception restores the bundled
 * file through copyDataBase, and the method returns an empty or false result.
 */
package in.elviren.bsnlhrstv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {
	
	public static Boolean DB_SYNCING = false;

	/**
	 * Static and rewritten by every constructor call, so it holds the path of the most recently
	 * built helper.
	 */
	public static String DATABASE_PATH = "";
    /**
     * Raising this number makes onUpgrade replace the device's file with the bundled asset, which
     * discards any data synced since.
     */
    public static final int DB_VERSION = 13;
    public static final String DATABASE_NAME = "a";
	
	public static final String STV_TABLE_NAME         = "stv";
	public static final String STV_COLUMN_ID          = "id";
	public static final String STV_COLUMN_AMT         = "amt";
	public static final String STV_COLUMN_S_DATE      = "s_date";
	public static final String STV_COLUMN_EDATE       = "e_date";
	public static final String STV_COLUMN_DETAIL      = "detail";
	public static final String STV_COLUMN_LASTUPDATED = "lastupdated";
	public static final String STV_COLUMN_CAT		  = "cat";
	public static final String STV_COLUMN_CHECKNO     = "checkno";
	
	public static final String VER_TABLE_NAME         = "var";
	public static final String VER_COLUMN_TYPE        = "type";
	public static final String VER_COLUMN_VERSION     = "version";
	
	public static final String FEED_TABLE_NAME        = "feeds";
	public static final String FEED_COLUMN_FEED_ID    = "feed_id";
	public static final String FEED_COLUMN_HEADING    = "heading";
	public static final String FEED_COLUMN_DETAIL     = "detail";
	public static final String FEED_COLUMN_MONTH      = "m";
	public static final String FEED_COLUMN_YEAR       = "y";
	
	public static final String PREPAID_TABLE_NAME        = "prepaid";
	public static final String PREPAID_COLUMN_PREPAID_ID     = "id";
	public static final String PREPAID_COLUMN_HEADING    = "n";
	public static final String PREPAID_COLUMN_DETAIL     = "d";
	
	public static final String USSD_TABLE_NAME  = "ussd";
	public static final String USSD_COLUMN_USSD = "use";
	public static final String USSD_COLUMN_CODE = "code";
	
	Context mContext;
	/**
	 * Returned as a single table row whenever a listing query finds no rows.
	 */
	private static final String NODATA = "Notning Found." + "</br> For Update Database "+ "</br>Enable Data Connection and Click On Update.";
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME , null, DB_VERSION);
    	// For example, "/data/data/pkg/files" becomes "/data/data/pkg/files/databases/", and the
    	// next line turns it into "/data/data/pkg/databases/". That is the folder where
    	// SQLiteOpenHelper opens its database.
    	DATABASE_PATH = context.getFilesDir().toString()+"/databases/";
    	DATABASE_PATH = DATABASE_PATH.replace("/files/", "/");
    	mContext = context;
    	// copy the bundled database before first open: a copy made in onCreate is overwritten by the helper's own commit
    	if (!new File(DATABASE_PATH + DATABASE_NAME).exists()) {
    		copyDataBase();
    	}
    }
    
    @Override
	public void onCreate(SQLiteDatabase db) {
		// Runs when SQLiteOpenHelper finds the file at version 0. The file is overwritten with the
		// asset while the helper still holds it open.
		copyDataBase();
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Replaces the whole file with the asset. onCreate then copies it a second time, and no
		// rows are migrated.
		copyDataBase();
		onCreate(db);	
	}
	
	/**
	 * IsNewVersion
	 *
	 * Checks local version of a given data set ands return TRUE if old data version.
	 * */
	public Boolean IsNewVersion(String type, String ver) {
		// A non-numeric ver parses to 0, so the method can then return true only if a stored
		// version is negative.
		int new_ver = 0;
		try {
			new_ver = Integer.parseInt(ver);
		} catch (NumberFormatException nfe) {
		}
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// LIKE makes the type match case-insensitive for ASCII letters, and a '%' or '_' in
			// type acts as a wildcard.
			Cursor res =  db.rawQuery( "select * from "+VER_TABLE_NAME+" where " + VER_COLUMN_TYPE +" like ?", new String[] { String.valueOf(type) } );
			res.moveToFirst();
			if(res.getCount() > 0) {
				while(res.isAfterLast() == false){
					// Returns true as soon as any matching row is older. For example, a stored
					// 20140301 with ver "20140315" gives true. An equal version, or no matching
					// row, gives false.
					if (res.getInt(res.getColumnIndex(VER_COLUMN_VERSION)) < new_ver) {
						res.close();
						db.close();
						return true;
					}
					res.moveToNext();
				}
			}
			res.close();
			db.close();
			return false;
		} catch (Exception e) {
			copyDataBase();
		}
		return false;
	}
	
	public Boolean UpdateVersion(String type, String ver) {
		// A non-numeric ver is stored as 0.
		int new_ver = 0;
		try {
			new_ver = Integer.parseInt(ver);
		} catch (NumberFormatException nfe) {
		}
		try {
			// getReadableDatabase normally returns a writable handle, and the update below relies
			// on that.
			SQLiteDatabase db = this.getReadableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put(VER_COLUMN_VERSION, new_ver);
			// Uses '=' rather than LIKE. If no row has this type, nothing is inserted and the
			// method still returns true.
			db.update(VER_TABLE_NAME, contentValues, VER_COLUMN_TYPE + " = ?", new String[] { String.valueOf(type) });
			db.close();
			return true;
		} catch (Exception e) {
			copyDataBase();
		}
		return false;
	}
    
	
	/**
	 * getSTVList
	 *
	 * Returns list of stv of given category
	 * */
	public String getSTVList(String Cat) {
		String list = "";
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Wrapping Cat in '%' matches any category that contains it. Casting amt to int sorts
			// numerically, so 99 comes before 110.
			Cursor res =  db.rawQuery( "select * from "+STV_TABLE_NAME+" where " + STV_COLUMN_CAT +" like ? order by CAST("+STV_COLUMN_AMT+" as int)", new String[] { "%" + Cat + "%" } );
			// Prints the query text, with Cat filled in, to standard output on every call.
			System.out.println( "select * from "+STV_TABLE_NAME+" where " + STV_COLUMN_CAT +" like '%" + Cat+"%' order by CAST("+STV_COLUMN_AMT+" as int)");
			res.moveToFirst();
			if(res.getCount() > 0) {
				while(res.isAfterLast() == false){
					// Each STV adds three table rows: amount, detail, and the check code with its
					// update date.
					list += "<tr><td class='stv' > STV "+res.getString(res.getColumnIndex(STV_COLUMN_AMT))+" </td></tr>" +
					"<tr><td class='other' > "+res.getString(res.getColumnIndex(STV_COLUMN_DETAIL))+" </td></tr>" +
					"<tr><td class='end' > Check USSD "+res.getString(res.getColumnIndex(STV_COLUMN_CHECKNO))+" Updated "+res.getString(res.getColumnIndex(STV_COLUMN_LASTUPDATED))+" </td></tr>";
					res.moveToNext();
				}
			} else {
				list =  "<tr><td>" + NODATA +"</td></tr>";
			}
			res.close();
			db.close();
		} catch (Exception e) {
			copyDataBase();
		}
		return list;
	}
	
	public ArrayList<String> getUSSDlist() {
		ArrayList<String> array_list = new ArrayList<String>();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Has no ORDER BY, so list order is the table's natural row order. BalanceEnquiry maps
			// a list position to an id on the assumption that this order matches the ids.
			Cursor res =  db.rawQuery( "select * from "+USSD_TABLE_NAME, null );
			res.moveToFirst();
			while(res.isAfterLast() == false){
				
				// If no rows are found, the empty list is returned and nothing is restored.
				array_list.add(res.getString(res.getColumnIndex(USSD_COLUMN_USSD)) + " (" + res.getString(res.getColumnIndex(USSD_COLUMN_CODE)) + ")" );
				res.moveToNext();
			}
			res.close();
			db.close();
		} catch (Exception e) {
			copyDataBase();
		}
		return array_list;
	}
	
	public String getFeeds() {
		String list = "";
		try {// Probe the table; restore the bundled database if it fails
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor res =  db.rawQuery( "select * from "+FEED_TABLE_NAME, null );
			res.close();
			db.close();
		} catch (Exception e) {
			copyDataBase();
		}
		
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor res =  db.rawQuery( "select * from "+FEED_TABLE_NAME, null );
			res.moveToFirst();
			if(res.getCount() > 0) {
				while(res.isAfterLast() == false){
					// Spaces in the heading become '+' so it can form one segment of the link
					// path.
					String hd = res.getString(res.getColumnIndex(FEED_COLUMN_HEADING)).replace(" ", "+");
					// For example, year 2014, month 3 and heading "New Offer" give the link
					// …/feed/2014/3/New+Offer. Offer opens such links in a browser.
					list += "<tr><td class='stv'> Scheme </td></tr>" +
							"<td class='detail' >"+res.getString(res.getColumnIndex(FEED_COLUMN_DETAIL))+"<br/><a href=http://app-site.example/feed/"+
									res.getString(res.getColumnIndex(FEED_COLUMN_YEAR))   + "/" +
									res.getString(res.getColumnIndex(FEED_COLUMN_MONTH))  + "/" +
									hd + " > Full Version </a> </td></tr>";
					res.moveToNext();
				}
			} else {
				list =  "<tr><td>" + NODATA +"</td></tr>";
			}
			res.close();
			db.close();
		} catch (Exception e) {
			copyDataBase();
		}
		return list;
	}
	
	public String getPrepaidPlans() {
		String list = "";
		try {// Probe the table; restore the bundled database if it fails
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor res =  db.rawQuery( "select * from " + PREPAID_TABLE_NAME, null );
			res.close();
			db.close();
		} catch (Exception e) {
			copyDataBase();
		}
		
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor res =  db.rawQuery( "select * from " + PREPAID_TABLE_NAME, null );
			res.moveToFirst();
			if(res.getCount() > 0) {
				while(res.isAfterLast() == false){
					// The heading is used twice: unchanged as the visible title, and with '+' for
					// spaces in the link path.
					String hd = res.getString(res.getColumnIndex(PREPAID_COLUMN_HEADING)).replace(" ", "+");
					list += "<tr>" + "<td class='stv'>" + res.getString(res.getColumnIndex(PREPAID_COLUMN_HEADING))+ "</td>" + "</tr>" +
							"<td class='detail' >"+res.getString(res.getColumnIndex(PREPAID_COLUMN_DETAIL))+"<br/>" +
							"<a href=http://app-site.example/mobile/bsnl/prepaid-plans/"+ hd +"/ > More Detail </a> </td></tr>";
					res.moveToNext();
				}
			} else {
				list =  "<tr><td>" + NODATA +"</td></tr>";
			}
			res.close();
			db.close();
		} catch (Exception e) {
			copyDataBase();
		}
		return list;
	}
	
	public String getUSSDcode(int id) {
		// Stays empty when no row has this id.
		String code = new String();
		
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// The id is placed in the SQL directly. If several rows match, the loop keeps the last
			// code.
			Cursor res =  db.rawQuery( "select * from "+ USSD_TABLE_NAME+" where id like " + id, null );
			res.moveToFirst();
			while(res.isAfterLast() == false){
				
				code = res.getString(res.getColumnIndex(USSD_COLUMN_CODE));
				res.moveToNext();
			}
			res.close();
			db.close();
		} catch (Exception e) {
			copyDataBase();
		}
		return code;
	}
	
	
	/**
	 * getSTVDetail
	 *
	 * Returns details of an STV
	 * */
	public String getSTVDetail(String Amt) {
		String list = "";
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Because Amt has no wildcards, LIKE acts as a case-insensitive exact match. Every row
			// with that amount is listed.
			Cursor res =  db.rawQuery( "select * from "+STV_TABLE_NAME+" where " + STV_COLUMN_AMT +" like ?", new String[] { String.valueOf(Amt) } );
			res.moveToFirst();
			if(res.getCount() > 0) {
				while(res.isAfterLast() == false){
					list +=	"<tr><td class='stv'> Recharge Amount "+res.getString(res.getColumnIndex(STV_COLUMN_AMT))+" </td></tr>" +
					"<tr><td class='other' > "+res.getString(res.getColumnIndex(STV_COLUMN_DETAIL))+" </td></tr>" +
					"<tr><td class='other' > Check USSD "+res.getString(res.getColumnIndex(STV_COLUMN_CHECKNO))+" </td></tr>" +
					"<td class='end' > Updated on "+res.getString(res.getColumnIndex(STV_COLUMN_LASTUPDATED))+" </td></tr>";
					res.moveToNext();
				}
			} else {
				list =  "<tr><td>" + NODATA +"</td></tr>";
			}
			res.close();
			db.close();
		} catch (Exception e) {
			copyDataBase();
		}
		return list;
	}
	
	/**
	 * UpdateSTVList
	 *
	 * Update STV list
	 * */
	public Boolean UpdateSTVList(ArrayList<HashMap<String, String>> stvs) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// All rows are deleted first, so the table ends up holding exactly the rows in stvs.
			// An empty list leaves the table empty.
			db.delete(STV_TABLE_NAME, null , null);
			for (Map<String, String> map : stvs) {
				ContentValues contentValues = new ContentValues();
				// Map keys: a→amt, f→cat, c→detail, d→lastupdated, e→checkno. The row id is left
				// to the database.
				contentValues.put(STV_COLUMN_AMT, map.get("a"));
				contentValues.put(STV_COLUMN_CAT, map.get("f"));
				contentValues.put(STV_COLUMN_DETAIL, map.get("c"));
				contentValues.put(STV_COLUMN_LASTUPDATED, map.get("d"));
				contentValues.put(STV_COLUMN_CHECKNO, map.get("e"));
				db.insert(STV_TABLE_NAME, null, contentValues);
			}
			db.close();
			return true;
		} catch (Exception e) {
			copyDataBase();
		}
		return false;
	}
	
	/**
	 * UpdateFeedList
	 *
	 * Update feed list
	 * */
	public Boolean UpdateFeedList(ArrayList<HashMap<String, String>> feeds) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// As with STVs, the table is cleared and then refilled from the list.
			db.delete(FEED_TABLE_NAME, null , null);
			for (Map<String, String> map : feeds) {
				ContentValues contentValues = new ContentValues();
				// Map keys: a→feed_id, b→heading, c→detail, d→month, e→year.
				contentValues.put(FEED_COLUMN_FEED_ID, map.get("a"));
				contentValues.put(FEED_COLUMN_HEADING, map.get("b"));
				contentValues.put(FEED_COLUMN_DETAIL, map.get("c"));
				contentValues.put(FEED_COLUMN_MONTH, map.get("d"));
				contentValues.put(FEED_COLUMN_YEAR, map.get("e"));
				db.insert(FEED_TABLE_NAME, null, contentValues);
			}
			db.close();
			return true;
		} catch (Exception e) {
			copyDataBase();
		}
		return false;
	}
	
	
	/**
	 * UpdatePrepaidList
	 *
	 * Update Prepaid Plan list
	 * */
	public Boolean UpdatePrepaidList(ArrayList<HashMap<String, String>> prepaids) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			db.delete(PREPAID_TABLE_NAME, null , null);
			for (Map<String, String> map : prepaids) {
				ContentValues contentValues = new ContentValues();
				// Map keys: a→id, b→heading, c→detail. Here, unlike the STV table, the id comes
				// from the map.
				contentValues.put(PREPAID_COLUMN_PREPAID_ID, map.get("a"));
				contentValues.put(PREPAID_COLUMN_HEADING, map.get("b"));
				contentValues.put(PREPAID_COLUMN_DETAIL, map.get("c"));
				db.insert(PREPAID_TABLE_NAME, null, contentValues);
			}
			db.close();
			return true;
		} catch (Exception e) {
			copyDataBase();
		}
		return false;
	}
	
	
	/**
	 * GetLastSyncedDate
	 *
	 * Returns the version stored for the "stvs" data set, used as the last synced date
	 * */
	public int GetLastSyncedDate() {
		// Stays 0 when no "stvs" row exists. In that case moveToLast fails, getInt throws, and the
		// exception is caught without restoring the file.
		int last_synced = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor res =  db.rawQuery( "select * from "+VER_TABLE_NAME+" where " + VER_COLUMN_TYPE +" like 'stvs'", null );
			// If several rows match, the last one is used.
			res.moveToLast();
			last_synced = res.getInt(res.getColumnIndex(VER_COLUMN_VERSION));
			res.close();
			db.close();
		} catch (Exception e) {
		}
		return last_synced;
	}
	
	
	void copyDataBase(){
		// The asset is copied in 1024-byte chunks until read reports no more bytes.
		byte[] buffer = new byte[1024];
		String outFileName = DATABASE_PATH+DATABASE_NAME;

		File f = new File(outFileName);
		
		// On the first copy the databases folder may not exist yet, so it is created.
		if (!f.exists()) {
			f.getParentFile().mkdirs();
		}
		try { 
			InputStream myInput = mContext.getAssets().open(DATABASE_NAME);

			// FileOutputStream truncates an existing file, so the whole database, including synced
			// rows, is replaced by the asset.
			OutputStream myOutput = new FileOutputStream(outFileName);
			
			int length;

			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length); 
			}
			myOutput.close();
			myOutput.flush();
			myInput.close();
			
			
		} catch (IOException e) {
			// A failed copy is only logged, and the caller still returns its empty or false
			// result.
			e.printStackTrace();
		}		
	}
	
}// end class
