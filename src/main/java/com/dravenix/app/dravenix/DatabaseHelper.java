package com.dravenix.app.dravenix;

import android.content.Context;

import java.io.File;
import java.util.Scanner;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens the app's catalogue database and creates the tables and views of res/raw/schema.sql that
 * are missing.
 */
public class DatabaseHelper {
    private static final String DATABASE_NAME = "dravenix.db";

    public SQLiteDatabase database;

    public DatabaseHelper(Context context)
    {
        File file = context.getDatabasePath(DATABASE_NAME);
        file.getParentFile().mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(file, "", null);

        // Statements are separated by ";", which the schema uses nowhere else.
        Scanner schema = new Scanner(context.getResources().openRawResource(R.raw.schema), "UTF-8").useDelimiter(";");
        while (schema.hasNext()) {
            String statement = schema.next().trim();
            if (!statement.isEmpty()) {
                database.execSQL(statement);
            }
        }
        schema.close();
    }
}
