/*
 * Parses a server settings message in which each field holds one record, split on "<*>", and the
 * first part names the record kind. Driver, vehicle, outcome, statement, item, waiver,
 * inspection-template, activity and inventory records become entities, which are collected in
 * lists that callers read through the getters. "s" records are written straight into the
 * installation configuration through ConfigManager. A "forms" record carries a JSON array that is
 * stored as form templates and fields through the form managers. Records of an unknown kind or
 * with the wrong part count are skipped, while a malformed number outside the forms JSON throws
 * out of setMembers.
 */
package com.zalrorix.rms.remote.response;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.AcceptanceStatementEntity;
import com.zalrorix.rms.dbentities.DriverActivityTypeEntity;
import com.zalrorix.rms.dbentities.DriverEntity;
import com.zalrorix.rms.dbentities.FormTemplateEntity;
import com.zalrorix.rms.dbentities.FormTemplateFieldsEntity;
import com.zalrorix.rms.dbentities.ItemsPresentEntity;
import com.zalrorix.rms.dbentities.OutcomeCodeEntity;
import com.zalrorix.rms.dbentities.PdaWaiverEntity;
import com.zalrorix.rms.dbentities.PdaWaiverItemEntity;
import com.zalrorix.rms.dbentities.PresetTextMessageEntity;
import com.zalrorix.rms.dbentities.VehicleEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateItemsEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryItemEntity;
import com.zalrorix.rms.entityManagers.FormTemplateFieldsManager;
import com.zalrorix.rms.entityManagers.FormTemplateManager;
import com.zalrorix.rms.enums.DamageImageType;
import com.zalrorix.rms.enums.PdaWaiverType;
import com.zalrorix.rms.mapper.ReceivedForm;
import com.zalrorix.rms.mapper.ReceivedFormFields;
import com.zalrorix.rms.remote.BaseMessageData;
import com.zalrorix.rms.remote.ParseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the settings from the server side such as lists of Drivers, Vehicles, etc.
 */
public class ParamsResponse extends BaseMessageData {

	// Used to split the field of this data
	private static final String FIELD_TOKEN = "<*>";
	
	// Field token mappings for this message
	public final String PREF_ENABLE_GPS = "EnableGPS";
	/**
	 * Each key below is compared with the second part of an "s" record in setPdaSettings, and a
	 * key the server sends that matches none of them is ignored.
	 */
	private final String PREF_ENABLE_DAILY_VEHICLE_CHECK_OPTIONS = "DailyVehicleCheck";
	private final String PREF_ENABLE_JOB_RISK_ASSESMENT = "EnableJobRiskAssesment";
	private final String PREF_FORCE_CONDITION_REPORTS = "ForceConditionReports";
	private final String PREF_FORCE_MILEAGE_AND_OUTCOME = "ForceMileageAndOutcome";
	private final String PREF_ENABLE_FUEL_ENTRIES = "EnableFuelEntries";
	private final String PREF_ENABLE_HOLIDAY_REQUESTS = "Pda_EnableHolidayRequests";
	private final String PREF_HIDE_CALLER_ID_PREFIX = "HideCallerIdPrefix";
	private final String PREF_PDA_SETTING_PIN = "SettingsAccessPin";	
	private final String PREF_RMS_SYSTEM_TYPE = "RMSSystemType";
	private final String PREF_REDEPLOYED_JOB_NOTIFICATIONS_ENABLED = "RedeployedJobNotificationsEnabled";
	private final String PREF_INVENTORY_CHECK_DUE_DAYS = "ForceInventoryCheckDueDays";
	private final String PREF_KEEP_COMPLETED_JOBS_FOR_FOLLOWING_DAYS = "KeepCompletedJobsForFollowingDays";
	private final String PREF_KEEP_COMPLETED_FORMS_FOR_FOLLOWING_DAYS = "KeepCompletedFormsForFollowingDays";
	private final String PREF_PREVENT_DRIVER_FROM_ALTERING_TIMES = "PreventDriverFromAlteringTimes";
	private final String PREF_ALLOW_ADD_JOB_PARTS = "AllowAddJobParts";
	private final String PREF_UPLOAD_VIDEO_VCRF_ON_UNMETERED_CONNECTIONS_ONLY = "UploadVideoVcrfOnUnmeteredConnectionsOnly";
	private final String PREF_VCRF_AWS_ACCESS_KEY = "VcrfAKy";
	private final String PREF_VCRF_AWS_SECRET_KEY = "VcrfSKy";


