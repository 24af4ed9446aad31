/*
 * Shows a list of wallet item pages as three kinds of row, chosen from each page's uploaded flag
 * and state: a finished page, a tap-to-add placeholder, and an import row with progress. The
 * adapter keeps the caller's list by reference, so addPage and refreshPage only notify
 * RecyclerView after the list already holds the change. Tapping a placeholder sets its page to
 * clickedForUpload and rebinds it, which changes the row's view type and swaps in an import row.
 * That row's button then hands the page and holder to the import listener. The actionsEnabled flag
 * is shared by all import rows and read again on every bind.
 */
package app.ui.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.ImageUploadItemBinding;
import app.ui.binding.LinearLayoutBinding;
import app.ui.binding.SingleImageItemBinding;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.entity.WalletItemPage;

import java.util.List;

public class WalletItemPageAdapter extends RecyclerView.Adapter<BindableViewHolder> {

    /**
     * The caller's list, held by reference; when it is null, getItemCount reports 0 and addPage
     * does nothing.
     */
    private List<WalletItemPage> pages;
    /**
     * Read by every ImportPhotoViewHolder bind to enable or disable its add button; starts
     * enabled.
     */
    private boolean actionsEnabled = true;
    private PageClickListener pageClickListener;
    private ImportClickListener importListener;

    public WalletItemPageAdapter(List<WalletItemPage> pages) {
        this.pages = pages;
    }

    public void addPage(WalletItemPage newPage) {
        if (pages == null) {
            return;
        }

        pages.add(newPage);
        // Position comes from indexOf, the first element equal to newPage; that is the appended
        // last index when the page was not already in the list.
        notifyItemInserted(pages.indexOf(newPage));
    }

    @Override
    public void onBindViewHolder(BindableViewHolder holder, int position) {
        holder.bind(pages.get(position));
    }

    @Override
    public BindableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 1:
                return new PageViewHolder(inflater.inflate(R.layout.viewholder_wallet_item_page, parent, false));
            case 2:
                return new UploadNewViewHolder(inflater.inflate(R.layout.viewholder_wallet_upload_new, parent, false));
            case 3:
                return new ImportPhotoViewHolder(inflater.inflate(R.layout.viewholder_wallet_item_import_photo, parent, false));
        }

        return new BindableViewHolder(parent) {
            @Override
            void bind(Object item) {

            }
        };
    }

    public void setActionsEnabled(boolean enabled) {
        this.actionsEnabled = enabled;
        // Full rebind so every visible import row reads actionsEnabled again, since the flag
        // belongs to no single position.
        notifyDataSetChanged();
    }

    public void setPageClickListener(PageClickListener pageClickListener) {
        this.pageClickListener = pageClickListener;
    }

    public void setImportListener(ImportClickListener importListener) {
        this.importListener = importListener;
    }

    public void refreshPage(WalletItemPage page) {
        // Equality lookup; a page not in the list gives -1 and sends no notification.
        int index = pages.indexOf(page);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return pages != null ? pages.size() : 0;
    }

    // 1: uploaded page, 2: placeholder for a new page, 3: page being picked or uploaded
    @Override
    public int getItemViewType(int position) {
        // Uploaded is checked before state, so an uploaded page is type 1 whatever its PageState;
        // only pages not yet uploaded reach the state check.
        if (pages.get(position).getUploaded())
            return 1;

        if (pages.get(position).getPageState() == WalletItemPage.PageState.newPage)
            return 2;

        return 3;
    }

    public class PageViewHolder extends BindableViewHolder<WalletItemPage> {

        SingleImageItemBinding binding;

        public PageViewHolder(View itemView) {
            super(itemView);
            binding = SingleImageItemBinding.bind(itemView);
        }

        @Override
        void bind(WalletItemPage item) {
            // Runs on each bind, not on a tap: each time the row is bound, the listener receives
            // the page and this row's image view.
            if (pageClickListener != null)
                pageClickListener.onPageClick(item, binding.imgItem);
        }
    }

    public class UploadNewViewHolder extends BindableViewHolder<WalletItemPage> {

        WalletItemPage page;

        public UploadNewViewHolder(View itemView) {
            super(itemView);
            LinearLayoutBinding binding = LinearLayoutBinding.bind(itemView);
            // The listener is set once per holder; the page it acts on comes from the latest bind.
            binding.rootLayout.setOnClickListener(this::onClick);
        }

        private void onClick(View v) {
            startUpload();
        }

        @Override
        void bind(WalletItemPage item) {
            this.page = item;
        }

        void startUpload() {
            // Example: a not-uploaded newPage item at position 2 becomes clickedForUpload; after
            // notifyItemChanged(2), getItemViewType returns 3, so the row is rebuilt as an import
            // row. bind must have run first, because page is null until then.
            page.setPageState(WalletItemPage.PageState.clickedForUpload);
            notifyItemChanged(pages.indexOf(page));
        }
    }

    public class ImportPhotoViewHolder extends BindableViewHolder<WalletItemPage> {

        WalletItemPage page;
        ImageUploadItemBinding binding;

        public ImportPhotoViewHolder(View itemView) {
            super(itemView);
            binding = ImageUploadItemBinding.bind(itemView);
            binding.addImageButton.setOnClickListener(this::onClick);
        }

        private void onClick(View v) {
            launchImport();
        }

        @Override
        void bind(WalletItemPage item) {
            this.page = item;

            // Set on every bind because holders are recycled and actionsEnabled can change between
            // binds.
            binding.addImageButton.setEnabled(actionsEnabled);
            // Only clickedForUpload and uploading change the layout; any other state leaves
            // visibility and text as an earlier bind left them.
            switch (item.getPageState()) {
                case clickedForUpload:
                    binding.progressLayout.setVisibility(View.GONE);
                    binding.addImageButton.setVisibility(View.VISIBLE);

                    binding.contentText.setText("تصویر مدرک مورد نظر را در اینجا بار گذاری کنید");
                    break;
                case uploading:
                    binding.progressLayout.setVisibility(View.VISIBLE);
                    binding.addImageButton.setVisibility(View.GONE);

                    // Progress is read from the page at bind time, so a newer percentage shows
                    // only after the row is rebound, for example through refreshPage.
                    binding.progressBar.setProgress(item.getProgressPercent());
                    binding.contentText.setText("در حال بارگذاری");
                    break;
            }
        }

        void launchImport() {
            if (importListener != null)
                importListener.onImportClick(page, this);
        }
    }

    public interface PageClickListener {
        void onPageClick(WalletItemPage page, ImageView imageView);
    }

    public interface ImportClickListener {
        void onImportClick(WalletItemPage page, ImportPhotoViewHolder holder);
    }
}
