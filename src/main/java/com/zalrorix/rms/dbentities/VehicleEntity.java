package com.zalrorix.rms.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** 
 * Entity representing a Vehicle in the system
 *
 */
@DatabaseTable (tableName = "vehicleEntity")   
public class VehicleEntity {   

	//public variables used in SQL statements etc.
    public static final String FIELD_ID = "id";
    public static final String FIELD_REG = "reg";
    public static final String FIELD_TEMPLATE_ID = "templateId";
    // This column name keeps the capital V. Changing the string points queries at a column that
    // existing rows do not use.
    public static final String FIELD_PRE_LOGOFF_TEMPLATE_ID = "VehiclePreLogoffInspectionTemplateId";
    
    //private properties  
    @DatabaseField (columnName = FIELD_ID, id = true)   
    private int id;   
    
    @DatabaseField (canBeNull = false, columnName = FIELD_REG)   
    private String reg;


    // A nullable Short, so a vehicle can have no template. VehicleInspectionEntity compares its
    // own template id against this value.
    @DatabaseField (canBeNull = true,columnName = FIELD_TEMPLATE_ID)
    private Short templateId;
    
    @DatabaseField (canBeNull = true,columnName = FIELD_PRE_LOGOFF_TEMPLATE_ID)
    private Short VehiclePreLogoffInspectionTemplateId;
   
    /** 
     * For ormlite use, need a default constructor   
     */   
    public VehicleEntity() {   
        // all persisted classes must define a no-arg constructor with at least package visibility   
    }   
   
    /** 
     * @param id 
     * @param reg 
     * @param templateId 
     * @param preLoffTemplateId 
     */   
    public VehicleEntity(int id, String reg, Short templateId, Short preLoffTemplateId) {   
        this.id = id;   
        this.reg = reg;
        this.templateId = templateId; 
        this.VehiclePreLogoffInspectionTemplateId = preLoffTemplateId;
    } 
    
    // The text form is the registration alone, so anything that renders a vehicle as text shows
    // only reg.
    @Override
    public String toString()
    {
    	return this.reg;    
    }
    
    //public getters and setters   
    
	public int getId() {
	    return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getReg() {
		return reg;
	}

	public void setReg(String reg) {
		this.reg = reg;
	}

	public Short getTemplateId()
	{
	    return this.templateId;	
	}
	
	public void setTemplateId(Short id)
	{
	    this.templateId = id;
	}
	
	public Short getPreLogoffTemplateId()
	{
		return this.VehiclePreLogoffInspectionTemplateId;
	}

	public void setPreLogoffTemplateId(Short id)
	{
		this.VehiclePreLogoffInspectionTemplateId = id;
	}
}
