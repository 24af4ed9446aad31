/*
 * A message as the server sends it: id, sender, title, body and creation time. The checked flag
 * rides on the same object so the list can keep its own selection.
 */
package ir.raldero.mobile.android.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Message {

    /**
     * The id is boxed, so a message without an id key reads as null rather than 0.
     */
    @SerializedName("id")
    @Expose
    private Long id;

    @SerializedName("from")
    @Expose
    private String from;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("body")
    @Expose
    private String body;

    /**
     * Parsed by Gson's date handling, so the text format it accepts depends on how the Gson
     * instance is set up.
     */
    @SerializedName("createdAt")
    @Expose
    private Date createdAt;

    /**
     * Selection state of the list; local only.
     */
    @Expose(deserialize = false, serialize = false)
    private boolean checked;
}
