/*
 * Describes an inspection template as a row of the VehicleInspectionTemplateEntity table, holding
 * a name, a damage image type, two boolean flags and an integer duration. The caller supplies the
 * id rather than the database generating it, and string conversion yields the template name.
 */
package com.zalrorix.rms.dbentities;

import com.zalrorix.rms.enums.DamageImageType;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "VehicleInspectionTemplateEntity")
public class VehicleInspectionTemplateEntity {
    /**
     * Primary key set by the caller (id = true, not generated), so two templates with the same id
     * address the same row; with no columnName given, the column takes the field's own name.
     */
    @DatabaseField(id = true)
    private short templateId;
    /**
     * Matches the column name ORMLite derives from the field name above, so renaming that field
     * also renames the column.
     */
    public static final String FIELD_TEMPLATE_ID = "templateId";

    @DatabaseField(columnName = "templateName", canBeNull = false)
    private String templateName;
    public static final String FIELD_TEMPLATE_NAME = "templateName";

    /**
     * ENUM_STRING stores the enum constant's name, so renaming a DamageImageType constant leaves
     * existing rows holding the old name, which no longer matches.
     */
    @DatabaseField(columnName = "templateDamageImageType", canBeNull = true, dataType = DataType.ENUM_STRING)
    private DamageImageType templateDamageImageType;
    public static final String FIELD_TEMPLATE_DMG_IMG_TYP = "templateDamageImageType";

    @DatabaseField(columnName = "templateIsDefault", canBeNull = true)
    private boolean templateIsDefault;
    public static final String FIELD_TEMPLATE_IS_DEFAULT = "templateIsDefault";

    @DatabaseField(columnName = "templateAdviseIsFailure", canBeNull = true)
    private boolean templateAdviseIsFailure;
    public static final String FIELD_TEMPLATE_ADVISE_IS_FAILURE = "templateAdviseIsFailure";

    @DatabaseField(columnName = "templateDuration", canBeNull = true)
    private int templateDuration;
    public static final String FIELD_TEMPLATE_DURATION = "templateDuration";

    /**
     * No-argument constructor that ORMLite uses when reading rows.
     */
    public VehicleInspectionTemplateEntity(){
    }

    public VehicleInspectionTemplateEntity(final short templateId, final String templateName, final DamageImageType templateDamageImageType, final boolean templateIsDefault, final boolean templateAdviseIsFailure, final int templateDuration){
        this.templateId = templateId;
        this.templateName = templateName;
        this.templateDamageImageType = templateDamageImageType;
        this.templateIsDefault = templateIsDefault;
        this.templateAdviseIsFailure = templateAdviseIsFailure;
        this.templateDuration = templateDuration;
    }

    /**
     * Sets only the id; the name stays null, so toString returns null for such an instance.
     */
    public VehicleInspectionTemplateEntity(final short templateId){
        this.templateId = templateId;
    }

    @Override
    public String toString(){
        return this.templateName;
    }

    public short getTemplateId() {
        return templateId;
    }

    public void setTemplateId(final short id) {
        this.templateId = id;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(final String templateName) {
        this.templateName = templateName;
    }

    public int getTemplateDuration() {
        return this.templateDuration;
    }

    public void setTemplateDuration(final int templateDuration) {
        this.templateDuration = templateDuration;
    }

    /**
     * The getter and setter names drop the word Image, but they read and write
     * templateDamageImageType.
     */
    public DamageImageType getTemplateDamageType() {
        return templateDamageImageType;
    }

    public void setTemplateDamageType(final DamageImageType templateDamageImageType) {
        this.templateDamageImageType = templateDamageImageType;
    }

    public boolean getTemplateIsDefault() {
        return templateIsDefault;
    }

    public boolean getTemplateAdviseIsFailure() {
        return templateAdviseIsFailure;
    }
}
