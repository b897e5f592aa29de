/*
 * Receives MiPush SDK callbacks and forwards pass-through, clicked and arrived messages to the
 * MiPush singleton, which rebroadcasts them inside the app. A register result with code 0 hands
 * the first command argument, the registration id, to MiPush.onRegisterSuccess, which then applies
 * the stored account, alias and topics.
 */
package com.jalmelio.sdk.push.mipush;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        MiPush.getInstance(context).onReceivePassThroughMessage(message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        MiPush.getInstance(context).onNotificationMessageClicked(message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        MiPush.getInstance(context).onNotificationMessageArrived(message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String token = null;
        // The first and second arguments are read only when the list is long enough, so missing
        // ones stay null.
        if (arguments != null && arguments.size() > 0) {
            token = arguments.get(0);
        }

        String degist = null;
        if (arguments != null && arguments.size() > 1) {
            degist = arguments.get(1);
        }

        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {

            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {

            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {

            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {

            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {

            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {

            }
        }
    }


    /**
     * Only the register command with result code 0 reaches onRegisterSuccess; MiPush holds back
     * setting the account, alias and subscriptions until that call.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                List<String> arguments = message.getCommandArguments();
                String regId = null;
                if (arguments != null && arguments.size() > 0) {
                    // A null or empty argument list passes a null regId; onRegisterSuccess does
                    // not use it.
                    regId = arguments.get(0);
                }
                //注册成功
                MiPush.getInstance(context).onRegisterSuccess(regId);
            }
        }
    }


}
