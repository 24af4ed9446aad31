/*
 * Shows wallet entries as rows with a title and a more button; tapping a row passes its item to
 * the click consumer, and the button opens a popup whose tap passes the item to the menu consumer.
 * The adapter keeps its own copy of the items, both when constructed and when read through
 * getItems, so its list changes only through setItems and removeItem.
 */
package app.ui.base.adapter;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.CardItemBinding;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.entity.WalletItem;

import java.util.ArrayList;
import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<BindableViewHolder> {

    /**
     * A private copy; the adapter never changes the list the caller passed in.
     */
    List<WalletItem> items;
    private Consumer<WalletItem> menuListener;
    private Consumer<WalletItem> clickListener;

    public WalletAdapter(List<WalletItem> items) {
        this.items = new ArrayList<>(items);
    }

    @NonNull
    @Override
    public BindableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.layout_wallet_item, parent, false);
        return new WalletAdapter.WalletViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BindableViewHolder holder, int position) {
        ((WalletAdapter.WalletViewHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Accepts a data change listener; the listener is not used.
     *
     * @param onDataChangedListener Listener used to inform changes.
     */
    public void setOnDataChangedListener(Runnable onDataChangedListener) {

    }

    public void setItems(List<WalletItem> items) {
        // Read before clear so removal notifies the right range: 3 old and 5 new items notify
        // positions 0 to 2 removed, then 0 to 4 inserted.
        int itemCount = getItemCount();
        this.items.clear();
        notifyItemRangeRemoved(0, itemCount);
        this.items.addAll(items);
        notifyItemRangeInserted(0, getItemCount());
    }

    public void removeItem(WalletItem item) {
        // Matched by equals; only the first equal entry is removed, and an absent item is ignored.
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(item);
            notifyItemRemoved(index);
        }
    }

    public void setOnItemMenuListener(Consumer<WalletItem> menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Sets the listener informed when user clicks on an item.
     *
     * @param clickListener The listener that will be informed.
     */
    public void setOnItemClickListener(Consumer<WalletItem> clickListener) {
        this.clickListener = clickListener;
    }

    public List<WalletItem> getItems() {
        // Returns a copy, so changes to it do not reach the adapter.
        return new ArrayList<>(items);
    }

    // ======================================

    class WalletViewHolder extends BindableViewHolder<WalletItem> {

        CardItemBinding binding;

        WalletItem item;

        public WalletViewHolder(@NonNull View itemView) {
            super(itemView);
            binding = CardItemBinding.bind(itemView);
            itemView.setOnClickListener(this::onItemClick);
            binding.imgMore.setOnClickListener(this::showPopupMenu);
        }

        @Override
        void bind(WalletItem item) {
            this.item = item;
            binding.txtTitle.setText(item.getNameFa());
        }


        private void onItemClick(View view) {
            if (clickListener != null) {
                // item is set by bind, so the consumer receives whatever item this holder showed
                // last.
                clickListener.accept(item);
            }
        }

        void showPopupMenu(View openerView) {
            Context context = openerView.getContext();
            // A new popup is built on every tap of the more button.
            PopupWindow window = new PopupWindow(context);
            window.setContentView(LayoutInflater.from(context)
                    .inflate(R.layout.layout_wallet_item_popup_menu, new LinearLayout(context), false));
            // A tap anywhere on the popup's content counts as its single action, dismissing it and
            // informing the menu consumer.
            window.getContentView().setOnClickListener((view) -> onMenuItemClick(window, view));
            // Touches outside the popup dismiss it.
            window.setOutsideTouchable(true);
            window.setSplitTouchEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setBackgroundDrawable(openerView.getContext().getResources().getDrawable(R.drawable.bg_popup_white_rounded));
                // Elevation is given in pixels, as PopupWindow.setElevation takes it.
                window.setElevation(4);
            } else {
                window.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.picture_frame));
            }
            window.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Overlapping the anchor places the popup over the more button itself, aligned per
            // Gravity.CENTER with no offset.
            PopupWindowCompat.setOverlapAnchor(window, true);
            PopupWindowCompat.showAsDropDown(window, openerView, 0, 0, Gravity.CENTER);
        }


        private void onMenuItemClick(PopupWindow menuWindow, View v) {
            // Notify listeners
            menuWindow.dismiss();
            if (menuListener != null) {
                menuListener.accept(item);
            }
        }
    }
}
