/*
 * Reads rows of the "providers" table into a list of Provider objects. The column-to-value filter
 * map goes through the inherited handlerParams to build the where clause. The database must
 * already be set through the constructor or setDatabase before getFilledModel is called. The name,
 * cuisines, address and landmark text is HTML-unescaped, and the IsOpen text becomes a boolean.
 */
package com.galbenix.delivery.service.db;

import android.database.Cursor;

import com.galbenix.delivery.model.Provider;
import com.galbenix.delivery.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProviderTable extends TableModel<List<Provider>>{

    @Override
    public List<Provider> getFilledModel(Map<String, String> params) {
        // The key is the selection string and the value holds its arguments. Both are null for a
        // null or empty map, so query then returns every row.
        Map.Entry<String, String[]> queryParams = handlerParams(params);
        Cursor cursor = getDatabase().query("providers", null, queryParams.getKey(), queryParams.getValue(), null, null, null);
        
        // The result stays null only when query hands back a null cursor; a query that matches no
        // rows gives an empty list.
        List<Provider> list = null;
        if(cursor != null){
            list = new ArrayList<Provider>();
            if(cursor.moveToFirst()){
                // Column indexes are looked up once, before the row loop, and reused for every
                // row.
                int indexCategoryId = cursor.getColumnIndex("CategoryID");
                int indexProviderId = cursor.getColumnIndex("ProviderID");
                int indexName = cursor.getColumnIndex("Name");
                int indexCuisines = cursor.getColumnIndex("Cuisines");
                int indexAddress = cursor.getColumnIndex("Address");
                int indexLandmark = cursor.getColumnIndex("Landmark");
                int indexDistance = cursor.getColumnIndex("Distance");
                int indexLogoUrl = cursor.getColumnIndex("LogoURL");
                int indexZipCode = cursor.getColumnIndex("Zip_Code");
                int indexIsOpen = cursor.getColumnIndex("IsOpen");
                
                do{
                    Provider provider = new Provider();
                    provider.setCategotyId(cursor.getString(indexCategoryId));
                    provider.setProviderId(cursor.getString(indexProviderId));
                    provider.setName(StringUtils.unescapeHtml(cursor.getString(indexName)));
                    provider.setCuisines(StringUtils.unescapeHtml(cursor.getString(indexCuisines)));
                    provider.setAddress(StringUtils.unescapeHtml(cursor.getString(indexAddress)));
                    provider.setLandmark(StringUtils.unescapeHtml(cursor.getString(indexLandmark)));
                    provider.setDistance(cursor.getDouble(indexDistance));
                    provider.setLogoUrl(cursor.getString(indexLogoUrl));
                    provider.setZipCode(cursor.getString(indexZipCode));
                    // The comparison ignores case, so "YES", "yes" and "Yes" all give true and any
                    // other text gives false.
                    provider.setOpen(cursor.getString(indexIsOpen).equalsIgnoreCase("YES"));
                    
                    list.add(provider);
                }
                while(cursor.moveToNext());
            }

            // The cursor is closed only after every row has been copied out.
            cursor.close(); 
        }
        return list;
    }
}
