/*
 * Builds Glide URLs with request headers carrying the current session's bearer token, for loading
 * images that need authorization. The page variant also sends the document type and page number as
 * headers.
 */
package ir.raldero.mobile.android.util;

import app.auth.AuthStorage;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.model.entity.WalletItemPage;

public class PageGlideUrls {

    public static GlideUrl toGlideUrl(WalletItemPage page) {
        LazyHeaders.Builder builder = new LazyHeaders.Builder();

        AuthStorage authToken = App.getSession();
        String url = page.getImageUrl();
        // Without a session, the URL is still returned but with no headers at all. The type and
        // page headers are sent only alongside the token.
        if (authToken != null) {
            builder.addHeader("Authorization", "Bearer " + authToken.getAccessToken());
            // Both values are sent as their toString text.
            builder.addHeader("type", page.getDocumentType().getType().toString());
            builder.addHeader("page", page.getPage().toString());
        }

        return new GlideUrl(url, builder.build());
    }

    public static GlideUrl toAuthorizedUrl(String url) {
        // A null URL gives null rather than a GlideUrl.
        if (url == null) return null;
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        AuthStorage authToken = App.getSession();
        if (authToken != null) {
            builder.addHeader("Authorization", "Bearer " + authToken.getAccessToken());
        }
        return new GlideUrl(url, builder.build());
    }
}
