/*
 * Lets the driver write a text message, optionally about one job, and creates it as an outgoing
 * message. onCreate sets up a preset spinner that can fill the text, reads an optional job id from
 * the intent to show a subject line, and installs a watcher that strips the placeholder text.
 * sendTextMsgBtn_click then creates the outgoing message and closes the screen.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.util.StringUtils;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.PresetTextMessageEntity;
import com.zalrorix.rms.dbentities.TextMessageEntity;

public class NewTextMessageActivity extends BaseActivity {
    private EditText messageText;
    /**
     * Zero means the message is not about a job; it is set only when the intent carries a job id.
     */
    private int messageJobId;
    private int messageJobSendId;
    private TextView messageTittle;
    private Spinner preset_msg_spinner;

    public NewTextMessageActivity() {
        super(R.string.new_text_message_title, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_text_message);

        messageText = (EditText) findViewById(R.id.messageText);
        preset_msg_spinner = (Spinner) findViewById(R.id.preset_msg_spinner);
        populatePresetMessagesSpinner();
        
        // a job id in the intent makes this a message about that job
        Intent myIntent = getIntent();
        // The job id arrives as a string and is parsed, while the send id is an int extra that
        // defaults to 0.
        if(myIntent.getStringExtra("sendMessageJobId") != null) {
            messageJobId = Integer.parseInt(myIntent.getStringExtra("sendMessageJobId"));
            messageJobSendId = myIntent.getIntExtra("sendMessageJobSendId", 0);
            messageTittle = (TextView) findViewById(R.id.messageTittle);
            messageTittle.setVisibility(View.VISIBLE);
            messageTittle.setText("Subject: Job #" + messageJobId);
        }
        
        messageText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // The watcher removes itself before any setText, so the replace does not fire it
                // again. Because it is never re-added, only the first edit is checked for a
                // leading placeholder.
                messageText.removeTextChangedListener(this);
                
                if (messageText.getText().toString().startsWith(getString(R.string.new_message_placeholder_text))) {
                    messageText.setText(messageText.getText().toString().replace(getString(R.string.new_message_placeholder_text), ""));
                    messageText.setSelection(messageText.length());
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
        messageText.requestFocus();
        this.showSoftKeyboard(messageText);
    }

    @Override
    protected void onNextButtonClicked() {
    }

    @Override
    protected void onPreviousButtonClicked() {
    }

    private void populatePresetMessagesSpinner() {

        ArrayAdapter<PresetTextMessageEntity> adapter = new ArrayAdapter<PresetTextMessageEntity>(
                this,
                R.layout.spinner_layout,
                paramsManager.getAllPresetTextMessages());

        // A header entry with an empty message sits at position 0. Since blank messages are
        // skipped below, selecting it leaves the text as it is.
        adapter.insert(new PresetTextMessageEntity("Preset Messages", ""), 0);


        preset_msg_spinner.setAdapter(adapter);

        preset_msg_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                PresetTextMessageEntity pstme = (PresetTextMessageEntity)parentView.getSelectedItem();

                // Picking a preset replaces the whole text and hides the keyboard.
                if(!StringUtils.isBlank(pstme.getMessage())){
                    messageText.setText(pstme.getMessage());
                    hideSoftKeyboard(messageText);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    public void sendTextMsgBtn_click(View v){

        String msg = messageText.getText().toString().trim();

        // Whitespace-only text sends nothing, but the screen still closes.
        if (msg.length() > 0)  {
            
            // A nonzero job id selects the job-linked overload, which carries both job ids.
            if (messageJobId != 0) {
                TextMessageEntity.createOutgoingMessage(getDriverId(), messageJobId, messageJobSendId, msg);        
            } else {
                TextMessageEntity.createOutgoingMessage(getDriverId(), msg);
            }

            this.showToast(getResources().getString(R.string.new_message_sent));
        }

        finish();
    }
    public void messageTextClick(View v) {
        // Clears the field only when it holds exactly the placeholder; typed text is kept.
        if (messageText.getText().toString().equals(getString(R.string.new_message_placeholder_text))) {
            messageText.setText("");
        }
    }
}
