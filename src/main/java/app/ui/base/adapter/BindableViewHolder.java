/*
 * Base view holder whose subclasses receive the item for their row through bind.
 */
package app.ui.base.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class BindableViewHolder<T> extends RecyclerView.ViewHolder {

    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    abstract void bind(T item);
}
