/*
 * Creates Gson instances that write and read Date fields with a given pattern. The default pattern
 * has no milliseconds and no time zone field.
 */
package ir.raldero.mobile.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonFactory {

    public static Gson createDefault(){
        return createWithFormat("yyyy-MM-dd'T'HH:mm:ss");
    }

    public static Gson createWithFormat(String dateFormat){
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat(dateFormat);
        return builder.create();
    }
}
