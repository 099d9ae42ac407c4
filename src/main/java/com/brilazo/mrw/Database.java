/*
 * Wraps the favpoints SQLite table reached through DataBaseHelper. Each favourites method builds
 * its own helper and connection, stores it in the shared db field and closes db before returning.
 * The open/openRead/openWrite and close pair therefore matters only for other uses of db. Every
 * point field is written as a string, and rows are read back ordered by id.
 */
package com.brilazo.mrw;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brilazo.extraclass.PointDetall;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase donde se gestionan todas las llamadas a la base de datos, desde la lectura a la escritura.
 */
public class Database {

	/**
	 * Holds the most recent connection; every method overwrites it, so close() only closes the
	 * last one opened.
	 */
	private SQLiteDatabase db;
	private Context context;
	private DataBaseHelper dbHelper;

	public Database(Context ctx) {
		this.context = ctx;
	}

	/**
	 * open and openRead behave identically and both give a readable database, while openWrite asks
	 * for a writable one. Each returns this for chaining, as in new Database(ctx).openWrite().
	 */
	public Database open() throws SQLException {
		dbHelper = new DataBaseHelper(context);
		db = dbHelper.getReadableDatabase();
		return this;
	}

	public Database openRead() throws SQLException {
		dbHelper = new DataBaseHelper(context);
		db = dbHelper.getReadableDatabase();
		return this;
	}

	public Database openWrite() throws SQLException {
		dbHelper = new DataBaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		db.close();
		dbHelper.close();
	}
	
	/**
	 * Returns true when at least one row has codigopoint equal to the point's id as a string.
	 */
	public boolean checkExisteixPoint(PointDetall point)
	{
		Log.v("Points","checkExisteixPoint");
		dbHelper = new DataBaseHelper(context);
		db = dbHelper.getReadableDatabase();

		String[] args = new String[]{String.valueOf(point.getId())};
		Cursor cur = db.rawQuery("SELECT * FROM favpoints WHERE codigopoint=?",args);

		if (cur.moveToFirst())
		{
			cur.close();
			db.close();
			Log.v("Points","checkExisteixPoint true");
			return true;
		} 
		else	
		{
			Log.v("Points","checkExisteixPoint false");
			cur.close();
			db.close();
			return false; 
		}
	}
	
	/**
	 * The result means failure, not success: error stays false unless execSQL throws SQLException.
	 * String.valueOf turns a null getter result into the text "null".
	 */
	public boolean insertFavorito(PointDetall point) 
	{
		boolean error=false;
		dbHelper = new DataBaseHelper(context);
		db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("INSERT INTO favpoints (codigopoint,tipo,tipoori,nombre,telefono,hor24,horOF,horSA,horEN,latitud,longitud,CP,direccio) " 
					+"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{String.valueOf(point.getId()),String.valueOf(point.getTipo()),String.valueOf(point.getTipoOriginal()),String.valueOf(point.getNombre()),String.valueOf(point.getTelefono()),
					String.valueOf(point.getHor24()),String.valueOf(point.getHorOf()),String.valueOf(point.getHorSA()),String.valueOf(point.getHorEN()),String.valueOf(point.getLatitud()),String.valueOf(point.getLongitud()),String.valueOf(point.getCP()),String.valueOf(point.getDirGoogle())});
		} catch (SQLException e) {
			error=true;
			Log.v("Points","insertFavorito error");
		}
		db.close();
		return error;
	}
	/**
	 * Uses the same failure-means-true result as insertFavorito; deleting an id that has no row is
	 * not an error and returns false.
	 */
	public boolean eliminarPoint(PointDetall point) 
	{
		boolean error=false;
		dbHelper = new DataBaseHelper(context);
		db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("DELETE FROM favpoints WHERE codigopoint=?",new Object[]{String.valueOf(point.getId())});
		} catch (SQLException e) {
			error=true;
			Log.v("Points","insertFavorito error");
		}
		db.close();
		return error;
	}
	public List<PointDetall> getPointsFavorits()
	{
		boolean error=false;
		List<PointDetall> points=new ArrayList<PointDetall>();
		Log.v("User","getSessionId");
		dbHelper = new DataBaseHelper(context);
		db = dbHelper.getReadableDatabase();

		// The array is empty because the query has no placeholders.
		String[] args = new String[0];
		Cursor cur=null;

		try{
			
			cur = db.rawQuery("SELECT codigopoint,tipo,tipoori,nombre,telefono,hor24,horOF,horSA,horEN,latitud,longitud,CP,direccio FROM favpoints ORDER BY id",args);
			// moveToFirst is false on an empty table, which leaves the list empty.
			if(cur.moveToFirst())
			{
				do {
					PointDetall p=new PointDetall();
					p.setId(cur.getString(0));
					// setTipo takes the service's code, which tipoori keeps (tipo holds it mapped).
					p.setTipo(cur.getInt(2));
					// The tipoori column is read twice, once as an int for setTipo and once as raw
					// text here; column 1 (tipo) is never read.
					p.setTipoOriginal(cur.getString(2));
					p.setNombre(cur.getString(3));
					p.setTelefono(cur.getString(4));
					p.setHor24(cur.getString(5));
					p.setHorOF(cur.getString(6));
					p.setHorSA(cur.getString(7));
					p.setHorEN(cur.getString(8));
					// Coordinates were stored through String.valueOf, so they are parsed back;
					// text that is not a number makes parseDouble throw NumberFormatException.
					p.setLatitud(Double.parseDouble(cur.getString(9)));
					p.setLongitud(Double.parseDouble(cur.getString(10)));
					p.setCp(cur.getString(11));
					p.setDirGoogle(cur.getString(12));
					points.add(p);
				}while(cur.moveToNext());
			}
		}catch(SQLException e)
		{
			error=true;
		}
		// On SQLException the method returns null instead of a list, so callers must tell null
		// (failure) apart from an empty list (no favourites).
		if (!error)
		{
			cur.close();
			db.close();
		} 
		else 
		{
			db.close();
			points=null;
		}
		return points;
	}

}
