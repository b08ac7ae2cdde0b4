/*
 * Base for table readers that share one SQLiteDatabase, given by the constructor or by
 * setDatabase. Each subclass turns a column-to-value map into its typed result through
 * getFilledModel. handlerParams builds the selection string and argument array that those
 * subclasses pass to SQLiteDatabase.query.
 */
package com.galbenix.delivery.service.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class TableModel<T> {
    private SQLiteDatabase db;
    
    public TableModel(){}
    
    public TableModel(SQLiteDatabase db){
        this.db = db;
    }
    
    public void setDatabase(SQLiteDatabase db){
        this.db = db;
    }
    
    public SQLiteDatabase getDatabase(){
        return db;
    }
    
    public abstract T getFilledModel(Map<String, String> params);
    
    // Builds a "column=? AND ..." selection and its arguments; both are null when params is null or empty
    protected Map.Entry<String, String[]> handlerParams(Map<String, String> params){
        Map<String, String[]> mapQueryParam = new HashMap<String, String[]>();
        if (params != null && !params.isEmpty()) {
            StringBuilder selection = new StringBuilder();
            Set<String> columns = params.keySet();
            for (String column : columns) {
                selection.append(column).append("=? AND ");
            }

            // Only "AND " is cut, so one trailing space remains: for {"Zip_Code":"123"} the
            // selection is "Zip_Code=? " with arguments ["123"].
            selection.setLength(selection.length() - "AND ".length());
            // Nothing changes the map between keySet and values, so the values come out in the
            // same entry order and each "?" lines up with its value.
            Collection<String> valueList = params.values();
            String[] valueArray = new String[valueList.size()];
            valueList.toArray(valueArray);
            
            mapQueryParam.put(selection.toString(), valueArray);
        }
        else {
            mapQueryParam.put(null, null);
        }
        
        // The one-entry HashMap, which accepts the null key, serves only to produce a Map.Entry.
        // Its single entry is taken out by copying the entry set into a one-slot array.
        return mapQueryParam.entrySet().toArray(new Map.Entry[1])[0];
    }
}
