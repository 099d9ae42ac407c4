package com.brilazo.mrw;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens mrw.db, the database Principal copies from the assets. When the copy is not there yet,
 * the favpoints table is created empty.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "mrw.db";

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS favpoints (id INTEGER PRIMARY KEY AUTOINCREMENT, codigopoint TEXT, tipo INTEGER, tipoori TEXT, "
				+ "nombre TEXT, telefono TEXT, hor24 TEXT, horOF TEXT, horSA TEXT, horEN TEXT, latitud TEXT, longitud TEXT, CP TEXT, direccio TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
