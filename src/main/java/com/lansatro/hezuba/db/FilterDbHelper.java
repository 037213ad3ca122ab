/*
 * Reads a province, city and district area hierarchy from a SQLite database held by
 * FilterDBManager and turns the rows into FilterAreaModel lists, with a province's cities grouped
 * by their type column. Each public method opens the database, fetches the handle, does its work,
 * then calls closeDatabase and closes the SQLiteDatabase, so nothing stays open between calls. The
 * remaining methods run SQL supplied by the caller, singly or as a batch from a map.
 */
package com.lansatro.hezuba.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lansatro.hezuba.model.FilterAreaModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterDbHelper {
    private FilterDBManager dbm;
    private SQLiteDatabase db;
    /**
     * Reassigned by each getProvince call; getCity and getDistrict use locals of the same name
     * instead.
     */
    ArrayList<FilterAreaModel> list;
    /**
     * Running total of statements executed by insert(Map), kept across calls and never reset.
     */
    int count = 0;
    private Context context;

    public FilterDbHelper(Context context) {
        this.context = context;
        // dbm is always null at this point, so every helper creates its own FilterDBManager.
        if (dbm == null) {
            dbm = new FilterDBManager(context);
        }
    }

    /**
     * get Province data
     *
     * @return
     */
    public ArrayList<FilterAreaModel> getProvince() {
        dbm.openDatabase();
        db = dbm.getDatabase();
        list = new ArrayList<FilterAreaModel>();
        Cursor cursor = null;
        try {
            String sql = "select * from province order by code";
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            // The loop stops once the cursor sits on the last row, so that row is read by the call
            // after it: with 3 rows the loop reads rows 0 and 1, then the next line reads row 2.
            while (!cursor.isLast()) {
                putProvinceData(list, cursor);
                cursor.moveToNext();
            }
            putProvinceData(list, cursor);
        } catch (Exception e) {
            // Any exception while reading returns null rather than a partial list; the finally
            // block still closes the cursor and the database.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbm.closeDatabase();
            db.close();
        }
        return list;
    }

    /**
     * get city data
     *
     * @param pcode
     * @return
     */
    public Map<String, List<FilterAreaModel>> getCity(String pcode) {
        dbm.openDatabase();
        db = dbm.getDatabase();
        Map<String, List<FilterAreaModel>> allData = new HashMap<String, List<FilterAreaModel>>();
        List<FilterAreaModel> list = new ArrayList<FilterAreaModel>();
        List<FilterAreaModel> data2 = new ArrayList<FilterAreaModel>();
        Cursor cursor = null;
        try {
            String sql = "select * from city where pcode=? order by code";
            cursor = db.rawQuery(sql, new String[]{pcode});
            cursor.moveToFirst();
            while (!cursor.isLast()) {
                putData(pcode, allData, cursor);
                cursor.moveToNext();
            }
            // Same last-row pattern as getProvince; rows typed A, B, A in code order give {A:
            // [first, third], B: [second]}.
            putData(pcode, allData, cursor);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbm.closeDatabase();
            db.close();
        }
        return allData;
    }

    /**
     * get data by city code
     *
     * @param pcode
     * @return
     */
    public ArrayList<FilterAreaModel> getDistrict(String pcode) {
        dbm.openDatabase();
        db = dbm.getDatabase();
        ArrayList<FilterAreaModel> list = new ArrayList<FilterAreaModel>();
        Cursor cursor = null;
        try {
            String sql = "select * from district where pcode=? order by code  ";
            cursor = db.rawQuery(sql, new String[]{pcode});
            // moveToFirst returns false for an empty result, so a city with no districts gives an
            // empty list.
            if (cursor.moveToFirst()) {
                while (!cursor.isLast()) {
                    putProvinceData(list, cursor);
                    cursor.moveToNext();
                }
                putProvinceData(list, cursor);
            }
        } catch (Exception e) {
            // Unlike the other two getters, an error is only logged and the rows already added are
            // returned.
            Log.i("wer", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // These run after the try rather than in finally, but because the catch does not return
        // they are reached on errors too.
        dbm.closeDatabase();
        db.close();
        return list;
    }


    private void putProvinceData(ArrayList<FilterAreaModel> list, Cursor cursor) throws UnsupportedEncodingException {
        // Columns are looked up by name, so any query returning code and name columns in any order
        // works here.
        String code = cursor.getString(cursor.getColumnIndex("code"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        FilterAreaModel area = new FilterAreaModel();
        area.setName(name);
        area.setCode(code);
        list.add(area);
    }

    /**
     * get data from the cursor
     *
     * @param pcode
     * @param allData
     * @param cursor  cursor used to fetch value
     * @throws UnsupportedEncodingException
     */
    private void putData(String pcode, Map<String, List<FilterAreaModel>> allData,
                         Cursor cursor) throws UnsupportedEncodingException {
        String code = cursor.getString(cursor.getColumnIndex("code"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        FilterAreaModel area = new FilterAreaModel();
        area.setName(name);
        area.setCode(code);
        area.setPcode(pcode);
        area.setType(type);
        List<FilterAreaModel> list;
        if (allData.containsKey(type)) {
            list = allData.get(type);
        } else {
            list = new ArrayList<FilterAreaModel>();
        }
        list.add(area);
        // The put matters only for a new type; an existing type's list has already been changed in
        // place.
        allData.put(type, list);
    }

    /**
     * modify all fields' character set  that has character
     *
     */
    public void ChangeColumnCharacter() {
        dbm.openDatabase();
        db = dbm.getDatabase();
        String provinceSql = "ALTER TABLE province CHANGE COLUMN name CHARACTER SET UTF-8;";
        String citySql = "ALTER TABLE city CHANGE COLUMN name CHARACTER SET UTF-8;";
        String districtSql = "ALTER TABLE district CHANGE COLUMN name CHARACTER SET UTF-8;";
        db.execSQL(provinceSql);
        db.execSQL(citySql);
        db.execSQL(districtSql);
        dbm.closeDatabase();
        db.close();
    }

    public void insert(String sql, Object[] bingArgs) {
        dbm.openDatabase();
        db = dbm.getDatabase();
        db.execSQL(sql, bingArgs);
        dbm.closeDatabase();
        db.close();
    }

    public void insert(Map<String, Object[]> map) {
        dbm.openDatabase();
        db = dbm.getDatabase();
        // Statements run in the map's iteration order, and because keys are unique, one SQL string
        // can run only once per call, with a single argument array.
        for (Map.Entry<String, Object[]> entry : map.entrySet()) {
            String sql = entry.getKey();
            Object[] bingArgs = entry.getValue();
            db.execSQL(sql, bingArgs);
            count++;
        }
        dbm.closeDatabase();
        db.close();
    }

}
