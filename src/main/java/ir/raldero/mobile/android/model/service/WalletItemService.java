/*
 * Fetches a user's wallet items and their pages from the web repository and reports them through a
 * ServiceCallback. Each public method calls onStart before the request, and the DelegatingCallback
 * it passes is built with the same callback, so only onResponse is written here. For the full item
 * list, the message is unpacked and every page is given a DocumentType copied from its parent item
 * before onSuccessful is called; a missing message or list ends in onFailure with APP_ERROR.
 */
package ir.raldero.mobile.android.model.service;

import app.network.DelegatingCallback;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.dto.UserDocListResponseMessage;
import ir.raldero.mobile.android.model.entity.DocumentType;
import ir.raldero.mobile.android.model.entity.WalletItem;
import ir.raldero.mobile.android.model.entity.WalletItemPage;
import ir.raldero.mobile.android.model.repository.wallet.WalletItemWebRepository;

import java.util.List;

import retrofit2.Call;

public class WalletItemService {
    private final WalletItemWebRepository walletItemWebRepository;

    public WalletItemService() {
        walletItemWebRepository = new WalletItemWebRepository();
    }

    public void getAllUploadItems(Long userId, ServiceCallback<List<WalletItem>> callback) {
        callback.onStart();
        walletItemWebRepository.getAllUploadItems(userId, new DelegatingCallback<Response<UserDocListResponseMessage>>(callback) {
            @Override
            public void onResponse(Call<Response<UserDocListResponseMessage>> call, Response<UserDocListResponseMessage> response) {
                final UserDocListResponseMessage message = response.getMessage();
                if (message != null) {
                    final List<WalletItem> documentTypes = message.getDocumentTypes();
                    if (documentTypes != null) {
                        fixPagesDocumentType(documentTypes);
                        callback.onSuccessful(documentTypes);
                        return;
                    }
                }
                // Reached when either the message or its document list is null; a bare Exception
                // is passed, so callers can tell this case apart only by ErrorType.APP_ERROR.
                callback.onFailure(new Exception(), ErrorType.APP_ERROR);
            }
        });
    }

    /**
     * Changes the given items in place: each page under an item gets its own new DocumentType
     * built from that item's name, nameFa, type and pageCount, so a page carries its parent's
     * type; items with a null page list are skipped.
     */
    private void fixPagesDocumentType(List<WalletItem> documentTypes) {
        for (WalletItem documentType : documentTypes) {
            List<WalletItemPage> pages = documentType.getPages();
            if (pages != null) {
                for (WalletItemPage page : pages) {
                    final DocumentType pageDocumentType = DocumentType.builder()
                            .name(documentType.getName())
                            .nameFa(documentType.getNameFa())
                            .type(documentType.getType())
                            .pageCount(documentType.getPageCount())
                            .build();
                    page.setDocumentType(pageDocumentType);
                }
            }
        }
    }

    public void getUploadItemPages(Long userId, Integer documentTypeId, ServiceCallback<List<WalletItemPage>> callback) {
        callback.onStart();

        walletItemWebRepository.getUploadItemPages(userId, documentTypeId, new DelegatingCallback<Response<List<WalletItemPage>>>(callback) {
            @Override
            public void onResponse(Call<Response<List<WalletItemPage>>> call, Response<List<WalletItemPage>> response) {
                // The message is passed straight through without the null checks used for the full
                // list, so onSuccessful may receive null.
                callback.onSuccessful(response.getMessage());
            }
        });
    }
}
