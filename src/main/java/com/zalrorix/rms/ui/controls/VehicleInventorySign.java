/*
 * Compound view for signing off a vehicle inventory check, with a notes field, a signature panel
 * and a notes clear button from one layout. PopulateInventorySign fills the notes and signature
 * from a check and sets whether they can be edited. RetrieveInventorySign copies them back into a
 * check, and ValidateInventorySign requires a signature unless the view is read-only. The
 * read-only flag starts as true, so validation passes until populate sets it false.
 */
package com.zalrorix.rms.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.rms.ui.widgets.SignaturePanel;

public class VehicleInventorySign extends LinearLayout
{

	private EditText vinv_sign_notes;

	private SignaturePanel vinv_sign_signature;
	
	private Button vinv_sign_notes_clear_btn;
	
	private boolean readOnlyFlag = true;
	
	public VehicleInventorySign(Context context)
	{
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.vehicle_inventory_sign, this);
		
		vinv_sign_notes = (EditText)this.findViewById(R.id.vinv_sign_notes);
		vinv_sign_signature = (SignaturePanel)this.findViewById(R.id.vinv_sign_signature);	
		vinv_sign_notes_clear_btn = (Button)this.findViewById(R.id.vinv_sign_notes_clear_btn);
	}
	
	public void PopulateInventorySign(VehicleInventoryCheckEntity check, boolean readonly)
	{
		readOnlyFlag = readonly;
		// A null check leaves the inputs as they are but still applies the editable state below.
		if(check != null)
		{
			if(check.getVehInvCheckSignatureImage() != null) 
			{
				vinv_sign_signature.setImageData(check.getVehInvCheckSignatureImage());
			}
			if(check.getVehInvCheckComments() != null) 
			{
				vinv_sign_notes.setText(String.valueOf(check.getVehInvCheckComments()));
			}
		}

		// Both branches set every control, so a later call can switch a read-only view back to
		// editable.
		if(readOnlyFlag)
		{
			vinv_sign_signature.setEnabled(false);
			vinv_sign_signature.setClickable(false);
			vinv_sign_notes.setEnabled(false);
			vinv_sign_notes_clear_btn.setClickable(false);
		}
		else
		{
			vinv_sign_signature.setEnabled(true);
			vinv_sign_signature.setClickable(true);
			vinv_sign_notes.setEnabled(true);
			vinv_sign_notes_clear_btn.setClickable(true);
		}
	}
	
	public VehicleInventoryCheckEntity RetrieveInventorySign(VehicleInventoryCheckEntity check)
	{
		if(check != null)
		{
			// Notes are always overwritten, so an empty field stores an empty string.
			check.setVehInvCheckComment(vinv_sign_notes.getText().toString());
			check.setVehInvCheckSignatureImage(vinv_sign_signature.getImageData());					
		}
		
		return check;
	}
	
	/**
	 * Returns an empty string when valid; only the signature is checked, using the same
	 * empty-signature message as the inspection screen.
	 */
	public String ValidateInventorySign()
	{
		if(this.readOnlyFlag)
		{ 
			return "";
		}

		if(vinv_sign_signature.isEmpty())
		{
			return PdaApp.context.getString(R.string.vehicle_inspection_empty_signature);
		}
		
		return "";
	}
	
	public void ClearSignature()
	{
		this.vinv_sign_signature.clear();
	}
}
