/*
 * Holds one version of a form template as an ORMLite row whose key is a random UUID, separate from
 * the template id and version number that the lookups use. getFields loads the template's field
 * definitions for this id and version through FormTemplateFieldsManager. createNewCompletedForm
 * starts a filled-in form: it saves a FormTemplateCompletedEntity carrying this template's id,
 * version and email option, then saves one blank completed-field row per template field, copying
 * each field's type.
 */
package com.zalrorix.rms.dbentities;

import com.zalrorix.rms.entityManagers.FormTemplateCompletedManager;
import com.zalrorix.rms.entityManagers.FormTemplateFieldsCompletedManager;
import com.zalrorix.rms.entityManagers.FormTemplateFieldsManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@DatabaseTable(tableName = "formTemplateEntity")
public class FormTemplateEntity {

    public static final String FIELD_FormTemplateId = "formTemplateId";
    public static final String FIELD_FormTemplateName = "formTemplateName";
    public static final String FIELD_FormTemplateVersionNo = "formTemplateVersionNo";
    public static final String FIELD_FormTemplateIsJobRelated = "formTemplateIsJobRelated";
    public static final String FIELD_FormTemplateShowEmailOption = "formTemplateShowEmailOption";

    public static final String FIELD_FormTemplateIsActive = "formTemplateIsActive";

    /**
     * No column name is given, so ORMLite names the column after the field; the value comes from
     * UUID.randomUUID in the full constructor.
     */
    @DatabaseField(id = true)
    private UUID id;

    @DatabaseField(columnName = FIELD_FormTemplateId, canBeNull = false)
    private int formTemplateId;

    @DatabaseField(columnName = FIELD_FormTemplateName, canBeNull = false)
    private String formTemplateName;

    @DatabaseField(columnName = FIELD_FormTemplateVersionNo, canBeNull = false)
    private Integer formTemplateVersionNo;


    @DatabaseField(columnName = FIELD_FormTemplateIsJobRelated, canBeNull = false)
    private boolean formTemplateIsJobRelated;

    @DatabaseField(columnName = FIELD_FormTemplateIsActive, canBeNull = false)
    private boolean formTemplateIsActive;

    /**
     * A wrapper type so older rows can hold null; the getter maps that null to true.
     */
    @DatabaseField(columnName = FIELD_FormTemplateShowEmailOption, canBeNull = false)
    private Boolean formTemplateShowEmailOption;

    @Override
    public String toString() {
        // Only the name is returned, so any string conversion of the object shows the template
        // name.
        return formTemplateName;
    }

    /**
     * Required by ORMLite
     */
    public FormTemplateEntity() {
    }

    public FormTemplateEntity(int tmpId, String name, Integer vNo, boolean isJobRelated, boolean showEmailOption, boolean isActive) {
        this.id = UUID.randomUUID();
        this.formTemplateId = tmpId;
        this.formTemplateName = name;
        this.formTemplateVersionNo = vNo;
        this.formTemplateIsJobRelated = isJobRelated;
        this.formTemplateIsActive = isActive;
        this.formTemplateShowEmailOption = showEmailOption;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public Boolean getFormTemplateShowEmailOption() {
        // A null stored value counts as true, so email stays offered unless explicitly turned off.
        return formTemplateShowEmailOption == null ? true : formTemplateShowEmailOption;
    }

    public void setFormTemplateShowEmailOption(Boolean formTemplateShowEmailOption) {
        this.formTemplateShowEmailOption = formTemplateShowEmailOption;
    }

    public int getTemplateId() {
        return formTemplateId;
    }

    public void setTemplateId(int id) {
        this.formTemplateId = id;
    }

    public String getFormTemplateName() {
        return formTemplateName;
    }

    public void setFormTemplateName(String name) {
        this.formTemplateName = name;
    }

    public Integer getFormTemplateVersionNo() {
        return formTemplateVersionNo;
    }

    public void setFormTemplateVersionNo(Integer formTemplateVersionNo) {
        this.formTemplateVersionNo = formTemplateVersionNo;
    }

    public boolean getFormTemplateIsJobRelated() {
        return formTemplateIsJobRelated;
    }

    public void setFormTemplateIsJobRelated(boolean val) {
        this.formTemplateIsJobRelated = val;
    }

    public boolean isFormTemplateIsActive() {
        return formTemplateIsActive;
    }

    public void setFormTemplateIsActive(boolean formTemplateIsActive) {
        this.formTemplateIsActive = formTemplateIsActive;
    }

    public List<FormTemplateFieldsEntity> getFields() {
        // Both id and version are passed, so fields of other versions of the same template are
        // never mixed in.
        return FormTemplateFieldsManager.getInstance().getFormTemplateFieldsByTemplateId(formTemplateId, formTemplateVersionNo);
    }

    /**
     * jobId may be null, unlike vehicleId and driverId, which are primitive ints and are boxed
     * when passed on.
     */
    public FormTemplateCompletedEntity createNewCompletedForm(Integer jobId, int vehicleId, int driverId) {

        // Every template field gets an empty completed entry, so no field is ever missing from the form
        FormTemplateCompletedEntity newForm = new FormTemplateCompletedEntity(this.formTemplateId, new Date(), this.formTemplateVersionNo, jobId, vehicleId, driverId, getFormTemplateShowEmailOption());
        // The parent form is saved first, because each field row below stores its UUID as the
        // parent key.
        FormTemplateCompletedManager.getInstance().CreateOrUpdateFormTemplateCompleted(newForm);

        for (FormTemplateFieldsEntity templateField : this.getFields()) {
            // Value, signature image and damage image id start as null; the field type is copied
            // from the template so export code can switch on it without loading the template
            // field.
            FormTemplateFieldsCompletedEntity newCompletedField = new FormTemplateFieldsCompletedEntity(newForm.getFormTemplateCompletedId(), templateField.getId(), templateField.getFormTemplateFieldFieldType(), null, null, null);
            FormTemplateFieldsCompletedManager.getInstance().CreateOrUpdateFormTemplateFieldsCompleted(newCompletedField);
        }

        return newForm;
    }


}
