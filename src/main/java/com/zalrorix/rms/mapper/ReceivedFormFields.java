/*
 * Describes one field of a received form: its id, order, labels, length limits, whether it is
 * mandatory, and the allowed item values. The field type is stored as a raw short and converted to
 * a FieldTypes value each time it is read.
 */
package com.zalrorix.rms.mapper;

import com.zalrorix.rms.enums.FieldTypes;

import java.util.ArrayList;
import java.util.List;

public class ReceivedFormFields {
	
	public int 			FieldId;
	/**
	 * SortOrder, MinLength and MaxLength are boxed, so each can be null when unset.
	 */
	public Short   		SortOrder;
	public String	 		Descriptor;
	public String			Label;
	/**
	 * The raw code is kept here; getFieldType maps it through FieldTypes.parse on every call.
	 */
	public short			FieldType;
	public Short			MinLength;
	public Short			MaxLength;
	public boolean			IsMandatory;
	
	/**
	 * Starts as an empty list, so the getter returns a list unless the setter was given null.
	 */
	public List<String> 	AllowedItems = new ArrayList<String>();
	
	public int getFieldId() {
		return FieldId;
	}
	public void setFieldId(int fieldId) {
		FieldId = fieldId;
	}
	public Short getSortOrder() {
		return SortOrder;
	}
	public void setSortOrder(Short sortOrder) {
		SortOrder = sortOrder;
	}
	public String getDescriptor() {
		return Descriptor;
	}
	public void setDescriptor(String descriptor) {
		Descriptor = descriptor;
	}
	public String getLabel() {
		return Label;
	}
	public void setLabel(String label) {
		Label = label;
	}
	public FieldTypes getFieldType() {
		return FieldTypes.parse(FieldType);
	}
	public void setFieldType(short fieldType) {
		FieldType = fieldType;
	}
	public Short getMinLength() {
		return MinLength;
	}
	public void setMinLength(Short minLength) {
		MinLength = minLength;
	}
	public Short getMaxLength() {
		return MaxLength;
	}
	public void setMaxLength(Short maxLength) {
		MaxLength = maxLength;
	}
	public List<String> getAllowedItems() {
		return AllowedItems;
	}
	public void setAllowedItems(List<String> allowedItems) {
		AllowedItems = allowedItems;
	}
	public boolean isMandatory() {
		return IsMandatory;
	}
	public void setMandatory(boolean mandatory) {
		IsMandatory = mandatory;
	}
}
