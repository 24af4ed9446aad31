package ir.raldero.mobile.android.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Data;

/**
 * The type Http time out dto. کلاس نگهداری و تنظیم تایم اوت مربوط به وبسرویس ها
 */
@Data
@Builder
public final class HttpTimeOutDto {

    /**
     * These fallbacks apply only to negative values. Zero is returned as is.
     */
    private static final int DEFAULT_READ_TIME_OUT = 30;

    private static final int DEFAULT_WRITE_TIME_OUT = 30;

    private static final int DEFAULT_CONNECT_TIME_OUT = 30;

    /**
     * Instantiates a new Http time out dto.
     *
     * @param connectTimeOut the connect time out
     * @param readTimeOut    the read time out
     * @param writeTimeOut   the write time out
     */
    public HttpTimeOutDto(int connectTimeOut, int readTimeOut, int writeTimeOut) {
        this.connectTimeOut = connectTimeOut;
        this.readTimeOut = readTimeOut;
        this.writeTimeOut = writeTimeOut;
    }

    /**
     * Connect time out, limits the time it takes to establish a connection
     */
    @SerializedName("connect")
    @Expose
    private int connectTimeOut;

    /**
     * Read time out, limits the time it takes to read the response
     */
    @SerializedName("read")
    @Expose
    private int readTimeOut;

    /**
     * Write time out, limits the time it takes to transmit a request body
     */
    @SerializedName("write")
    @Expose
    private int writeTimeOut;

    /**
     * Gets read time out.
     *
     * @return the read time out
     */
    public int getReadTimeOut() {

        // A negative value, e.g. -1, reads as 30, while the field keeps -1. A "read" key missing
        // from the JSON leaves the field at 0, which is returned as 0.
        if (readTimeOut < 0)
            return DEFAULT_READ_TIME_OUT;
        return readTimeOut;

    }

    /**
     * Gets write time out.
     *
     * @return the write time out
     */
    public int getWriteTimeOut() {

        // A negative value reads as 30. Zero passes through unchanged.
        if (writeTimeOut < 0)
            return DEFAULT_WRITE_TIME_OUT;
        return writeTimeOut;

    }

    /**
     * Gets connect time out.
     *
     * @return the connect time out
     */
    public int getConnectTimeOut() {

        // A negative value reads as 30. Zero passes through unchanged.
        if (connectTimeOut < 0)
            return DEFAULT_CONNECT_TIME_OUT;
        return connectTimeOut;

    }
}
