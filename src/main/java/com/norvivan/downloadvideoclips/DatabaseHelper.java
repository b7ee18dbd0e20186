/*
 * Stores search keywords and visited domains in one SQLite table, told apart by a Type column (1
 * for domain, 2 for keyword). Inserts append rows without checking for duplicates, so callers must
 * do that check themselves. Reads return the newest 100 rows of one type by descending ID, while
 * clearHistory wipes both types together.
 */
package com.norvivan.downloadvideoclips;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	// Database Version
    static final int DATABASE_VERSION = 8;
 
    // Database Name
    static final String dbName = "onlinevideo";
 
    // History table name
    static final String historyTable = "History";
    
    public DatabaseHelper(Context context){
        super(context, dbName, null, DATABASE_VERSION); 
    }
	
	@Override
    public void onCreate(SQLiteDatabase db) {
        
        // ID autoincrements, so ordering by ID DESC lists rows newest first.
        String CREATE_HISTORY_TABLE = "CREATE TABLE " + historyTable + " ("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
        		+ "Keyword TEXT, "
        		+ "Type INTEGER)";
        
        db.execSQL(CREATE_HISTORY_TABLE);
    }
	
	void InsertSearchHistory(String keyword) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put("Keyword", keyword);
        cv.put("Type", 2); //1: domain history, 2: keyword history
        
        // Inserting Row
        db.insert(historyTable, "Keyword", cv);
    }
	
	void InsertDomainHistory(String domain) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put("Keyword", domain);
        cv.put("Type", 1); //1: domain history, 2: keyword history
        
        // Inserting Row
        db.insert(historyTable, "Keyword", cv);
    }

	void clearHistory(){
		SQLiteDatabase db = this.getWritableDatabase();
        
        // The null where clause deletes every row, domain and keyword alike.
        db.delete(historyTable, null, null);
	}

	/**
	 * Keeps no data across versions: the table is dropped, then rebuilt by onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + historyTable);
        
        // Create tables again
        onCreate(db);		
	}
	
	public ArrayList<String> getSearchHistory(){
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Newest first, capped at 100 rows; older rows stay stored but are never returned here.
		String sql = "SELECT Keyword FROM History WHERE Type = 2 ORDER BY ID DESC LIMIT 100";
		Cursor cur = db.rawQuery(sql, new String[0]);
		
		ArrayList<String> list = new ArrayList<String>();
        
        while (cur.moveToNext()) {
        	list.add(cur.getString(0));     
        }
        cur.close();
        
        return list;
	}
	
	public ArrayList<String> getDomainHistory(){
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		String sql = "SELECT Keyword FROM History WHERE Type = 1 ORDER BY ID DESC LIMIT 100";
		Cursor cur = db.rawQuery(sql, new String[0]);
		
		ArrayList<String> list = new ArrayList<String>();
        
        while (cur.moveToNext()) {
        	list.add(cur.getString(0));     
        }
        cur.close();
        
        return list;
	}

}