	/**
	 * One list per entity kind, created empty in the constructor so none is null; setMembers
	 * appends to them in message order.
	 */
	private List<DriverEntity> drivers;
	private List<VehicleEntity> vehicles;
	private List<OutcomeCodeEntity> outcomeCodes;
	private List<AcceptanceStatementEntity> acceptanceStatements;
	private List<ItemsPresentEntity> itemsPresent;
	private List<PresetTextMessageEntity> presetTextMessages;
	private List<PdaWaiverEntity> pdaWaiver;
	private List<PdaWaiverItemEntity> pdaWaiverItem;
	private List<VehicleInspectionTemplateEntity> vehicleInspectionTemplates;
	private List<VehicleInspectionTemplateItemsEntity> vehicleInspectionTemplateItems;
	private List<DriverActivityTypeEntity> driverActivityTypes;
	private List<VehicleInventoryItemEntity> inventoryItems;

	public ParamsResponse(String messageData) {
		// Set message id to invalid
		super(-1, messageData);
		
		drivers = new ArrayList<DriverEntity>();
		vehicles = new ArrayList<VehicleEntity>();
		outcomeCodes = new ArrayList<OutcomeCodeEntity>();
		acceptanceStatements = new ArrayList<AcceptanceStatementEntity>();
		itemsPresent = new ArrayList<ItemsPresentEntity>();
		presetTextMessages = new ArrayList<PresetTextMessageEntity>();
		pdaWaiver = new ArrayList<PdaWaiverEntity>();
		pdaWaiverItem = new ArrayList<PdaWaiverItemEntity>();
		vehicleInspectionTemplates = new ArrayList<VehicleInspectionTemplateEntity>();
		vehicleInspectionTemplateItems = new ArrayList<VehicleInspectionTemplateItemsEntity>();
		driverActivityTypes = new ArrayList<DriverActivityTypeEntity>();
		inventoryItems = new ArrayList<VehicleInventoryItemEntity>();
	}

