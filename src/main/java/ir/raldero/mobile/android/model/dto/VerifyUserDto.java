package ir.raldero.mobile.android.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.raldero.mobile.android.model.entity.User;

import lombok.Builder;
import lombok.Data;

/**
 * The verified user and the OAuth token answer; the tokens sit in oauthInformation.body, under
 * the same keys as the /oauth/token answer.
 */
@Data
@Builder
public class VerifyUserDto {

    @SerializedName("user")
    @Expose
    private User user;

    @SerializedName("oauthInformation")
    @Expose
    private OauthInformation oauthInformation;

    @Data
    @Builder
    public static class OauthInformation {

        @SerializedName("body")
        @Expose
        private Tokens body;
    }

    @Data
    @Builder
    public static class Tokens {

        @SerializedName("access_token")
        @Expose
        private String accessToken;

        @SerializedName("refresh_token")
        @Expose
        private String refreshToken;
    }
}
