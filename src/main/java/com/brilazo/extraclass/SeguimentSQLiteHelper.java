/*
 * Creates the seguiment table the first time the database is opened; on any version change
 * onUpgrade drops it and creates it again empty, so stored numbers do not survive an upgrade.
 */
package com.brilazo.extraclass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the shipment numbers already tracked, which the search field offers as suggestions.
 */
public class SeguimentSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Each row gets an autoincremented id, and numero has no unique constraint, so the same number
	 * can be stored twice.
	 */
	String sqlCreate = "CREATE TABLE seguiment (id INTEGER PRIMARY KEY AUTOINCREMENT, numero TEXT)";

	public SeguimentSQLiteHelper(Context contexto, String nombre, CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreate);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		// Dropping first lets the same CREATE statement run again without a table-exists error.
		db.execSQL("DROP TABLE IF EXISTS seguiment");
		db.execSQL(sqlCreate);
	}
}