	/**
	 * Walks messageDataFields in order. Each field is split on the quoted token, and Pattern.quote
	 * is needed because "*" is a regex quantifier. The default split drops trailing empty parts,
	 * so most kinds count parts without them, while "veh" and "vti" split again with limit -1 to
	 * keep empty trailing columns.
	 */
	@Override
	protected void setMembers() {

		// config is read only to check that it is not null; "s" records are dropped when it is,
		// while every other kind is parsed regardless.
		SharedPreferences config = ConfigManager.getInstance().getInstallationConfigPreferences(PdaApp.context);

		// Loop through the fields
		for (String s : this.messageDataFields) {
			// Break down each field
			String[] paramValues = s.split(Pattern.quote(FIELD_TOKEN));

			// Make sure there is some data
			if (paramValues.length > 0) {

				// Figure out which type of object it is
				if (paramValues[0].equals("d")) {
					// Driver
					if (paramValues.length >= 4) {
						// A driver needs at least four parts, so extra trailing parts are ignored;
						// a non-numeric id makes Integer.parseInt throw NumberFormatException,
						// which is not caught here and ends parsing of the remaining records.
						this.getDrivers().add(
								new DriverEntity(Integer.parseInt(paramValues[1]), paramValues[2], paramValues[3]));
					}
				} else if (paramValues[0].equals("veh")) {
					// Vehicle
					paramValues = s.split(Pattern.quote(FIELD_TOKEN), -1);
					// Example: "veh<*>12<*>AB12<*><*>" gives only three parts with the default
					// split and would be rejected, but it gives five with limit -1, so both
					// template ids stay null and the vehicle is kept.
					if (paramValues.length >= 4) {
						// Check for nullable vehicle inspection template
						Short vehInspTemplateId = null;
						// A non-empty template id outside the short range, such as 40000, makes
						// Short.parseShort throw.
						if (!(paramValues[3].equals(""))) vehInspTemplateId = Short.parseShort(paramValues[3]);

						// Check for nullable PreLogoffInspection VehicleInspectionTemplateId
						Short preLogoffInspVehInspTemplateId = null;
						// The record is split keeping trailing empty parts, so an empty template
						// part is kept even when it is the last part.
						if (paramValues.length >= 5) {
							if (!(paramValues[4].equals(""))) preLogoffInspVehInspTemplateId = Short.parseShort(paramValues[4]);
						}

						this.getVehicles().add(
								new VehicleEntity(Integer.parseInt(paramValues[1]), paramValues[2], vehInspTemplateId, preLogoffInspVehInspTemplateId));
					}
				} else if (paramValues[0].equals("o")) {
					// Outcome Code
					if (paramValues.length == 2) {
						// Outcome codes, like most kinds below, need an exact part count, so a
						// record with one extra part is skipped, not truncated.
						this.getOutcomeCodes().add(new OutcomeCodeEntity(paramValues[1]));
					}
				} else if (paramValues[0].equals("r")) {
					// Acceptance Statement
					if (paramValues.length == 3) {
						this.getAcceptanceStatements().add(
								new AcceptanceStatementEntity(Integer.parseInt(paramValues[1]), paramValues[2]));
					}
				} else if (paramValues[0].equals("i")) {
					// Items Present
					if (paramValues.length == 3) {
						this.getItemsPresent().add(new ItemsPresentEntity(Integer.parseInt(paramValues[1]), paramValues[2]));
					}
				} else if (paramValues[0].equals("m")) {
					// Preset Text Message
					if (paramValues.length == 3) {
						this.getPresetTextMessages().add(new PresetTextMessageEntity(paramValues[1], paramValues[2]));
					}
				} else if (paramValues[0].equals("w")) {
					// Waiver
					if (paramValues.length == 4) {
						// The fourth part must be an integer, which is handed to
						// PdaWaiverType.parse; a non-numeric code throws before the waiver is
						// built.
						this.getPdaWaiver().add(
								new PdaWaiverEntity(Integer.parseInt(paramValues[1]), paramValues[2], PdaWaiverType
										.parse(Integer.parseInt(paramValues[3]))));
					}
				} else if (paramValues[0].equals("wi")) {
					// Waiver Item
					if (paramValues.length == 4) {
						this.getPdaWaiverItem().add(
								new PdaWaiverItemEntity(Integer.parseInt(paramValues[1]), 
										Integer.parseInt(paramValues[2]),paramValues[3]));
					}
				} else if (paramValues[0].equals("s")) {
					// PDA settings
					if(config != null){
						// Because the default split drops a trailing empty part,
						// "s<*>SettingsAccessPin<*>" arrives as two parts and takes the next
						// branch, which passes an empty value.
						if (paramValues.length == 3) {
							this.setPdaSettings(paramValues[1], paramValues[2]);
						} else if (paramValues.length == 2) {
							this.setPdaSettings(paramValues[1], "");
						}	
					}
				} else if (paramValues[0].equals("vt")) {
					// Vehicle Inspection Templates
					if(paramValues.length >= 7){
						// An empty damage image part leaves dt null and the template is still
						// added; this works because part 3 sits before non-empty parts, so the
						// default split keeps it.
						DamageImageType dt = null;
						if(!TextUtils.isEmpty(paramValues[3])){
							dt = DamageImageType.parse(Integer.parseInt(paramValues[3]));
						}
						vehicleInspectionTemplates
							.add(new VehicleInspectionTemplateEntity(Short.parseShort(paramValues[1]),
									paramValues[2], 
									dt,  
									ParseUtils.parseBoolean(paramValues[4]),
									ParseUtils.parseBoolean(paramValues[5]),
									Short.parseShort(paramValues[6])));
					}
				} else if (paramValues[0].equals("drvAct")) {
					// Driver activity types
					if(paramValues.length == 4){
						driverActivityTypes.add(new DriverActivityTypeEntity(Integer.parseInt(paramValues[1]), 
								paramValues[2], 
								ParseUtils.parseBoolean(paramValues[3])));
					}
				} else if (paramValues[0].equals("inventory")) {
					// Vehicle Inventory Items
					if(paramValues.length == 5){

						// The second part is kept as text, while the third and fifth parts are
						// parsed as int and short and boxed explicitly with valueOf.
						inventoryItems
							.add(new VehicleInventoryItemEntity(paramValues[1], Integer.valueOf(Integer.parseInt(paramValues[2])),
									ParseUtils.parseBoolean(paramValues[3]),
									Short.valueOf(Short.parseShort(paramValues[4]))));
					}
				} else if (paramValues[0].equals("forms")) {
					// delete all unused form templates.
					FormTemplateManager.getInstance().DeleteAllUnusedFormTemplates();
					// The delete above runs for every "forms" record, even one with the wrong part
					// count or an empty payload, so unused templates are cleared before any new
					// ones are stored. The JSON must contain no "<*>", or the split yields more
					// than two parts and the record is ignored.
					if (paramValues.length == 2) {						
						if(!paramValues[1].equals("")){
							// GET FORMS from JSON STRING MESSAGE 
							List<ReceivedForm> _recFormsList = GetReceivedForm(paramValues[1].toString());
							// An empty list, coming from a blank or unparseable payload, stores
							// nothing.
							if((_recFormsList != null)&&(_recFormsList.size()>0)){								
								for (ReceivedForm  _recForm : _recFormsList) {
									// Forms whose id and version are rejected by
									// canFormTemplateBeAdded are skipped, as are forms that have
									// no fields. Otherwise the template is saved before its
									// fields, and each field carries the same template id and
									// version.
									if(FormTemplateManager.getInstance().canFormTemplateBeAdded(_recForm.getTemplateId(), _recForm.getTemplateVersion())){
										List<ReceivedFormFields> _recFormFields = _recForm.getFields();
										if((_recFormFields != null)&&(_recFormFields.size()>0)){
											FormTemplateEntity newTemplate= new FormTemplateEntity(_recForm.getTemplateId(), _recForm.getTemplateName(), 
													_recForm.getTemplateVersion(), _recForm.isJobRelated(), _recForm.isShowEmailOption(), true);	
											FormTemplateManager.getInstance().CreateOrUpdateFormTemplate(newTemplate);
											for (ReceivedFormFields _formField : _recFormFields) {
												// The fourth constructor argument is always an empty
												// string for fields created from this message.
												FormTemplateFieldsEntity ftFields_ = new FormTemplateFieldsEntity(_formField.getFieldId(), _recForm.getTemplateId(), 
														_recForm.getTemplateVersion(), "", _formField.getLabel(), _formField.getMinLength(), _formField.getMaxLength(), 
														_formField.getAllowedItems(), _formField.getFieldType(), _formField.isMandatory(), _formField.getSortOrder(), _formField.getDescriptor());
												FormTemplateFieldsManager.getInstance().CreateOrUpdateFormTemplateFields(ftFields_);
											}
										}
									}
								}
							}
						}
						else{
							PdaApp.logToLogFile("empty SEND_UPDATED_FORMS received.");
						}
					}						
				}else if (paramValues[0].equals("vti")) {
					// Vehicle Inspection Template Items
					paramValues = s.split(Pattern.quote(FIELD_TOKEN), -1);
					// The record is split again with limit -1 so that empty trailing flag parts
					// still count toward the ten parts needed; the if has no braces and guards
					// only the add.
					if (paramValues.length >= 10)
					this.getVehicleInspectionTemplateItems().add(
							new VehicleInspectionTemplateItemsEntity(Short.parseShort(paramValues[1]), 
									Short.parseShort(paramValues[2]),
									paramValues[3], 							
									ParseUtils.parseBoolean(paramValues[4]),
									ParseUtils.parseBoolean(paramValues[5]),
									ParseUtils.parseBoolean(paramValues[6]),
									ParseUtils.parseBoolean(paramValues[7]),
									ParseUtils.parseBoolean(paramValues[8]),
									ParseUtils.parseBoolean(paramValues[9])));
				}
					
			}
		}
	}

