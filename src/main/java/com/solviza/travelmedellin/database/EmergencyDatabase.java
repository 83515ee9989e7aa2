package com.solviza.travelmedellin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base de datos de los numeros de emergencia de cada ciudad: la tabla emergencias.
 */
public class EmergencyDatabase extends DatabaseHelper {
    public static final String DATABASE_NAME = "emergencias";
    public static final int DATABASE_VERSION = 1;

    /**
     * Created like DatabaseHelper. When DATABASE_NAME is passed as the name, createDatabase reads
     * emergencias.sql from assets.
     */
    public EmergencyDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
