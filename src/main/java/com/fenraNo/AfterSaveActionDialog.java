/*
 * Shows a dialog of five choice buttons and reports the pick to the caller by writing the clicked
 * button's view id into arg1 of the caller's Message, sending it to its target and closing. Every
 * listener goes through the same private method, so the caller tells the choices apart only by
 * that id.
 */
package com.fenraNo;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

public class AfterSaveActionDialog extends Dialog {
    /**
     * Filled and sent by closeAndSendResult; the caller compares arg1 against the R.id values of
     * the buttons below.
     */
    private final Message mResponse; // this gets sent to the caller

    public AfterSaveActionDialog(Context context, Message response) {
        super(context);

        setContentView(R.layout.after_save_action);
        // Stretch the window to full width while its height follows the layout content.
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        setTitle(R.string.what_to_do_with_ringtone);

        final Button makeDefault = (Button) findViewById(R.id.button_make_default);
        makeDefault.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                closeAndSendResult(R.id.button_make_default);
            }
        });

        ((Button) findViewById(R.id.button_choose_contact)).setOnClickListener(
        		new View.OnClickListener() {
            public void onClick(View view) {
                closeAndSendResult(R.id.button_choose_contact);
            }
        });

        ((Button) findViewById(R.id.button_choose_notication)).setOnClickListener(
        		new View.OnClickListener() {
            public void onClick(View view) {
                closeAndSendResult(R.id.button_choose_notication);
            }
        });

        ((Button) findViewById(R.id.button_choose_alarm)).setOnClickListener(
                new View.OnClickListener() {
            public void onClick(View view) {
                closeAndSendResult(R.id.button_choose_alarm);
            }
        });

        ((Button) findViewById(R.id.button_do_nothing)).setOnClickListener(
        		new View.OnClickListener() {
            public void onClick(View view) {
                closeAndSendResult(R.id.button_do_nothing);
            }
        });

        mResponse = response;
    }

    /**
     * Sends the message before dismissing, so the target gets the choice even though the dialog
     * closes right after; arg1 holds an R.id value such as R.id.button_do_nothing.
     */
    private void closeAndSendResult(int clickedButtonId) {
        mResponse.arg1 = clickedButtonId;
        mResponse.sendToTarget();
        dismiss();
    }
}
