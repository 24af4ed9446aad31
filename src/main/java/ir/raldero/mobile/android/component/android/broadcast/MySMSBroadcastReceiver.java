/*
 * Handles the SMS Retriever broadcast. It ignores other actions and broadcasts with no extras or
 * no status. On SUCCESS it pulls the code out of the message text, and on TIMEOUT it calls
 * onTimeout. Any other status code is ignored.
 */
package ir.raldero.mobile.android.component.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast and hands its listener the code in the message, or the
 * timeout.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * The code is the first run of at least four digits in the message.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("\\d{4,}");

    private final SmsListener listener;

    public MySMSBroadcastReceiver(SmsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) return;
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        Status status = extras.getParcelable(SmsRetriever.EXTRA_STATUS);
        if (status == null) return;

        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                // A null message is matched as empty text, so no callback is made.
                Matcher matcher = CODE_PATTERN.matcher(message != null ? message : "");
                // "Code: 123456" yields "123456". "12-34" has no run of four digits, so the
                // listener hears nothing.
                if (matcher.find()) {
                    listener.onSmsReceived(matcher.group());
                }
                break;
            case CommonStatusCodes.TIMEOUT:
                listener.onTimeout();
                break;
        }
    }

    public interface SmsListener {
        void onSmsReceived(String code);

        void onTimeout();
    }
}
