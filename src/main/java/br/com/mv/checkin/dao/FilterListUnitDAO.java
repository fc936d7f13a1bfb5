/*
 * Keeps the unit-list filter settings in a one-table SQLite database named Checkin, version 1.
 * insert empties the table first, so saving a filter replaces the stored one; update rewrites the
 * row with a matching id, and getFilter reads it back.
 */
package br.com.mv.checkin.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.mv.checkin.model.FilterUnit;

public class FilterListUnitDAO extends SQLiteOpenHelper {

    public FilterListUnitDAO(Context context) {
        super(context, "Checkin", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Flags are integers defaulting to 1 and distance is text defaulting to '0'; id is an
        // INTEGER PRIMARY KEY, so SQLite assigns it when a row is inserted without one.
        String ddl = "CREATE TABLE filter_list_unit("
                + "id INTEGER PRIMARY KEY,"
                + "distance TEXT DEFAULT '0',"
                + "my_health_plans INTEGER DEFAULT 1,"
                + "sus INTEGER DEFAULT 1,"
                + "private_health_plan INTEGER DEFAULT 1);" ;

        db.execSQL(ddl);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insert (FilterUnit filter) {
        // deleta closes its handle; getWritableDatabase on the next line opens it again.
        deleta();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues data = loadDataFilter(filter);
        db.insert("filter_list_unit", null, data);
    }

    public void deleta() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM filter_list_unit");
        db.close();
    }

    public void update (FilterUnit filter) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues data = loadDataFilter(filter);
        // getId().toString() throws NullPointerException for a filter with no id, such as one
        // never read back through getFilter.
        String[] params = { filter.getId().toString() };
        db.update("filter_list_unit", data, "id = ?", params);
    }

    public FilterUnit getFilter() {
        String sql = "SELECT * FROM filter_list_unit";
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        FilterUnit filter =  new FilterUnit();
        // Each row overwrites the same object, so the last row wins; an empty table yields a
        // FilterUnit on which no setter was called.
        while(c.moveToNext()) {
            filter.setId(c.getLong(c.getColumnIndex("id")));
            filter.setDistance(c.getString(c.getColumnIndex("distance")));
            filter.setSus(c.getLong(c.getColumnIndex("sus")));
            filter.setPrivatePlan(c.getLong(c.getColumnIndex("private_health_plan")));
            filter.setMyHealthPlan(c.getLong(c.getColumnIndex("my_health_plans")));
        }


        return filter;
    }

    private ContentValues loadDataFilter(FilterUnit filter) {
        ContentValues data = new ContentValues();
        // id is left out, so insert lets SQLite choose it and update never changes it.
        data.put("distance", filter.getDistance());
        data.put("my_health_plans", filter.getMyHealthPlan());
        data.put("sus", filter.getSus());
        data.put("private_health_plan", filter.getPrivatePlan());

        return  data;
    }
}
