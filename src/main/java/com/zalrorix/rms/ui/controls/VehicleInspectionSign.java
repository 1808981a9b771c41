/*
 * Compound view for signing off a vehicle inspection, with a signature panel, a mileage field and
 * a clear button inflated from one layout. PopulateInspectionSign copies an inspection's saved
 * signature and mileage into the inputs and sets the read-only flag. RetrieveInspectionSign writes
 * the inputs back into a given entity, and ValidateInspectionSign checks them. The flag starts as
 * true, so validation passes with an empty result until PopulateInspectionSign is called with
 * readonly false.
 */
package com.zalrorix.rms.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.VehicleInspectionEntity;
import com.zalrorix.rms.entityManagers.VehicleInspectionTemplateManager;
import com.zalrorix.rms.ui.widgets.SignaturePanel;

import java.util.Date;

/**
 * Holds the three child views found once in the constructor, plus the read-only flag shared by
 * populate and validate.
 */
public class VehicleInspectionSign extends LinearLayout
{	
	private SignaturePanel vi_sign_signature;
	
	private EditText vi_sign_mileage_txt;
	
	private Button vi_sign_clear_button;
	
	private boolean readOnlyFlag = true;
	
	public VehicleInspectionSign(Context context)
	{
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.vehicle_inspection_sign, this);
		
		vi_sign_signature = (SignaturePanel) this.findViewById(R.id.daily_vehicle_inspection_signature);
		vi_sign_mileage_txt = (EditText)this.findViewById(R.id.daily_vehicle_inspection_mileage);
		vi_sign_clear_button = (Button)this.findViewById(R.id.daily_vehicle_inspection_clear_btn);
	}

	public void PopulateInspectionSign(VehicleInspectionEntity inspection, Integer driverId, boolean readonly)
	{
		readOnlyFlag = readonly;
		
		// A null inspection leaves the inputs as they are, but the read-only handling below still
		// runs.
		if(inspection != null)
		{
			VehicleInspectionTemplateManager.getInstance().getTemplateByTemplateId(inspection.getVehInsTemplateId());
			
			if(inspection.getVehInsSignatureImage() != null)
			{
				vi_sign_signature.setImageData(inspection.getVehInsSignatureImage());
			}
			
			if(inspection.getVehInsMileage() != null) 
				vi_sign_mileage_txt.setText(String.valueOf(inspection.getVehInsMileage()));
		}

		// Read-only mode disables the panel and mileage field and hides the clear button; nothing
		// in this class enables them again.
		if(readOnlyFlag)
		{
			vi_sign_signature.setEnabled(false);
			vi_sign_signature.setClickable(false);
			vi_sign_mileage_txt.setEnabled(false);
			vi_sign_clear_button.setVisibility(View.INVISIBLE);
		}
	}	
	
	public VehicleInspectionEntity RetrieveInspectionSign(VehicleInspectionEntity inspection)
	{
		if(inspection != null)
		{
			// An empty field leaves the entity's mileage unchanged, while the signature below is
			// always overwritten with the panel's current data.
			if(vi_sign_mileage_txt.getText().length() > 0)
				inspection.setVehInsMileage(Integer.parseInt(vi_sign_mileage_txt.getText().toString()));
			
			inspection.setVehInsSignatureImage(vi_sign_signature.getImageData());		
		}
		
		return inspection;
	}	
	
	/**
	 * Returns an empty string when the inputs pass, otherwise the first failing message, checking
	 * the signature, then the mileage, then the minimum duration; currentInspection must be
	 * non-null once the signature and mileage checks pass.
	 */
	public String ValidateInspectionSign(Date dailyCheckStartTime, VehicleInspectionEntity currentInspection)
	{
		if(this.readOnlyFlag)
		{
			return "";
		}
		
		if(vi_sign_signature.isEmpty())
		{
			return PdaApp.context.getString(R.string.vehicle_inspection_empty_signature);
		}
		else if(vi_sign_mileage_txt.getText().length() < 1)
		{
			return "Please enter the vehicle mileage";
		}
		else if(currentInspection.getVehInsTemplateDuration() == -1)
		{
			return ""; //no minimum duration to check
		}
		else
		{
			//check the times (in minutes)
			long timeTakenToComplete = (new Date().getTime() - dailyCheckStartTime.getTime()) / 1000 / 60;
			// A template duration of -1 skips this test; otherwise elapsed milliseconds are
			// truncated to whole minutes, so a start 14 min 50 s ago gives 890000 / 1000 / 60 =
			// 14, which fails a duration of 15 and puts 15 in place of "xxx" in the message.
			if(timeTakenToComplete < currentInspection.getVehInsTemplateDuration())
			{
				return PdaApp.context.getString(R.string.vehicle_inspection_duration_fail).replace("xxx", String.valueOf(currentInspection.getVehInsTemplateDuration()));
			}
		}			
		
		return "";
	}
	
	public void ClearSignature()
	{
		this.vi_sign_signature.clear();
	}
}
