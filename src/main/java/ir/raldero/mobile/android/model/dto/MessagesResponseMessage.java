/*
 * Gson body holding a list of Message entities under the "messages" key; Lombok generates
 * accessors and a builder.
 */
package ir.raldero.mobile.android.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.raldero.mobile.android.model.entity.Message;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class MessagesResponseMessage {

    @SerializedName("messages")
    @Expose
    private List<Message> messages;
}
