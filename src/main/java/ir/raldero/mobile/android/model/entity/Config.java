/*
 * Holds the recording, skipping, retry and timeout settings, mapped to the JSON keys in each
 * @SerializedName. Lombok generates the builder, setters and equality. Each field's builder
 * default comes from a matching static method. Several hand-written getters replace Lombok's so
 * that null, zero or out-of-range values are swapped for defaults when read. Some of those getters
 * write the replacement back into the field, so reading a Config can change its state.
 */
package ir.raldero.mobile.android.model.entity;

import static java.util.Objects.isNull;

import android.media.CamcorderProfile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.raldero.mobile.android.common.ViewMode;
import ir.raldero.mobile.android.model.dto.FailureStrategyDto;
import ir.raldero.mobile.android.model.dto.HttpTimeOutConfigDto;
import ir.raldero.mobile.android.model.dto.PreviewSizeDto;
import ir.raldero.mobile.android.model.dto.SocketTimeOutDto;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class Config {
    @SerializedName("numTries")
    @Expose
    @Builder.Default
    private int numTries = defaultNumTries();

    @SerializedName("serverTime")
    @Expose
    @Builder.Default
    private Date serverTime = defaultServerTime();

    @SerializedName("recordingMode")
    @Expose
    @Builder.Default
    private ViewMode recordingMode = defaultRecordingMode();

    @SerializedName("recordingProfile")
    @Expose
    @Builder.Default
    private int mediaRecorderProfile = defaultMediaRecorderProfile();

    @SerializedName("initialSkip")
    @Expose
    @Builder.Default
    private int initialSkip = defaultInitialSkip();

    @SerializedName("coefficientSkip")
    @Expose
    @Builder.Default
    private int coefficientSkip = defaultCoefficientSkip();

    @SerializedName("minimumSkip")
    @Expose
    @Builder.Default
    private int minimumSkipStep = defaultMinimumSkipStep();

    @SerializedName("livenessRecordingTime")
    @Expose
    @Builder.Default
    private int livenessRecordingTime = defaultLivenessRecordingTime();

    @SerializedName("pongFailureStrategy")
    @Expose
    @Builder.Default
    private boolean pongFailureStrategy = defaultPongFailureStrategy();

    /**
     * A builder-created instance starts with the five-entry list from getDefaultStrategy.
     */
    @SerializedName("failureStrategyList")
    @Expose
    @Builder.Default
    private List<FailureStrategyDto> failureStrategyList = defaultFailureStrategyList();

    @SerializedName("previewSize")
    @Expose
    @Builder.Default
    private PreviewSizeDto previewSize = defaultPreviewSize();

    @SerializedName("socketTimeOut")
    @Expose
    @Builder.Default
    private SocketTimeOutDto socketTimeOut = defaultSocketTimeOut();

    @SerializedName("httpTimeOutConfig")
    @Expose
    @Builder.Default
    private HttpTimeOutConfigDto httpTimeOutConfig = defaultHttpTimeOutConfig();

    private static boolean defaultPongFailureStrategy() {
        return false;
    }

    /**
     * This default is the device clock at build time, not a value received from a server.
     */
    private static Date defaultServerTime() {
        return new Date(System.currentTimeMillis());
    }

    private static int defaultLivenessRecordingTime() {
        return 5;
    }

    private static SocketTimeOutDto defaultSocketTimeOut() {
        return SocketTimeOutDto.builder().build();
    }

    private static HttpTimeOutConfigDto defaultHttpTimeOutConfig() {
        return HttpTimeOutConfigDto.builder().build();
    }

    private static PreviewSizeDto defaultPreviewSize() {
        return PreviewSizeDto.builder().build();
    }

    private static int defaultMinimumSkipStep() {
        return 5;
    }

    private static int defaultMediaRecorderProfile() {
        return CamcorderProfile.QUALITY_480P;
    }

    private static int defaultInitialSkip() {
        return 10;
    }

    private static int defaultCoefficientSkip() {
        return 16;
    }

    private static List<FailureStrategyDto> defaultFailureStrategyList() {
        return getDefaultStrategy();
    }

    private static ViewMode defaultRecordingMode() {
        return ViewMode.video;
    }

    private static int defaultNumTries() {
        return 5;
    }

    /**
     * Every call returns a new fixed-size list from Arrays.asList. It can be sorted in place but
     * not grown or shrunk, and sorting one instance never reorders another.
     */
    private static List<FailureStrategyDto> getDefaultStrategy() {
        return Arrays.asList(
                new FailureStrategyDto(0, 0),
                new FailureStrategyDto(5, 2),
                new FailureStrategyDto(20, 10),
                new FailureStrategyDto(50, 30),
                new FailureStrategyDto(50, 0));
    }


    /**
     * Only exactly zero falls back to 16. A negative value such as -3 is returned unchanged.
     */
    public int getCoefficientSkip() {
        return coefficientSkip == 0 ? defaultCoefficientSkip() : coefficientSkip;
    }

    /**
     * A null list, or one with fewer than two entries, is replaced by the five defaults and stored
     * back in the field. The stored list is then sorted in place on every call, which also
     * reorders any list reference a caller already holds.
     */
    public List<FailureStrategyDto> getFailureStrategyList() {
        if (isNull(failureStrategyList) || failureStrategyList.size() < 2) {
            failureStrategyList = getDefaultStrategy();
        }
        // Keep the strategies ordered by ascending pong percent threshold
        Collections.sort(failureStrategyList,
                (first, second) -> Integer.compare(first.getPongPercentThreshold(), second.getPongPercentThreshold()));
        // Collections.sort is stable, so entries with equal thresholds keep their relative order.
        // The field itself is returned, not a copy.
        return failureStrategyList;
    }

    /**
     * When the field is null, a default is built once and stored, so later calls return that same
     * instance.
     */
    public HttpTimeOutConfigDto getHttpTimeOutConfig() {
        if (isNull(httpTimeOutConfig)) {
            httpTimeOutConfig = HttpTimeOutConfigDto.builder().build();
        }
        return httpTimeOutConfig;
    }

    /**
     * Only negative values fall back: -1 yields 10, but 0 is returned as 0.
     */
    public int getInitialSkip() {
        return initialSkip < 0 ? defaultInitialSkip() : initialSkip;
    }

    /**
     * Any value below 1 yields 5. For example, 0 or -2 both read as 5.
     */
    public int getLivenessRecordingTime() {
        return livenessRecordingTime < 1 ? defaultLivenessRecordingTime() : livenessRecordingTime;
    }

    /**
     * Only these five CamcorderProfile qualities pass through. Any other id, such as
     * QUALITY_1080P, reads as QUALITY_480P.
     */
    public int getMediaRecorderProfile() {
        switch (mediaRecorderProfile) {
            case CamcorderProfile.QUALITY_QVGA:
            case CamcorderProfile.QUALITY_HIGH:
            case CamcorderProfile.QUALITY_480P:
            case CamcorderProfile.QUALITY_720P:
            case CamcorderProfile.QUALITY_CIF:
                return mediaRecorderProfile;
            default:
                return defaultMediaRecorderProfile();
        }
    }

    /**
     * Follows the same build-once-and-store pattern as getHttpTimeOutConfig when the field is
     * null.
     */
    public PreviewSizeDto getPreviewSize() {
        if (isNull(previewSize)) {
            previewSize = PreviewSizeDto.builder().build();
        }
        return previewSize;
    }

    /**
     * A null mode reads as ViewMode.full, whereas the builder default stores ViewMode.video.
     */
    public ViewMode getRecordingMode() {
        return recordingMode == null ? ViewMode.full : recordingMode;
    }

    public Date getServerTime() {
        return serverTime;
    }

    /**
     * When the field is null, a default is built and stored here, so callers never receive null.
     */
    public SocketTimeOutDto getSocketTimeOut() {
        if (isNull(socketTimeOut)) {
            socketTimeOut = SocketTimeOutDto.builder().build();
        }
        return socketTimeOut;
    }
}
