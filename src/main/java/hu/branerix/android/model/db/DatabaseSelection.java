/*
 * A string-to-string map that renders itself as an SQL equality filter with matching bind
 * arguments, and converts arrays of such maps into ContentValues for bulk writes.
 */
package hu.branerix.android.model.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class DatabaseSelection extends HashMap<String, String>{
	/**
	 * Get sql where from Map
	 */
	public String getWhere(){
		ArrayList<String> where = new ArrayList<String>();
		
		// Builds one "key = ?" term per key. For {a=1, b=2} the result is "(a = ? AND b = ?)", and
		// an empty map gives "()".
		for(String key : this.keySet()){
			where.add(String.format("%s = ?", key));
		}
		
		return String.format("(%s)", StringUtils.join(where, " AND "));
	}
	/**
	 * Get database query arguments
	 */
	public String[] getArgs(){
		// values() walks the same HashMap table as keySet() in getWhere, so on an unchanged map
		// the arguments line up with the placeholders one to one.
		return values().toArray(new String[size()]);
	}
	
	/**
	 * Produces one ContentValues per selection, at the same index as in the input array.
	 */
	public static ContentValues[] toContentValuesArray(DatabaseSelection[] databaseSelections) {
		ContentValues contentValues[] = new ContentValues[databaseSelections.length];
		int i = 0; 
		for (DatabaseSelection databaseSelection : databaseSelections) {
			contentValues[i++] = toContentValues(databaseSelection);
		}
		
		return contentValues;
	}
	
	private static ContentValues toContentValues(DatabaseSelection databaseSelection){
		ContentValues cv = new ContentValues();
			
		for(String key : databaseSelection.keySet()){
			cv.put(key, databaseSelection.get(key));
		}	
		return cv;
	}
	
}
