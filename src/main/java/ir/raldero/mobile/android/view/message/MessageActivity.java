/*
 * Shows a paged inbox with multi-select delete. setPresenter refreshes the presenter as soon as it
 * is set. Each batch goes to showMessages, which builds the adapter on the first batch and appends
 * later ones, and the adapter's end-reached event asks for the next page. The first tap on the
 * delete icon switches the adapter into select mode, and a second tap confirms and deletes the
 * checked messages. Back leaves select mode before it leaves the screen. onCreate sets the binding
 * and emptyContentViews, which the other methods rely on.
 */
package ir.raldero.mobile.android.view.message;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.base.BaseActivity;
import app.ui.base.adapter.MessageAdapter;
import app.ui.binding.MessageBinding;
import app.identity.presenter.MessagePresenter;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.entity.Message;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.Toasts;

import java.util.Arrays;
import java.util.List;

public class MessageActivity extends BaseActivity implements MessageView, MessageAdapter.OnEndReachedListener {
    MessageAdapter adapter;
    /**
     * The image and text shown when there are no messages, filled in onCreate.
     */
    List<View> emptyContentViews;
    MessageBinding binding;
    private MessagePresenter presenter;

    private void onSelectModeChanged(MessageAdapter.SelectionMode mode) {
        // The delete icon is activated only while the adapter is in select mode.
        binding.imgDelete.setActivated(mode == MessageAdapter.SelectionMode.select);
    }

    /**
     * Closes the dialog before handing the list to the presenter.
     */
    private void deleteMessages(List messages, DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.deleteMessages(messages);
    }

    @Override
    public void showMessages(List<Message> messages) {
        for (View view : emptyContentViews) {
            view.setVisibility(View.GONE);
        }
        binding.recyclerView.setVisibility(View.VISIBLE);

        binding.imgDelete.setVisibility(View.VISIBLE);

        // Once the adapter exists, every later list is appended to it rather than replacing it.
        if (adapter == null) {
            adapter = new MessageAdapter(messages);
            adapter.setModeListener(this::onSelectModeChanged);
            adapter.setEndReachedListener(this);
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
            binding.recyclerView.setAdapter(adapter);
        } else {
            adapter.addMessages(messages);
        }
    }

    @Override
    public void removeMessages(List<Message> messages) {
        adapter.removeMessages(messages);
    }

    @Override
    protected void setupToolbar() {
        // A fixed title string.
        setTitle("صندوق پیام");

        setPresenter(new MessagePresenter(this));
    }

    @Override
    public void setEmptyContentVisible(boolean visible) {
        if (visible) {
            for (View view : emptyContentViews) {
                view.setVisibility(View.VISIBLE);
            }

            binding.recyclerView.setVisibility(View.GONE);
            binding.imgDelete.setVisibility(View.GONE);
        } else {
            for (View view : emptyContentViews) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showToast(String message) {
        Toasts.showToast(this, message);
    }

    @Override
    public void onEndReached() {
        presenter.loadMessages();
    }

    public void setPresenter(MessagePresenter presenter) {
        this.presenter = presenter;

        // Setting the presenter also starts the first load.
        presenter.refresh();
    }

    public void confirmDelete(List<Message> list) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.common_warning_message_delete_some_message);
        // The positive button deletes exactly the list passed in.
        builder.setPositiveButton(R.string.common_ok, (dialog, which) -> deleteMessages(list, dialog, which));
        builder.setNegativeButton(R.string.common_cancel, (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();

        // The font is applied after create and before show.
        DialogUtils.applyFont(dialog);

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // In select mode, back returns to view mode and keeps the activity open.
        if (adapter != null && adapter.getMode() == MessageAdapter.SelectionMode.select) {
            adapter.setMode(MessageAdapter.SelectionMode.view);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MessageBinding.inflate(getLayoutInflater());
        binding.imgDelete.setOnClickListener(this::onDeleteMessagesClicked);
        emptyContentViews = Arrays.asList(binding.imgEmptyContent, binding.txtEmptyContent);

        setContentView(binding.getRoot());
    }

    public void onDeleteMessagesClicked(View view) {
        // Before the first batch builds the adapter, a tap does nothing.
        if (adapter != null) {
            MessageAdapter.SelectionMode mode = adapter.getMode();

            // In select mode, checked messages lead to the confirm dialog, and none checked shows
            // a fixed toast. In view mode, the tap only switches to select mode.
            if (mode == MessageAdapter.SelectionMode.select) {
                if (adapter.getCheckedMessages().size() > 0) {
                    confirmDelete(adapter.getCheckedMessages());
                } else {
                    Toasts.showToast(this, "موردی انتخاب نشده");
                }
            } else {
                adapter.setMode(MessageAdapter.SelectionMode.select);
            }
        }
    }
}
