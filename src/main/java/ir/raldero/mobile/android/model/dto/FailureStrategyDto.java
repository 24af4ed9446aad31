/*
 * Holds a pong percent threshold and a seconds count, filled by Gson, the builder or the public
 * constructor.
 */
package ir.raldero.mobile.android.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class FailureStrategyDto {

    @SerializedName("pongPercentThreshold")
    @Expose
    private int pongPercentThreshold;

    @SerializedName("timeSeconds")
    @Expose
    private int timeSeconds;

    public FailureStrategyDto( int pongPercentThreshold, int timeSeconds) {
        this.pongPercentThreshold = pongPercentThreshold;
        this.timeSeconds = timeSeconds;

    }

    /**
     * Clamps negatives to 0, so -5 reads as 0 and 10 stays 10; the stored field keeps the raw
     * value.
     */
    public int getTimeSeconds() {
        if (timeSeconds < 0)
            return 0;
        else
            return timeSeconds ;
    }
}
