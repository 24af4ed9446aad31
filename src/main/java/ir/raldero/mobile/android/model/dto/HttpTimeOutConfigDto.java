package ir.raldero.mobile.android.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Data;

/**
 * The type Http time out config dto. این کلاس تنظیمات تایم اوت های وبسرویس ها را نگهداری میکند
 */
@Data
@Builder
public final class HttpTimeOutConfigDto {

    /**
     * Instantiates a new Http time out config dto.
     *
     * @param normalTimeOut     تنظیمات تایم اوت برای وبسرویس های عمومی
     * @param registerTimeOut   the register time out کانفیگ وبسرویس ثبت نام
     * @param livenessTimeOut   the liveness time out کانفیگ وبسرویس تایید چهره
     * @param identifyTimeOut   the identify time out کانفیگ وبسرویس احراز هویت
     */
    public HttpTimeOutConfigDto(
            HttpTimeOutDto normalTimeOut,
            HttpTimeOutDto registerTimeOut,
            HttpTimeOutDto livenessTimeOut,
            HttpTimeOutDto identifyTimeOut) {
        // Any argument may be null. The getters substitute a default the first time each one is
        // read.
        this.normalTimeOut = normalTimeOut;
        this.registerTimeOut = registerTimeOut;
        this.livenessTimeOut = livenessTimeOut;
        this.identifyTimeOut = identifyTimeOut;
    }

    @SerializedName("normalTimeOut")
    @Expose
    private HttpTimeOutDto normalTimeOut;

    @SerializedName("registerTimeOut")
    @Expose
    private HttpTimeOutDto registerTimeOut;

    @SerializedName("livenessTimeOut")
    @Expose
    private HttpTimeOutDto livenessTimeOut;

    @SerializedName("identifyTimeOut")
    @Expose
    private HttpTimeOutDto identifyTimeOut;

    /**
     * Gets normal time out.
     *
     * @return the normal time out تنظیمات تایم اوت برای وبسرویس های عمومی
     */
    public HttpTimeOutDto getNormalTimeOut() {

        // An absent or null config, e.g. no normalTimeOut in the JSON, gets connect 30, read 30
        // and write 30. The default is stored, so later calls return that same instance.
        if (normalTimeOut == null)
            normalTimeOut = new HttpTimeOutDto(30, 30, 30);

        return normalTimeOut;

    }

    /**
     * Gets register time out.
     *
     * @return the register time out کانفیگ وبسرویس ثبت نام
     */
    public HttpTimeOutDto getRegisterTimeOut() {
        // Registration defaults to a longer read limit: connect 30, read 70, write 30.
        if (registerTimeOut == null)
            registerTimeOut = new HttpTimeOutDto(30, 70, 30);
        return registerTimeOut;
    }

    /**
     * Gets liveness time out.
     *
     * @return the liveness time out کانفیگ وبسرویس تایید چهره
     */
    public HttpTimeOutDto getLivenessTimeOut() {
        // Liveness defaults to 60 for connect, read and write.
        if (livenessTimeOut == null)
            livenessTimeOut = new HttpTimeOutDto(60, 60, 60);
        return livenessTimeOut;
    }

    /**
     * Gets identify time out.
     *
     * @return the identify time out کانفیگ وبسرویس احراز هویت
     */
    public HttpTimeOutDto getIdentifyTimeOut() {
        // Same 60/60/60 values as liveness, but this field gets its own instance.
        if (identifyTimeOut == null)
            identifyTimeOut = new HttpTimeOutDto(60, 60, 60);
        return identifyTimeOut;
    }

}