	/**
	 * Saves the PdaSetting with the given key and value through the ConfigManager.
	 */
	private void setPdaSettings(String key, String value) {

		// A flag setting is true only for the exact text "1", so "true" or "01" store false. The
		// fuel, caller id, pin, day-count, daily check and key settings are stored as raw text.
		if (key.equals(PREF_ENABLE_JOB_RISK_ASSESMENT)) {
			ConfigManager.getInstance().setRiskAssesment(PdaApp.context, "1".equals(value));
		} else if (key.equals(PREF_FORCE_CONDITION_REPORTS)) {
			ConfigManager.getInstance().setForceConditionReports(PdaApp.context, "1".equals(value));
		} else if (key.equals(PREF_FORCE_MILEAGE_AND_OUTCOME)) {
			ConfigManager.getInstance().setForceMileageAndOutcome(PdaApp.context, "1".equals(value));
		} else if (key.equals(PREF_ENABLE_FUEL_ENTRIES)) {
			ConfigManager.getInstance().setFuelEntryEnabled(PdaApp.context, (value));
		} else if (key.equals(PREF_ENABLE_GPS)) {
			ConfigManager.getInstance().setGpsEnabled(PdaApp.context, "1".equals(value));
		} else if (key.equals(PREF_HIDE_CALLER_ID_PREFIX)) {
			ConfigManager.getInstance().setHideCallerIdPrefix(PdaApp.context, (value));
		} else if (key.equals(PREF_PDA_SETTING_PIN)) {
			ConfigManager.getInstance().setPdsSettingPin(PdaApp.context, value);
		} else if (key.equals(PREF_RMS_SYSTEM_TYPE)) {
			// This is the only setting parsed as a number. An empty value is ignored; a non-numeric
			// value throws NumberFormatException out of the message loop.
			if (!TextUtils.isEmpty(value)) ConfigManager.getInstance().setRmsSystemType(PdaApp.context, Integer.parseInt(value));		
		}else if (key.equals(PREF_REDEPLOYED_JOB_NOTIFICATIONS_ENABLED)) {
			ConfigManager.getInstance().setRedeployedJobNotificationsEnabled(PdaApp.context, "1".equals(value));
		}else if (key.equals(PREF_INVENTORY_CHECK_DUE_DAYS)) {
			ConfigManager.getInstance().setInventoryCheckDueDays(PdaApp.context, value);
		} else if(key.equals(PREF_KEEP_COMPLETED_JOBS_FOR_FOLLOWING_DAYS)){
			ConfigManager.getInstance().setDaysToKeepCompletedRecords(PdaApp.context, value);
		} else if(key.equals(PREF_PREVENT_DRIVER_FROM_ALTERING_TIMES)){
			ConfigManager.getInstance().setPreventDriverFromAlteringTimes(PdaApp.context, "1".equals(value));			
		} else if(key.equals(PREF_ALLOW_ADD_JOB_PARTS)){
			ConfigManager.getInstance().setAllowAddJobParts(PdaApp.context, "1".equals(value));						
		} else if(key.equals(PREF_ENABLE_DAILY_VEHICLE_CHECK_OPTIONS)){
			ConfigManager.getInstance().setDailyVehicleCheckOption(value);
		} else if (key.equals(PREF_UPLOAD_VIDEO_VCRF_ON_UNMETERED_CONNECTIONS_ONLY)) {
			ConfigManager.getInstance().setUploadVideoVcrfOnUnmeteredConnectionsOnly(PdaApp.context, "1".equals(value));
		} else if(key.equals(PREF_VCRF_AWS_ACCESS_KEY)) {
			ConfigManager.getInstance().setVCRFAWSAccessKey(value);
		} else if(key.equals(PREF_VCRF_AWS_SECRET_KEY)) {
			ConfigManager.getInstance().setVCRFAWSSecretKey(value);
		}
	}
	
