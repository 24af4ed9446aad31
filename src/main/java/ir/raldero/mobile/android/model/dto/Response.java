/*
 * A generic wrapper that Gson fills from the server's JSON. The caller picks T for each endpoint,
 * so message is read directly as that payload type.
 */
package ir.raldero.mobile.android.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The server's envelope: the payload travels in message, errors fill error and status.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Response<T> {

    @SerializedName("message")
    @Expose
    private T message;

    @SerializedName("error")
    @Expose
    private String error;

    @SerializedName("path")
    @Expose
    private String path;

    /**
     * This is a primitive, so an answer without a status key reads as 0, not null.
     */
    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("date")
    @Expose
    private String date;
}
