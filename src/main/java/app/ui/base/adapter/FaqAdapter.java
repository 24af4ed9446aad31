/*
 * Shows FAQ entries as rows that expand to reveal the answer when tapped, and asks its listener
 * for more entries near the end of the list. The expanded state lives on each Faq object: a tap
 * flips that flag and rebinds the row, and bind picks colors and answer visibility from it.
 * addFaqs appends to the same list the caller passed in.
 */
package app.ui.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.DividedTextItemBinding;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.entity.Faq;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself, not a copy; addFaqs grows it in place.
     */
    private final List<Faq> faqs;

    private OnEndReachedListener endReachedListener;

    public FaqAdapter(List<Faq> faqs) {
        this.faqs = faqs;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewholder_faq, parent, false);
        return new FaqViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((FaqViewHolder) holder).bind(faqs.get(position));

        // Notify listeners when list's end is reached
        if (getItemCount() - position <= 10) {
            // Fires for each of the last ten positions: with 30 items, binding positions 20
            // through 29 each call onEndReached, so the listener must tolerate repeated calls.
            if (endReachedListener != null) {
                endReachedListener.onEndReached();
            }
        }
    }

    @Override
    public int getItemCount() {
        return faqs.size();
    }

    public void addFaqs(List<Faq> faqs) {
        // Read before addAll so the insert range starts at the old end: 20 existing plus 10 new
        // notifies positions 20 to 29. The parameter shadows the field, so faqs.size() below is
        // the count added.
        int oldCount = getItemCount();
        this.faqs.addAll(faqs);
        notifyItemRangeInserted(oldCount, faqs.size());
    }

    public void setEndReachedListener(OnEndReachedListener endReachedListener) {
        this.endReachedListener = endReachedListener;
    }

    // =================================================================================================================

    class FaqViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Faq faq;
        DividedTextItemBinding binding;

        FaqViewHolder(@NonNull View itemView) {
            super(itemView);
            binding = DividedTextItemBinding.bind(itemView);
            itemView.setOnClickListener(this);
        }

        void bind(Faq faq) {
            this.faq = faq;

            // Started before any view changes so the answer appearing or hiding is animated.
            androidx.transition.TransitionManager.beginDelayedTransition((ViewGroup) itemView);

            binding.txtTitle.setText(faq.getQuestion());
            binding.txtDescription.setText(faq.getAnswer());

            if (faq.isDescVisible()) {
                // Expanded rows use the blue color for title and divider, collapsed rows gray
                // ones; the bg argument is a color resource that setImageResource loads into the
                // divider.
                applyColors(itemView.getContext().getResources().getColor(R.color.text_blue_1), R.color.text_blue_1, View.VISIBLE);
            } else {
                applyColors(itemView.getContext().getResources().getColor(R.color.text_gray_3), R.color.text_gray_4, View.GONE);
            }
        }

        private void applyColors(int color, int bg, int visibility) {
            binding.txtTitle.setTextColor(color);
            binding.imgDivider.setImageResource(bg);
            binding.txtDescription.setVisibility(visibility);
        }

        @Override
        public void onClick(View v) {
            boolean currentVisibility = faq.isDescVisible();
            // Only the model flag changes here; notifyItemChanged rebinds the row so bind applies
            // the new state.
            faq.setDescVisible(!currentVisibility);
            FaqAdapter.this.notifyItemChanged(getAdapterPosition());
        }
    }

    public interface OnEndReachedListener {
        void onEndReached();
    }

}
