/*
 * Compound row that inflates a checkbox-and-text layout into itself and shows the text of an
 * AcceptanceStatementEntity beside the checkbox. It keeps the entity so callers can match each
 * checked state back to its statement.
 */
package com.zalrorix.rms.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.AcceptanceStatementEntity;

public class AcceptanceStatementCheckbox extends LinearLayout {

    private CheckBox acceptance_statement_chk;
    private AcceptanceStatementEntity accStatement;

    public AcceptanceStatementCheckbox(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.acceptance_statement_checkbox, this);
    }

    public AcceptanceStatementCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.acceptance_statement_checkbox, this);
    }

    public void setAcceptanceStatement(AcceptanceStatementEntity asp) {
        accStatement = asp;
        TextView statement = (TextView) findViewById(R.id.acceptance_statement_text);
        // The checkbox reference is only looked up here, so SetChecked, IsChecked and toggle need
        // setAcceptanceStatement to have been called first.
        acceptance_statement_chk = findViewById(R.id.acceptance_statement_chk);
        // The entity's value is read directly, so asp must be non-null.
        statement.setText(accStatement.getValue());
    }

    public AcceptanceStatementEntity getAcceptanceStatement() {
        return accStatement;
    }

    public void SetChecked(boolean bool) {
        acceptance_statement_chk.setChecked(bool);
    }

    public boolean IsChecked() {
        return acceptance_statement_chk.isChecked();
    }

    public void toggle() {
        acceptance_statement_chk.toggle();
    }
}
