/*
 * Prompts for a six-character installation key and opens the soft keyboard for it after the
 * resource delay. OK accepts only an entry of exactly six characters and then dismisses; any other
 * length keeps the dialog open and stacks a message dialog on top. Back clears the field before
 * closing, so a caller reading getKey() after dismissal gets an empty string on cancel and a
 * six-character key otherwise.
 */
package com.zalrorix.rms.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.BaseActivity;

public class InstallationKeyDialog extends Dialog {

    private final EditText editText;

    /**
     * Fills the field with a fixed six-character key chosen by the clicked link's view id; any id
     * not listed leaves the field as it is.
     */
    class ServerLinkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.server_demo_txt_lnk:
                    editText.setText("111111");
                    break;
                case R.id.server_bf_txt_lnk:
                    editText.setText("000003");
                    break;
                case R.id.server_main_txt_lnk:
                    editText.setText("000002");
                    break;
                case R.id.server_dev_txt_lnk:
                    editText.setText("000001");
                    break;
            }
        }
    }

    public InstallationKeyDialog(final Activity activity) {
        super(activity);

        //Retrieve the animation delay from the resource values
        final int BUTTON_CLICK_DELAY = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);
        final RelativeLayout promptView = (RelativeLayout) getLayoutInflater().inflate(R.layout.installation_key_dialog, null);

        editText = (EditText) promptView.findViewById(R.id.installation_key_entry);

        Button ok = (Button) promptView.findViewById(R.id.installation_key_ok);

        //hide the server link text
        LinearLayout l = (LinearLayout) promptView.findViewById(R.id.servers_link_texts_layout);
        l.setVisibility(View.GONE);


        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                editText.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The length counts the raw text, so leading or trailing spaces count
                        // toward the six characters.
                        if(getKey().length() != 6) {
                            DisplayMessageDialog displayMsgDialog = new DisplayMessageDialog(activity, activity.getString(R.string.splash_notify_invalid_pin), "");
                            displayMsgDialog.show();
                        }
                        else
                            dismiss();
                    }
                }, BUTTON_CLICK_DELAY);
            }
        });

        // This runs after the same delay as the buttons; the cast needs the activity to be a
        // BaseActivity, or it throws ClassCastException when the runnable runs.
        editText.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ((BaseActivity)activity).showSoftKeyboard(editText);
            }
        }, BUTTON_CLICK_DELAY);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(promptView);
        setCancelable(false); // disable backpressed cancellation
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
    }

    public String getKey() {
        return editText.getText().toString();
    }

    /**
     * The default back handling does nothing here because the dialog is non-cancelable, so this
     * override is what lets back close it.
     */
    @Override
    public void onBackPressed() {
        editText.setText("");
        dismiss();
    }
}
