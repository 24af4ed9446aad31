/*
 * Turns a Retrofit error body into a Response whose message is a plain string. Gson reads the body
 * with the message as a raw JsonElement, so a message of any JSON shape still parses. The string
 * is then taken from that element, and the error, path, status and date are copied across.
 */
package ir.raldero.mobile.android.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import ir.raldero.mobile.android.model.dto.Response;

import okhttp3.ResponseBody;

public class ResponseParser {

    public static Response<String> parseStringResponse(retrofit2.Response retrofitResponse) {
        Gson gson = GsonFactory.createDefault();
        try {
            // Only the error body is read, and a response without one yields null.
            ResponseBody body = retrofitResponse.errorBody();
            if (body != null) {
                // string() consumes the body, so it can be read only once.
                Response<JsonElement> rawResponse = gson.fromJson(
                        body.string(),
                        new TypeToken<Response<JsonElement>>() {
                        }.getType()
                );

                String message = "";
                if (rawResponse.getMessage() != null) {
                    try {
                        // getAsString fails for a JSON object, so the message falls back to the
                        // element's JSON text, such as {"code":1}.
                        message = rawResponse.getMessage().getAsString();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        message = rawResponse.getMessage().toString();
                    }
                }

                Response<String> stringResponse = new Response<>();
                stringResponse.setMessage(message);
                stringResponse.setError(rawResponse.getError());
                stringResponse.setPath(rawResponse.getPath());
                stringResponse.setStatus(rawResponse.getStatus());
                stringResponse.setDate(rawResponse.getDate());
                return stringResponse;
            }

        } catch (Exception e) {
            // Any failure, including malformed JSON, is recorded to Crashlytics, and the method
            // then returns null.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return null;
    }
}
