/*
 * Lists wallet item pages as one kind of card row and leaves filling each card to a bind listener,
 * which receives the page and its holder on every bind. A tap on a card's delete image reports
 * that page to the select listener. removePage then drops the page from the list the adapter
 * shares with its caller and animates the removal. getPages hands out a snapshot copy of the list.
 */
package app.ui.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.CardImageItemBinding;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.entity.WalletItemPage;

import java.util.ArrayList;
import java.util.List;

public class WalletPageListAdapter extends RecyclerView.Adapter<WalletPageListAdapter.WalletPageViewHolder> {

    private List<WalletItemPage> pages;
    private PageSelectListener selectListener;
    private PageBindListener bindListener;

    public WalletPageListAdapter(List<WalletItemPage> pages) {
        this.pages = pages;
    }

    public void removePage(WalletItemPage page) {
        if (pages == null)
            return;

        // The index is taken before removing, because notifyItemRemoved needs the position the row
        // had; a page not in the list gives -1 and changes nothing.
        int index = pages.indexOf(page);
        if (index >= 0 && pages.remove(page))
            notifyItemRemoved(index);
    }

    public List<WalletItemPage> getPages() {
        // Returns a new list on each call, so adding to or removing from it leaves the adapter's
        // rows alone; the result is empty, not null, when pages is null.
        List<WalletItemPage> list = new ArrayList<>();
        if (pages != null)
            list.addAll(pages);
        return list;
    }

    @Override
    public void onBindViewHolder(WalletPageViewHolder holder, int position) {
        holder.bind(pages.get(position));
    }

    @Override
    public WalletPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new WalletPageViewHolder(inflater.inflate(R.layout.viewholder_wallet_item_page1, parent, false));
    }

    public void setSelectListener(PageSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setBindListener(PageBindListener bindListener) {
        this.bindListener = bindListener;
    }

    @Override
    public int getItemCount() {
        return pages != null ? pages.size() : 0;
    }

    public class WalletPageViewHolder extends BindableViewHolder<WalletItemPage> {

        /**
         * Public, so listeners outside the adapter can reach the card's views from the holder they
         * receive.
         */
        public CardImageItemBinding binding;
        WalletItemPage page;

        public WalletPageViewHolder(View itemView) {
            super(itemView);
            binding = CardImageItemBinding.bind(itemView);
            // The delete image is the only tap target wired here, and it reports a selection
            // through select rather than removing anything itself.
            binding.imgDelete.setOnClickListener(this::onClick);
        }

        private void onClick(View v) {
            select();
        }

        @Override
        void bind(WalletItemPage item) {
            this.page = item;
            // Without a bind listener, the card keeps whatever the layout or an earlier bind gave
            // it.
            if (bindListener != null)
                bindListener.onPageBind(page, this);
        }

        void select() {
            if (selectListener != null)
                selectListener.onPageSelect(page, this);
        }
    }

    public interface PageSelectListener {
        void onPageSelect(WalletItemPage page, WalletPageViewHolder holder);
    }

    public interface PageBindListener {
        void onPageBind(WalletItemPage page, WalletPageViewHolder holder);
    }
}