	/**
	 * Builds ReceivedForm objects from a JSON array of templates, each with a Fields array.
	 * Returns an empty list for null, "null", "[]" or empty input. Any exception is logged
	 * together with the payload and ends parsing, keeping the forms already added: for three forms
	 * whose second has a non-numeric TemplateId, only the first is returned.
	 */
	private List<ReceivedForm> GetReceivedForm(String jsonMsgData){
		List<ReceivedForm> _recFormList = new ArrayList<ReceivedForm>();
		
		if(jsonMsgData != null && !jsonMsgData.equals("null") && !jsonMsgData.equals("[]") & !jsonMsgData.isEmpty()){
        	
        	try {
				JSONArray jArray_= new JSONArray(jsonMsgData.toString()); 
				for(int i=0; i< jArray_.length(); i++){
					
					ReceivedForm _recForm = new ReceivedForm();
					JSONObject jsonobject = jArray_.getJSONObject(i);
					_recForm.setTemplateName(jsonobject.getString("Name"));
					_recForm.setTemplateId(Integer.valueOf(jsonobject.getString("TemplateId")));
					_recForm.setTemplateVersion(Integer.valueOf(jsonobject.getString("TemplateVersion")));
					_recForm.setJobRelated(jsonobject.getBoolean("JobRelated"));
					// A missing ShowEmailOptionOnPDA defaults to true, but every other form key is
					// required, and getString or getBoolean throw JSONException when one is
					// absent.
					_recForm.setShowEmailOption(jsonobject.has("ShowEmailOptionOnPDA") ? jsonobject.getBoolean("ShowEmailOptionOnPDA") : true);
					Object fields = jsonobject.getString("Fields");
					// A form whose Fields text is "[]" is never added to the result, so it cannot
					// reach the template store.
					if(fields != null && !fields.toString().equals("[]")){
						JSONArray fieldsArray_= new JSONArray(fields.toString()); 
						for(int j=0; j < fieldsArray_.length(); j++){
							ReceivedFormFields _recFormFields = new ReceivedFormFields();
							JSONObject fields_jsonobject = fieldsArray_.getJSONObject(j);							
							_recFormFields.setFieldId(fields_jsonobject.getInt("FieldId"));
							_recFormFields.setLabel(fields_jsonobject.getString("Label"));
							_recFormFields.setFieldType((short)(fields_jsonobject.getInt("FieldType")));
							String _strMinLng = fields_jsonobject.getString("MinLength");
							// MinLength and MaxLength are set only when their text is not "null";
							// otherwise the field keeps the default from ReceivedFormFields, and a
							// value above 32767 makes Short.valueOf throw.
							if((_strMinLng != null) && (!_strMinLng.equals("null"))){
								_recFormFields.setMinLength(Short.valueOf(_strMinLng));
							}
							String _strMaxLng = fields_jsonobject.getString("MaxLength");
							if((_strMaxLng != null) && (!_strMaxLng.equals("null"))){
								_recFormFields.setMaxLength(Short.valueOf(_strMaxLng));
							}
							_recFormFields.setMandatory(fields_jsonobject.getBoolean("IsMandatory"));
							_recFormFields.setSortOrder(Short.valueOf(fields_jsonobject.getString("SortOrder")));
							_recFormFields.setDescriptor(fields_jsonobject.getString("Descriptor"));
							Object objAllowedItems_ = fields_jsonobject.getString("AllowedItems");
							List<String> _allowedItems = null;
							// _allowedItems stays null when AllowedItems is [""] or an empty
							// array, so callers see null rather than an empty list; otherwise each
							// entry is copied as text.
							if((objAllowedItems_ != null) && (!(objAllowedItems_.toString().equals("[\"\"]")))){
								JSONArray allowedItemsArray_= new JSONArray(objAllowedItems_.toString()); 
								if(allowedItemsArray_.length()>0){
									 _allowedItems = new ArrayList<String>();	
									for(int k=0; k < allowedItemsArray_.length(); k++){
										_allowedItems.add(allowedItemsArray_.getString(k).toString());	
									}
								}
							}								
							_recFormFields.setAllowedItems(_allowedItems);
							_recForm.addField(_recFormFields);
						}	
						_recFormList.add(_recForm);
					}
				}
				
			} catch (JSONException e) {
				PdaApp.logToLogFile("GetReceivedForm() -- JSONException: " +e.getMessage() + " " +jsonMsgData);
			} catch (Exception ex) {
				PdaApp.logToLogFile("GetReceivedForm() -- Exception: " +ex.getMessage() + " " +jsonMsgData);
			}
        }	
		
		return _recFormList;		
	}

