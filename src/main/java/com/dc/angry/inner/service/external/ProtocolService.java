/*
 * Shows the user agreement on the current activity with accept and decline buttons and completes
 * showHomePage with the user's answer. The dialog cannot be dismissed without an answer.
 */
package com.dc.angry.inner.service.external;

import android.app.AlertDialog;

import com.dc.angry.api.service.external.IProtocolService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.ITask;
import com.dc.angry.utils.common.UIHandler;

@ServiceProvider(value = IProtocolService.class)
public class ProtocolService implements IProtocolService {

    IAndroidService androidService;

    @Override
    public ITask<ProtocolShowResult> showHomePage() {
        // Callers may come from an HTTP callback thread, so the dialog is built on the UI thread.
        return await -> UIHandler.INSTANCE.runOnUiThread(() -> new AlertDialog.Builder(androidService.getActivity())
                .setTitle("User Agreement and Privacy Policy")
                .setMessage("Please read the User Agreement and the Privacy Policy. Accept them to enter the game.")
                .setCancelable(false)
                .setPositiveButton("Accept", (dialog, which) -> await.onSuccess(new ProtocolShowResult(true)))
                .setNegativeButton("Decline", (dialog, which) -> await.onSuccess(new ProtocolShowResult(false)))
                .show());
    }
}
