/*
 * Converts org.json trees into plain Java collections. JsonObject2HashMap and JsonArray2ArrayList
 * call each other, so nested objects become HashMaps and nested arrays become ArrayLists at every
 * depth. Strings, numbers, booleans and JSONObject.NULL are kept as they are.
 */
package com.dratalia.inspections.weex.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXJsonMapConvert {
    public static HashMap<String, Object> JsonObject2HashMap(JSONObject jsonObject ){
        HashMap<String,Object> map = new HashMap<String,Object>();

        // A null argument throws NullPointerException here.
        Iterator<String> iterator = jsonObject.keys();
        String key;
        Object value;

        while(iterator.hasNext())
        {
            try {
                key = iterator.next();
                value = jsonObject.get(key);

                if( value instanceof JSONObject )
                    value = JsonObject2HashMap((JSONObject)value);
                else if( value instanceof JSONArray )
                    value = JsonArray2ArrayList((JSONArray) value);

                // A key whose get throws is skipped after its stack trace is printed, so the map
                // can hold fewer entries than the object.
                map.put(key,value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

   public static ArrayList<Object> JsonArray2ArrayList(JSONArray jsonArray){
        ArrayList<Object> arrayList = new ArrayList<Object>();

        Object value;

       // Elements keep their order; an element whose get fails is dropped, which shifts every
       // later element down one index.
       for (int index =0;index < jsonArray.length();index++){
           try {
               value = jsonArray.get(index);

               if( value instanceof JSONObject )
                   value = JsonObject2HashMap((JSONObject)value);
               else if( value instanceof JSONArray )
                   value = JsonArray2ArrayList((JSONArray) value);

               arrayList.add(value);
           } catch (JSONException e) {
               e.printStackTrace();
           }
       }
        return arrayList;
    }
}