	/**
	 * The getters return the live lists, so a caller's changes are seen by every other holder of
	 * this response.
	 */
	public List<DriverEntity> getDrivers() {
		return drivers;
	}

	public List<VehicleEntity> getVehicles() {
		return vehicles;
	}

	public List<OutcomeCodeEntity> getOutcomeCodes() {
		return outcomeCodes;
	}

	public List<AcceptanceStatementEntity> getAcceptanceStatements() {
		return acceptanceStatements;
	}

	public List<ItemsPresentEntity> getItemsPresent() {
		return itemsPresent;
	}

	public List<PresetTextMessageEntity> getPresetTextMessages() {
		return presetTextMessages;
	}

	public List<PdaWaiverItemEntity> getPdaWaiverItem() {
		return pdaWaiverItem;
	}

	public List<PdaWaiverEntity> getPdaWaiver() {
		return pdaWaiver;
	}

	public List<VehicleInspectionTemplateEntity> getVehicleInspectionTemplates() {
		return vehicleInspectionTemplates;
	}

	public List<VehicleInspectionTemplateItemsEntity> getVehicleInspectionTemplateItems() {
		return vehicleInspectionTemplateItems;
	}

	public List<VehicleInventoryItemEntity> getInventoryItems() {
		return inventoryItems;
	}

	public List<DriverActivityTypeEntity> getDriverActivityTypes() {
		return driverActivityTypes;
	}
}
