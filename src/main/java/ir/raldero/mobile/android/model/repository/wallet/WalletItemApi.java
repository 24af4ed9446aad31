/*
 * Declares the endpoints that list a user's uploaded documents and the pages of one document type.
 */
package ir.raldero.mobile.android.model.repository.wallet;

import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.dto.UserDocListResponseMessage;
import ir.raldero.mobile.android.model.entity.WalletItemPage;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface WalletItemApi {

    /**
     * Returns the document list for the user in the path.
     */
    @GET("/users/{userId}/docList")
    Call<Response<UserDocListResponseMessage>> getUploadItem(@Path("userId") Long userId);

    /**
     * docType is a path segment here, unlike the header used by UserDocApi.
     */
    @GET("/users/{userId}/docInfo/{docType}")
    Call<Response<List<WalletItemPage>>> getUploadPage(@Path("userId") Long userId, @Path("docType") Integer docType);

}
