package app.ui.base.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder for this package; bind receives the item at the bound position.
 */
abstract class WalletItemViewHolder<T> extends RecyclerView.ViewHolder {

    public WalletItemViewHolder(View itemView) {
        super(itemView);
    }

    abstract void bind(T item);
}
