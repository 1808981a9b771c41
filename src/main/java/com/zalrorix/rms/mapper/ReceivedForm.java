/*
 * Holds a received form template: its name, template id and version, two flags, and a lazily
 * created list of field definitions. Fields are added one at a time through addField and read back
 * as the list.
 */
package com.zalrorix.rms.mapper;

import java.util.ArrayList;
import java.util.List;

public class ReceivedForm {
	
	String  Name;
	int 	TemplateId;
	int 	TemplateVersion;
	boolean	JobRelated;
	boolean ShowEmailOption;
	
	List<ReceivedFormFields> Fields;
	
	public List<ReceivedFormFields> getFields()
	{
		// Returns the list itself, or null if no field has been added yet.
		return Fields == null ? null : Fields;
	}
	
	public void addField(ReceivedFormFields field)
	{
		// A null or empty list is replaced by a new list before the add, so the first field always
		// goes into a fresh list.
		if (Fields == null || Fields.size() <= 0)
		{
			Fields = new ArrayList<ReceivedFormFields>();
		}
		
		Fields.add(field);
	}
	
	public boolean isShowEmailOption() {
		return ShowEmailOption;
	}
	
	public void setShowEmailOption(boolean showEmailOption) {
		ShowEmailOption = showEmailOption;
	}
	
	public int getTemplateId() {
		return TemplateId;
	}
	
	public void setTemplateId(int templateId) {
		TemplateId = templateId;
	}
	
	public boolean isJobRelated() {
		return JobRelated;
	}
	
	public void setJobRelated(boolean jobRelated) {
		JobRelated = jobRelated;
	}
	
	public int getTemplateVersion() {
		return TemplateVersion;
	}
	
	public void setTemplateVersion(int templateVersion) {
		TemplateVersion = templateVersion;
	}
	
	/**
	 * The template name is stored in the Name field.
	 */
	public String getTemplateName() {
		return Name;
	}
	
	public void setTemplateName(String templateName) {
		Name = templateName;
	}
}
