/*
 * Maps a driver activity type, made of an id, a name and a flag for whether a registration is
 * required, to its table.
 */
package com.zalrorix.rms.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "driverActivityTypeEntity")
public class DriverActivityTypeEntity {
		
	public static final String FIELD_DAT_ID = "id";
	public static final String FIELD_DAT_NAME = "name";	
	public static final String FIELD_DAT_MUSTHAVEREGISTRATION = "mustHaveRegistration";
		
	/**
	 * ORMLite needs a no-argument constructor so it can build instances from rows.
	 */
	public DriverActivityTypeEntity(){}

	public DriverActivityTypeEntity(int id, String name,
			boolean mustHaveRegistrationNumber) {
		this.Id = id;
		this.Name = name;
		this.MustHaveRegistration = mustHaveRegistrationNumber;		
	}

	/**
	 * Primary key set by the caller, not generated. Writing a duplicate id targets the existing
	 * row.
	 */
	@DatabaseField(id = true, columnName = FIELD_DAT_ID)	
	private int Id;
	
	@Override
	public String toString() {		
		return getName();
	}
	
	@DatabaseField(canBeNull = false, columnName = FIELD_DAT_NAME)
	private String Name;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_DAT_MUSTHAVEREGISTRATION)
	private boolean MustHaveRegistration;
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public boolean isMustHaveRegistration() {
		return MustHaveRegistration;
	}
	public void setMustHaveRegistration(boolean mustHaveRegistration) {
		MustHaveRegistration = mustHaveRegistration;
	}
}
