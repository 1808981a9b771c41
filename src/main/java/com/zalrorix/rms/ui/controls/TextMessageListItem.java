/*
 * Shows one text message as a list row. The constructors inflate text_message_list_item and cache
 * its header, body and unread icon. SetTextMessageEntity fills those views from a
 * TextMessageEntity, which GetTextMessageEntity later returns.
 */
package com.zalrorix.rms.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.TextMessageEntity;
import com.zalrorix.rms.utils.DisplayUtils;

public class TextMessageListItem extends LinearLayout {

    private TextMessageEntity textMessage;

    private TextView header;
    private TextView details;
    private ImageView unreadImg;

    public TextMessageListItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.text_message_list_item, this, true);
        loadViews();
    }

    public TextMessageListItem(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater.from(context).inflate(R.layout.text_message_list_item, this, true);
        loadViews();
    }

    public void SetTextMessageEntity(TextMessageEntity textMessageEntity){
        textMessage = textMessageEntity;
        String head = "";
        // A non-zero job id marks a message tied to a job, so the sender is shown as that job
        // number. Otherwise the sender's username is used, and both forms end with the received
        // date and time.
        if (textMessageEntity.getTextMsgJobId() != 0){
            head = "From: Job #" + textMessage.getTextMsgJobId();

            head += " - " + DisplayUtils.formatDateAsDDMMYYHHMM(textMessageEntity.getTextMsgReceivedDateTime());
        }
        else{
            head = "From: " + textMessageEntity.getTextMsgFromUsername();

            head += " - " + DisplayUtils.formatDateAsDDMMYYHHMM(textMessageEntity.getTextMsgReceivedDateTime());
        }

        header.setText(head);

        String detailsText = textMessageEntity.getTextMsgText();

        // Bodies longer than 43 characters are cut to 40 characters plus three dots, so the shown
        // text never exceeds 43. For example, a 50-character message shows 43 characters, while
        // one of exactly 43 shows in full.
        if (detailsText.length() > 43){
            detailsText = detailsText.substring(0, 40) + "...";
        }

        // The unread icon shows only while the message has no read date.
        unreadImg.setVisibility(textMessageEntity.getTextMsgReadDateTime() != null ? GONE : VISIBLE);

        details.setText(detailsText);
    }

    public TextMessageEntity GetTextMessageEntity(){
        return textMessage;
    }

    private void loadViews(){
        header = (TextView) findViewById(R.id.messageHeader);
        details = (TextView) findViewById(R.id.messageDetails);
        unreadImg = (ImageView) findViewById(R.id.messageUnreadImg);
    }

}
