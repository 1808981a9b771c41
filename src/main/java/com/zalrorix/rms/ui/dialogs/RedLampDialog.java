/*
 * Shows a non-cancelable dialog for switching the red lamp on or off, with a reason spinner and a
 * notes field prefilled from ConfigManager. The constructor inflates the layout and calls
 * loadRedLampInfo to bind and fill the views. It then wires the two buttons, each acting after a
 * delay read from resources. The caller registers a listener with setOnYesClickListener and,
 * inside it, reads getSelectedReason and getSelectedReasonNote, which still work because the
 * listener runs before dismiss.
 */
package com.zalrorix.rms.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.enums.RedLampReasons;
import com.zalrorix.rms.ui.BaseActivity;

public class RedLampDialog extends Dialog {

    private View.OnClickListener onYesClickListener = null;

    private Spinner reasonSpinner;
    private TextView rfl_active_dt_txt;
    private LinearLayout rfl_active_dt_lyt;

    private EditText rfl_reason_notes_txt;

    public RedLampDialog(final Activity activity) {
        super(activity);
        // Both buttons wait this many milliseconds, read from an integer resource, before running
        // their action, rather than acting inside the click itself.
        final int BUTTON_CLICK_DELAY = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);

        LayoutInflater inflater = getLayoutInflater();
        final RelativeLayout dialogView = (RelativeLayout) inflater.inflate(R.layout.red_lamp_dialog, null);

        loadRedLampInfo(activity, dialogView);

        Button okBtn = (Button) dialogView.findViewById(R.id.rfl_ok_btn);
        okBtn.setOnClickListener(v -> {
            dialogView.postDelayed(() -> {
                if (onYesClickListener != null) {
                    // A reason of Other needs a non-empty note; otherwise a toast is shown and the
                    // return keeps the dialog open so the user can type one. The check compares
                    // the spinner's string, so it relies on getNames using the same text as
                    // Other.toString().
                    if (reasonSpinner.getSelectedItem().equals(RedLampReasons.Other.toString()) &&
                            TextUtils.isEmpty(rfl_reason_notes_txt.getText().toString())) {
                        ((BaseActivity) activity).showToast(PdaApp.context.getString(R.string.red_lamp_note_error));
                        return;
                    }
                    ((BaseActivity) activity).hideSoftKeyboard(dialogView);
                    // The listener is passed null rather than the clicked view, so it must not
                    // rely on its View argument.
                    onYesClickListener.onClick(null);
                }
                // Also reached when no listener is set, in which case the dialog closes with no
                // note validation at all.
                dismiss();
            }, BUTTON_CLICK_DELAY);
        });

        // change label of button according to whether the red lamp is active
        updateButtonText(okBtn);

        Button noBtn = (Button) dialogView.findViewById(R.id.rfl_close_btn);
        noBtn.setOnClickListener(v -> {
            dialogView.postDelayed(() -> {
                dismiss();
            }, BUTTON_CLICK_DELAY);
        });

        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(1);

        setContentView(dialogView);
        // Back presses and outside taps do not close the dialog; only the two buttons do.
        setCancelable(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    private void updateButtonText(Button okButton) {
        // The label reflects the lamp state when the dialog is built and is not refreshed while it
        // stays open.
        if (ConfigManager.getInstance().isRedLampActive()) {
            okButton.setText(R.string.red_lamp_deactivate_text);
        } else {
            okButton.setText(R.string.red_lamp_activate_text);
        }
    }

    private void loadRedLampInfo(Activity activity, RelativeLayout dialogView) {

        // Spinner positions follow the order of RedLampReasons.getNames(). That position is what
        // getSelectedReason returns and what the saved reason restores, so the order must stay
        // stable.
        ArrayAdapter<String> reasons = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, RedLampReasons.getNames());
        rfl_reason_notes_txt = (EditText) dialogView.findViewById(R.id.rfl_reason_notes_txt);
        reasonSpinner = (Spinner) dialogView.findViewById(R.id.rfl_reason_spinner);
        rfl_active_dt_txt = (TextView) dialogView.findViewById(R.id.rfl_active_dt_txt);
        rfl_active_dt_lyt = (LinearLayout) dialogView.findViewById(R.id.rfl_active_dt_lyt);
        reasonSpinner.setAdapter(reasons);
        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // The saved reason is used directly as a spinner position; null means none was saved, and
        // the spinner keeps its first item.
        Byte reasonId = ConfigManager.getInstance().getRedLampReason();
        if (reasonId != null) {
            reasonSpinner.setSelection(reasonId.byteValue());
        }

        String reasonNote = ConfigManager.getInstance().getRedLightOnReasonNote();
        if (!TextUtils.isEmpty(ConfigManager.getInstance().getRedLightOnReasonNote())) {
            rfl_reason_notes_txt.setText(reasonNote);
        }
        // While the lamp is active, the recorded reason, note and activation time are shown
        // read-only, so deactivating cannot alter them. Otherwise the time row is hidden and the
        // note stays editable.
        if (ConfigManager.getInstance().isRedLampActive()) {
            rfl_active_dt_lyt.setVisibility(View.VISIBLE);
            rfl_active_dt_txt.setText(ConfigManager.getInstance().getRedLampActiveDateTime());

            reasonSpinner.setEnabled(false);

            rfl_reason_notes_txt.setFocusable(false);
            rfl_reason_notes_txt.setFocusableInTouchMode(false);
            rfl_reason_notes_txt.setEnabled(false);
        } else {
            rfl_active_dt_lyt.setVisibility(View.GONE);
            rfl_reason_notes_txt.setEnabled(true);
            rfl_reason_notes_txt.setFocusable(true);
            rfl_reason_notes_txt.setFocusableInTouchMode(true);
        }
    }

    public void setOnYesClickListener(View.OnClickListener listener) {
        onYesClickListener = listener;
    }

    public void dismissDialog() {
        dismiss();
    }

    /**
     * Converts the selected position to a byte via its decimal string, e.g. position 3 gives 3;
     * with nothing selected the position is -1, which parses to -1.
     */
    public byte getSelectedReason() {
        return Byte.parseByte(String.valueOf(reasonSpinner.getSelectedItemPosition()));
    }

    /**
     * Returns the field's current text even while it is disabled for an active lamp, so it then
     * yields the restored note.
     */
    public String getSelectedReasonNote() {
        return rfl_reason_notes_txt.getText().toString();
    }

}
