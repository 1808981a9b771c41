/*
 * Lets the user mark damage on a diagram panel, or tick no-damage, for the shared current delivery
 * report, with the recovery report's damage image as the base when needed. Populate sets the panel
 * and checkbox once in onCreate. The click handlers let the panel and clear button be used only
 * while no-damage is unticked. Previous and Next copy the drawing and drawn flag into the delivery
 * report and finish with RESULT_BACK or RESULT_OK; the back key asks first and finishes without
 * saving.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.ui.widgets.HedgehogDiagramPanel;

/**
 * Delivery Report - Damage Diagram (shared between delivery and recovery reports)
 * Activity xml is delivery_report_4.xml
 */
public class DeliveryReportActivityPart4  extends BaseActivity
{
    HedgehogDiagramPanel delrep4_hedgehog;
    CheckBox delrep4_no_damage_chk;

    Button rrep4_clear_btn;

    public DeliveryReportActivityPart4()
    {
        super(R.string.delrep4_title,true,true,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_report_4);

        delrep4_hedgehog = findViewById(R.id.delrep4_hedgehog);
        delrep4_no_damage_chk = findViewById(R.id.delrep4_no_damage_chk);
        rrep4_clear_btn = findViewById(R.id.delrep4_clear_btn);
        Populate();
    }


    public void rrep4_clear_dmg_btn_click(View view)
    {
        // After clear(), the recovery report's damage image, when there is one, is set back into
        // the panel; without a recovery report the panel stays as clear() leaves it.
        delrep4_hedgehog.clear();
        if (PdaApp.CURRENT_RECOVERY_REPORT != null ) delrep4_hedgehog.setImageData(PdaApp.CURRENT_RECOVERY_REPORT.getDamageImage());
    }

    public void delrep4_no_damage_chk_click(View view)
    {
        if (delrep4_no_damage_chk.isChecked())
        {
            delrep4_hedgehog.clear();
            if (PdaApp.CURRENT_RECOVERY_REPORT != null ) delrep4_hedgehog.setImageData(PdaApp.CURRENT_RECOVERY_REPORT.getDamageImage());
            // Ticking no-damage wipes the drawing, then locks both the panel and the clear button;
            // unticking only unlocks them, so nothing drawn comes back.
            delrep4_hedgehog.setEnabled(false);
            rrep4_clear_btn.setEnabled(false);
        } else
        {
            delrep4_hedgehog.setEnabled(true);
            rrep4_clear_btn.setEnabled(true);
        }
    }


    private void Populate()
    {
        if (PdaApp.CURRENT_DELIVERY_REPORT != null )
        {
            delrep4_hedgehog.setCurrentPen(4);

            if (PdaApp.CURRENT_DELIVERY_REPORT.hasDamageImage() )
            {
                delrep4_hedgehog.setImageData(PdaApp.CURRENT_DELIVERY_REPORT.getDamageImage());

                // The box is unticked only when the report says damage was drawn and it holds an
                // image; a drawn flag with a null image ticks no-damage and disables the panel.
                if ( PdaApp.CURRENT_DELIVERY_REPORT.isDamageDrawn()
                     && PdaApp.CURRENT_DELIVERY_REPORT.getDamageImage() != null)
                {
                    delrep4_no_damage_chk.setChecked(false);
                }
                else
                {
                    delrep4_no_damage_chk.setChecked(true);
                    delrep4_hedgehog.setEnabled(false);
                }
            }
            else if (PdaApp.CURRENT_RECOVERY_REPORT != null )
            {
                delrep4_hedgehog.setImageData(PdaApp.CURRENT_RECOVERY_REPORT.getDamageImage());

                if ( PdaApp.CURRENT_RECOVERY_REPORT.isDamageDrawn()
                     && PdaApp.CURRENT_RECOVERY_REPORT.getDamageImage() != null)
                {
                    delrep4_no_damage_chk.setChecked(false);
                }
                else
                {
                    delrep4_no_damage_chk.setChecked(true);
                    delrep4_hedgehog.setEnabled(false);
                }
            }
        }
        else if (PdaApp.CURRENT_RECOVERY_REPORT != null )
        {
            delrep4_hedgehog.setImageData(PdaApp.CURRENT_RECOVERY_REPORT.getDamageImage());
            delrep4_hedgehog.setCurrentPen(4);
        }
        // Runs on every path, so the clear button ends up enabled exactly when no-damage is
        // unticked.
        rrep4_clear_btn.setEnabled(!delrep4_no_damage_chk.isChecked());
    }


    private void populateReport()
    {
        PdaApp.CURRENT_DELIVERY_REPORT.setDamageImage(delrep4_hedgehog.getImageData());
        // The drawn flag is the inverse of the checkbox; the panel's image data is stored either
        // way.
        PdaApp.CURRENT_DELIVERY_REPORT.setDamageDrawn(!delrep4_no_damage_chk.isChecked());
    }



    @Override
    public void onBackPressed()
    {
        // Ask before leaving instead of going back
        YesNoPromptDialog yesNoPromptDialog;
        yesNoPromptDialog = new YesNoPromptDialog(this,
                "",
                getString(R.string.delrep1_quit_prompt),
                null);

        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here skips populateReport, so edits on this page are not saved and no
                // result code is set.
                finish();
                yesNoPromptDialog.dismissDialog();
            }
        });

        yesNoPromptDialog.show();

    }

    @Override
    protected void onPreviousButtonClicked()
    {
        populateReport();

        Intent returnIntent = new Intent();

        // Result 9 flags that we are going back
        this.setResult(RESULT_BACK, returnIntent);


        finish();
    }

    @Override
    protected void onNextButtonClicked()
    {
        // With a blank panel and no-damage unticked, a message is shown and the method returns
        // before saving or finishing, so the page stays open.
        if ( delrep4_hedgehog.isEmpty() && !delrep4_no_damage_chk.isChecked()) {

            showMessageDialog("Missing info",  getResources().getString(R.string.general_draw_or_no_damage));
            return ;
        }

        populateReport();

        Intent returnIntent = new Intent();
        this.setResult(RESULT_OK, returnIntent);
        finish();
    }
}
