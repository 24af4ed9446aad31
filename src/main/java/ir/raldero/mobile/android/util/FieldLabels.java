/*
 * Maps document field keys to display labels. Each label comes back paired with its key, so
 * callers keep both. toLabelPairs applies toLabelPair to every key of a list, in order.
 */
package ir.raldero.mobile.android.util;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Persian display labels for document field keys.
 */
public class FieldLabels {

    public static List<Pair<String, String>> toLabelPairs(List<String> keys) {
        // The output keeps the input's order and length. Duplicate keys give duplicate pairs, and
        // an empty list gives an empty list.
        List<Pair<String, String>> out = new ArrayList<>();
        for (String k : keys) {
            out.add(toLabelPair(k));
        }
        return out;
    }

    private static String labelFor(String key) {
        // A null key throws NullPointerException, because switching on a String calls its
        // hashCode.
        switch (key) {
            case "name":
                return "نام";
            case "family":
                return "نام خانوادگی";
            case "fatherName":
                return "نام پدر";
            case "nationalCode":
                return "کد ملی";
            case "birthDate":
                return "تاریخ تولد";
            case "placeOfIssue":
                return "محل تولد";
            case "sex":
                return "جنسیت";
            case "address":
                return "آدرس";
            case "fullAddress":
                return "آدرس کامل";
            case "postalCode":
                return "کد پستی";
            case "phoneNumber":
                return "شماره تلفن";
            case "telephone":
                return "تلفن ثابت";
            case "email":
                return "ایمیل";
            case "passportCode":
                return "شماره شناسنامه";
            case "passportSerial":
                return "سریال شناسنامه";
            case "prefix":
                return "کد شهر";
            // Any key not listed above, including a differently cased one such as Name, gets this
            // fallback label rather than null.
            default:
                return "نامشخص";
        }
    }

    public static Pair<String, String> toLabelPair(String key) {
        // The first element is the raw key, and the second is its label.
        return new Pair<>(key, labelFor(key));
    }
}
