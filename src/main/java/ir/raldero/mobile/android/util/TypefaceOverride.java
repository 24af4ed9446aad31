/*
 * Swaps a static Typeface field, looked up by name, so code reading that field gets the given
 * typeface.
 */
package ir.raldero.mobile.android.util;

import android.graphics.Typeface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Field;

public final class TypefaceOverride {

    // Replaces a static Typeface field through reflection.
    public static void setTypefaceField(String fieldName, Typeface typeface) {
        try {
            // getDeclaredField looks only at fields declared on Typeface itself, not inherited
            // ones.
            final Field staticField = Typeface.class.getDeclaredField(fieldName);
            // setAccessible lets a private field be written. The null receiver below works because
            // the field is static.
            staticField.setAccessible(true);
            staticField.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A missing name or denied access is recorded and swallowed, which leaves the field as
            // it was.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
