/*
 * Opens a SQLite database at schema version 4 through Android's SQLiteOpenHelper, where each
 * helper instance is bound to one table name given at construction. onCreate creates only that
 * table, and createTable picks its fixed CREATE statement by name. On upgrade, a version loop runs
 * the step for version 4. That step migrates the app settings table: it renames the table to a
 * tmp_ copy, recreates it, copies two settings back and drops the copy. The tmp_ name made by the
 * rename helper must match the name that the select and the drop use.
 */
package com.torsavel.vcomic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torsavel.common.PrefsUtil;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept only for the preferences call made at the start of onUpgrade.
     */
    private Context mContext;

    /**
     * Decides which table onCreate builds and whether the version-4 upgrade step runs; it is
     * public, so callers can read or change it after construction.
     */
    public String tableName;

    public DatabaseHelper(Context context, String databaseName, String tableName) {
        // Version 4 is the schema version: a database stored at a lower version triggers
        // onUpgrade, and a new database triggers onCreate.
        super(context, databaseName, null, 4);
        this.mContext = context;
        this.tableName = tableName;
    }

    /**
     * For the name login this yields alter table login rename to tmp_login; the tmp_ prefix must
     * stay in step with the select in migrate and with buildDropTempSql.
     */
    private String buildRenameSql(String table) {
        return "alter table " + table + " rename to tmp_" + table;
    }

    private void createTable(SQLiteDatabase db, String table) {
        String sql = null;
        // Each branch compares the requested name with one fixed table name and sets the full
        // statement for that table.
        if ("login".equals(table)) {
            sql = "create table login( _id integer primary key AUTOINCREMENT,login_tokenid text not null,login_expires_in text not null,login_date text not null)";
        } else if ("shelf".equals(table)) {
            sql = "create table shelf( _id integer primary key AUTOINCREMENT,comic_id text not null,comic_name text not null,image_url text not null,userid_single text not null,keyword_spell text not null,keyword_upper_spell text not null,bookshelf_author text not null,bookshelf_authorspell text not null,bookshelf_upper_authorspell text not null,bookshelf_newid text not null,bookshelf_position integer,new_time integer,bookshelf_isupdater text default 'false',islocalbook text default 'false')";
        } else if ("shelf_noenter".equals(table)) {
            sql = "create table shelf_noenter( _id integer primary key AUTOINCREMENT,comic_id text not null,comic_name text not null,keyword_spell text not null,keyword_upper_spell text not null,image_url text not null,bookshelf_author text not null,bookshelf_authorspell text not null,bookshelf_upper_authorspell text not null,bookshelf_position integer,new_time integer,bookshelf_newid text not null,bookshelf_isupdater text default 'false',islocalbook text default 'false')";
        } else if ("shelf_keyword".equals(table)) {
            sql = "create table shelf_keyword( _id integer primary key AUTOINCREMENT,keyword_hanzi text not null, keyword_spell text not null, insertdate_time text)";
        } else if ("history".equals(table)) {
            sql = "create table history( database_num integer primary key AUTOINCREMENT,content_sign text,comic_id text not null,comic_name text not null,chapter_id text not null,chapter_name text not null,prev_image text not null,userid_single text not null,cekey text,insertdate_time text )";
        } else if (TableNames.appSetTable.equals(table)) {
            sql = "create table " + TableNames.appSetTable
                    + "(_id integer primary key AUTOINCREMENT, only_wifi_download integer, receive_book_update integer, is_first_openapp integer);";
        } else if ("chapter".equals(table)) {
            sql = "create table chapter( _id integer primary key AUTOINCREMENT,comic_id text not null,comic_name text not null,chapter_id text not null,chapter_name text not null,author_id text not null,comic_cover text,chapter_position integer default 0,chapter_state integer default 1,config_link text,config_size integer default 0,chapter_readnum integer default 0,receive_size integer default 0,total_size integer default 0);";
        } else if (TableNames.keywordsTable.equals(table)) {
            sql = "create table " + TableNames.keywordsTable
                    + "( _id integer primary key AUTOINCREMENT,keys text not null, insertdate_time text)";
        } else if ("offlinehistory".equals(table)) {
            sql = "create table offlinehistory( _id integer primary key AUTOINCREMENT,sina_user_id text, comic_id text not null, chapter_id text not null, readpvcount text not null, current_page text not null, phone_mark text, create_time text not null)";
        } else if (!TableNames.imageUrlTable.equals(table) && !"update".equals(table)
                && !TableNames.userMarkTable.equals(table) && "local_book".equals(table)) {
            // image url, update and user mark tables get no statement here
            sql = "create table local_book( _id integer primary key AUTOINCREMENT,local_root_path text not null, local_image_path text not null, local_compress_name text not null, local_compress_path text not null, local_compress_type Integer, local_entry_num Integer, local_other text)";
        }
        db.execSQL(sql);
    }

    /**
     * The if exists clause keeps the drop from failing when no tmp_ copy is present.
     */
    private String buildDropTempSql(String table) {
        return "drop table if exists tmp_" + table;
    }

    // Recreates the app settings table, keeping the old wifi and first-open values
    public void migrate(SQLiteDatabase db) {
        // Stays 0 when the old table has no rows, like wifi below.
        int isOpen = 0;
        db.execSQL(buildRenameSql(TableNames.appSetTable));
        // onCreate builds the table named by tableName, so this recreates the settings table only
        // because onUpgrade calls migrate when tableName is the settings table.
        onCreate(db);
        Cursor cursor = db.rawQuery("select * from tmp_" + TableNames.appSetTable, null);
        int wifi;
        // Only the first row of the old table is read; an empty table leaves both values at 0.
        if (cursor.moveToFirst()) {
            wifi = cursor.getInt(cursor.getColumnIndex("only_wifi_download"));
            isOpen = cursor.getInt(cursor.getColumnIndex("is_first_openapp"));
        } else {
            wifi = 0;
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("only_wifi_download", wifi);
        values.put("is_first_openapp", isOpen);
        // Update notifications are switched on whatever the old value was. Example: an old row
        // with only_wifi_download 1 and is_first_openapp 0 becomes a new row with
        // only_wifi_download 1, receive_book_update 1 and is_first_openapp 0.
        values.put("receive_book_update", 1);
        db.insert(TableNames.appSetTable, null, values);
        // The copy is dropped last, so the old values have already been read before it is lost.
        db.execSQL(buildDropTempSql(TableNames.appSetTable));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, tableName);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The flag is cleared before any step runs, on every upgrade and for every table.
        PrefsUtil.setUpgradeFlag(mContext, false);
        // The bound is inclusive, so an upgrade from 3 to 4 visits 3 and 4; only version 4 has a
        // step, and an upgrade starting above 4 runs none.
        for (int version = oldVersion; version <= newVersion; version++) {
            switch (version) {
                case 4:
                    if (TableNames.appSetTable.equals(tableName)) {
                        migrate(db);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
