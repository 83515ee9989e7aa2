package com.solviza.travelmedellin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solviza.travelmedellin.activities.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base de datos de la aplicacion: la tabla favoritos. createDatabase la crea la primera vez con el
 * script de assets que lleva su nombre (nombre + ".sql").
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "travelmedellin";
    public static final int DATABASE_VERSION = 1;

    private final Context context;
    private final String name;
    private final int version;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.name = name;
        this.version = version;
    }

    /**
     * Crea la base de datos si aun no existe, ejecutando cada sentencia del script.
     */
    public void createDatabase() throws IOException {
        // Only the file's presence is checked, so an existing database is never run through the
        // script again, whatever its version.
        File file = context.getDatabasePath(name);
        if (file.exists()) {
            return;
        }
        Log.d(MainActivity.LOG_TAG, "createDatabase() " + name);
        String script = readScript(name + ".sql");
        // The databases directory may not exist yet on a first run, and SQLite cannot create a
        // file inside a missing directory.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            // The statements and the version stamp commit together or not at all.
            db.beginTransaction();
            // Splits at a semicolon that ends a line, so a semicolon inside a line stays in its
            // statement. Blank pieces, such as the one after the last statement, are skipped.
            for (String sentence : script.split(";\\s*\n")) {
                if (!sentence.trim().isEmpty()) {
                    db.execSQL(sentence);
                }
            }
            // Stamping the version means SQLiteOpenHelper later finds it current and calls neither
            // onCreate nor onUpgrade.
            db.setVersion(version);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * La conexion del helper: close() la cierra.
     */
    public SQLiteDatabase openDatabase() {
        // getWritableDatabase returns the helper's cached connection, so repeated calls share one
        // connection.
        return getWritableDatabase();
    }

    private String readScript(String asset) throws IOException {
        InputStream in = context.getAssets().open(asset);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        // The script is decoded as UTF-8.
        return out.toString("UTF-8");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // el esquema lo crea createDatabase
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
