/*
 * Static holder for one app-wide database: setDatabase must run first, because getHelper builds
 * its RoboSpiceDatabaseHelper lazily from the stored name and version. The helper is cached until
 * closeDatabase discards it. The class also stores the ORM class list, reads integer columns
 * through the ContentResolver, and copies the database file to or from assets and the Downloads
 * folder.
 */
package hu.branerix.android.model.db;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.octo.android.robospice.persistence.ormlite.RoboSpiceDatabaseHelper;

import hu.branerix.android.CreApplication;
import hu.branerix.android.util.AssetUtil;
import hu.branerix.android.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.droidparts.util.L;

public class DatabaseUtil {
	/** The database helper. */
	private static RoboSpiceDatabaseHelper sDatabaseHelper = null;
	/** The orm classes. */
	private static Class<?>[] sOrmClasses;
	/** Database name */
	private static String sDatabaseName;
	/** Database version */
	private static int sDatabaseVersion;
	/**
	 * Set Database parameters
	 * 
	 * @param - databaseName - the name of the database
	 * @param - databaseVersion - the version of the database for upgrade
	 */
	public static void setDatabase(String databaseName, int databaseVersion){
		// Only stores the values; a helper that already exists keeps the old name and version
		// until closeDatabase clears it.
		sDatabaseName 	 = databaseName;
		sDatabaseVersion = databaseVersion;
	}
	
	public static void openDatabase(){
		// On an SQLiteOpenHelper, opening the database creates or upgrades the file on first
		// access, so this call prepares the database ahead of use.
		getHelper().getWritableDatabase();
		getHelper().getReadableDatabase();
	}
	
	public static RoboSpiceDatabaseHelper getHelper(){
		if(sDatabaseHelper == null){
			// The application context must be an Application instance, or the cast throws
			// ClassCastException.
			sDatabaseHelper = new RoboSpiceDatabaseHelper((Application) CreApplication.getContext(), getDatabaseName(),  getDatabaseVersion());
		}
		return sDatabaseHelper;
	}
	
	public static String getDatabaseName(){
		if(sDatabaseName == null)
			throw new RuntimeException("Database name is not defined.");
		
		return sDatabaseName;
	}
	
	public static int getDatabaseVersion(){
		// 0 is the int default when setDatabase was never called, so this check catches a missing
		// setup.
		if(sDatabaseVersion == 0)
			throw new RuntimeException("Database version must be greater than zero.");
		
		return sDatabaseVersion;
	}
	
	public static void closeDatabase(){
		// Goes through getHelper, so if no helper exists yet one is created and the database
		// opened before being closed.
		if(getHelper().getReadableDatabase().isOpen())
			getHelper().getReadableDatabase().close();
		
		if(getHelper().getWritableDatabase().isOpen())
			getHelper().getWritableDatabase().close();
		
		// Dropping the reference makes the next getHelper call build a fresh helper.
		sDatabaseHelper = null;
	}
	
	
	/**
	 * @return the orm classes
	 */
	public static List<Class<?>> getOrmClasses() {
		// Arrays.asList returns a fixed-size view of the stored array, and it throws
		// NullPointerException if setOrmClasses was never called.
		return Arrays.asList(sOrmClasses);
	}

	/**
	 * @param ormClasses
	 *            the orm classes to set
	 */
	public static void setOrmClasses(Class<?>[] ormClasses) {
		DatabaseUtil.sOrmClasses = ormClasses;
	}
	
	/**
	 * Return a query as an array of specific type
	 * 
	 * @param contentUri
	 * @param field
	 * @param where
	 * @param whereArgs
	 * @param order
	 * @return
	 */
	public static Integer[] queryToIntArray(Uri contentUri, String field, String where, String[] whereArgs, String order) {
		// Projects only the requested column, so the cursor holds a single column per row.
		Cursor cursor = getContentResolver().query(contentUri, new String[] {field}, where, whereArgs, order);
		
		try {
			// A null cursor throws NullPointerException here, which the empty catch swallows, so
			// the method returns null. It also returns null when there are zero rows.
			if (cursor.getCount() > 0) {
				Integer[] integers = new Integer[cursor.getCount()];
				cursor.moveToFirst();
				
				int i = 0;
				cursor.moveToFirst();
	    		while (!cursor.isAfterLast()) {    	
	    			// Reads rows in cursor order; rows holding 5, 7 and 9 give {5, 7, 9}. The
	    			// finally block closes the cursor even though this branch returns.
	    			integers[i++] = cursor.getInt(cursor.getColumnIndex(field));
	    			
	    			cursor.moveToNext();
	    		}
			
				return integers;    		
	    	} 
		} catch (NullPointerException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return null;
	}

	public static ContentResolver getContentResolver(){
		return CreApplication.getContext().getContentResolver();
	}
	
	
	public static boolean isExists(){
		// Resolves the file under the app's database directory and only checks that it exists; it
		// does not open the file.
		File databaseFile = CreApplication.getContext().getDatabasePath(
				getDatabaseName());
		
		return databaseFile.exists();
	}
	
	public static void copyInitialDatabase(){
		try {
			// Copies the bundled asset whose name equals the database name into dataDir/databases.
			// An IOException is only logged, so callers get no failure signal.
			String dbFolder = CreApplication.getContext().getApplicationInfo().dataDir
					+ "/databases";
			FileUtil.createDir(dbFolder);
			FileUtil.copy(
					AssetUtil.getInputStream(getDatabaseName()),
					new File(dbFolder, getDatabaseName()));

		} catch (IOException e1) {
			L.e("Database not exists." + e1.getMessage());
		}
	}
	
	public static void copyToDownloadFolder(){
		try {
			// Copies the live database file into the public Downloads directory under the same
			// name. Only FileNotFoundException is caught.
			FileUtil.copy(
					CreApplication.getContext().getDatabasePath(getDatabaseName()), 
					new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getDatabaseName()));
			
		} catch (FileNotFoundException e) {
			L.e("Database not exists.");
		}	
	}
}
