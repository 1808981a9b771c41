/*
 * A singleton that reads, writes and deletes form template rows through a DatabaseHelper, which
 * must be set before use; every query, write and delete method throws a RuntimeException while it
 * is missing. Plain lookups and writes go through FormTemplateDAO, while filtered queries use
 * ORMLite query builders on the helper's form template Dao. The latest-version listing groups rows
 * by template id and takes the highest version number. It then reloads each row by id and version,
 * and drops a template that also has a version -1 row. Cleanup asks FormTemplateCompletedManager
 * whether each id and version pair is in use, then deletes the fields and row of every unused one.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.FormTemplateDAO;
import com.zalrorix.rms.dbentities.FormTemplateEntity;
import com.zalrorix.rms.dbentities.FormTemplateFieldsEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FormTemplateManager extends DatabaseHelperAccess 
{
	private static FormTemplateManager instance;
	
	/**
	 * Lazily creates the single instance, and synchronized makes concurrent first calls share it.
	 * The instance starts with no helper, so setDatabaseHelper must be called before any query
	 * method.
	 */
	public static synchronized FormTemplateManager getInstance()
	{
		if(instance == null)
		{
			instance = new FormTemplateManager();
		}
		
		return instance;
	}
	
	private FormTemplateManager()
	{
	}
	
	@Override
	public void setDatabaseHelper( DatabaseHelper dbHelper)
	{
		super.setDatabaseHelper(dbHelper);
	}
	
	//Get
	public FormTemplateEntity getFormTemplateById(UUID id)
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in getFormTemplateById");
		}
		
		FormTemplateDAO dao = new FormTemplateDAO();
		// The entity carries only the UUID key, which is what dao.read uses to find the stored
		// row.
		FormTemplateEntity keyedEntity = new FormTemplateEntity();
		keyedEntity.setId(id);
		
		return dao.read(keyedEntity, dbHelper);
	}
	
	//Get All List
	public List<FormTemplateEntity> getAllFormTemplatesAllVersions()
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in getAllFormTemplatesAllVersions");
		}
		
		FormTemplateDAO dao = new FormTemplateDAO();
		List<FormTemplateEntity> l = dao.readAll(dbHelper);
		
		return l;
	}
	
	/**
	 * The job-related flag is always filtered. The active filter is added only when setIsActive is
	 * true, so passing false includes both active and inactive templates rather than only inactive
	 * ones. On SQLException the error is logged and the list built so far is returned, which may
	 * be empty.
	 */
	public List<FormTemplateEntity> getAllFormTemplatesOnlyLatestVersions(boolean IsJobRelated, boolean setIsActive)
	{
		List<FormTemplateEntity> l = new ArrayList();
		FormTemplateEntity _template;
		FormTemplateEntity _invalidTemplates;
		
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in getAllFormTemplatesAllVersions");
		}
		
		try 
		{
			Dao<FormTemplateEntity,UUID> dao = dbHelper.getFormTemplateDao();
			QueryBuilder<FormTemplateEntity,UUID> qb = dao.queryBuilder();
			Where<FormTemplateEntity,UUID> where = qb.where();
			where.eq("formTemplateIsJobRelated", IsJobRelated);
			
			if (setIsActive)
			{
				where.and();
				where.eq("formTemplateIsActive", setIsActive);
			}

			// Each raw row is a pair of strings, template id and highest version, parsed as ints
			// below. For example, id 7 stored at versions 1, 2 and 3 yields ["7","3"]. The query
			// orders by formTemplateName ascending, and the result list keeps that order.
			GenericRawResults<String[]> results = qb.groupBy("formTemplateId").selectRaw("formTemplateId",  "MAX(formTemplateVersionNo)").orderBy("formTemplateName", true).queryRaw();
			List<String[]> rows = results.getResults();
			for (String[] row : rows) 
			{
				_template = getFormTemplateByIdAndVersion(Integer.parseInt(row[0]), Integer.parseInt(row[1]));
				// A version -1 row for the same id excludes the whole template. If id 7 has
				// versions 3 and -1, version 3 is found but not added.
				_invalidTemplates = getFormTemplateByIdAndVersion(Integer.parseInt(row[0]), -1);
				
				if (_template != null)
				{
					if (_invalidTemplates == null)
					{
						l.add(_template);
					}
				}
			}
			
			return l;
		} 
		catch (SQLException e) 
		{
			PdaApp.logToLogFile("Exception getAllFormTemplatesOnlyLatestVersions()- " + e.getMessage());
		}
		
		return l;
	}
	
	/**
	 * Matches on template id and version, then re-reads the first match by its UUID through the
	 * DAO. Returns null when nothing matches or a SQLException occurs.
	 */
	public FormTemplateEntity getFormTemplateByIdAndVersion(int formTemplateid, int templateVersion)
	{
		List<FormTemplateEntity> l = new ArrayList();
		
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in getFormTemplateByIdAndVersion");
		}
		
		try 
		{
			Dao<FormTemplateEntity,UUID> dao =  dbHelper.getFormTemplateDao();
			QueryBuilder<FormTemplateEntity,UUID> qb = dao.queryBuilder();
			
			Where<FormTemplateEntity,UUID> where = qb.where();
			where.eq("formTemplateId", formTemplateid);
			where.and();
			where.eq("formTemplateVersionNo", templateVersion);
			
			PreparedQuery<FormTemplateEntity> pq = qb.prepare();
			l = dao.query(pq);
			
			if (l.size() > 0)
			{
				return getFormTemplateById(l.get(0).getId());
			}
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns true only when no stored row has this template id with a version greater than or
	 * equal to the given one. With versions 1 and 2 stored, version 3 gives true and version 2
	 * gives false. A SQLException also gives false.
	 */
	public boolean canFormTemplateBeAdded(int formTemplateid, int templateVersion)
	{
		List<FormTemplateEntity> l = new ArrayList();
		
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in canFormTemplateBeAdded");
		}
		
		try 
		{
			Dao<FormTemplateEntity,UUID> dao =  dbHelper.getFormTemplateDao();
			QueryBuilder<FormTemplateEntity,UUID> qb = dao.queryBuilder();
			Where<FormTemplateEntity,UUID> where = qb.where();
			
			where.eq("formTemplateId", formTemplateid);
			where.and();
			where.ge("formTemplateVersionNo", templateVersion);
			
			PreparedQuery<FormTemplateEntity> pq = qb.prepare();
			l = dao.query(pq);
			
			if (l.size() > 0)
			{
				return false;
			}
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public void DeleteAllUnusedFormTemplates()
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in DeleteAllUnusedFormTemplates");
		}
		
		PdaApp.logToLogFile("Delete any unused form templates.");
		
		// getInstance returns the same singleton, so _templateManager is this object.
		FormTemplateManager _templateManager = FormTemplateManager.getInstance();
		FormTemplateFieldsManager _fieldsManager = FormTemplateFieldsManager.getInstance();
		
        List<FormTemplateEntity> _formsCanBeDeleted = new ArrayList<FormTemplateEntity>();
		
        //Get list of all form templates
        List<FormTemplateEntity> _entity_list = getAllFormTemplatesAllVersions();

        // Loop through templates
        for (FormTemplateEntity _item : _entity_list)
        {
            // In-use status is checked per id and version pair, so older unused versions are
            // deleted even while a newer version is in use.
            boolean canBeDeleted = !FormTemplateCompletedManager.getInstance().doesFormTemplateInUse(_item.getTemplateId(), _item.getFormTemplateVersionNo());

            //If not in use then add to list for deletion
            if (canBeDeleted)
            {
                _formsCanBeDeleted.add(_item);
            }
        }

        //Delete items on the list
        if (_formsCanBeDeleted.size() > 0)
        {
            for(FormTemplateEntity _item : _formsCanBeDeleted)
            {
                //Delete all fields
                List<FormTemplateFieldsEntity> _formFields = _fieldsManager.getFormTemplateFieldsByTemplateId(_item.getTemplateId(), _item.getFormTemplateVersionNo());

                for(FormTemplateFieldsEntity _formField : _formFields)
                {
                    // Each field is re-read by its id, and that fresh copy is what gets deleted.
                    FormTemplateFieldsEntity _templateFieldEntity = _fieldsManager.getFormTemplateFieldsById(_formField.getId());

                    _fieldsManager.DeleteFormTemplateField(_templateFieldEntity);
                }

                //Delete from FormTemplate
                FormTemplateEntity _formTemplateEntity = _templateManager.getFormTemplateById(_item.getId());
                _templateManager.DeleteFormTemplate(_formTemplateEntity);
            }
        }
	}
	
	//Delete
	public void DeleteFormTemplate(FormTemplateEntity template) 
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in DeleteFormTemplate");
		}
		
		FormTemplateDAO dao = new FormTemplateDAO();

		dao.delete(template, dbHelper); 
	}
	
	//Create or Update
	public void CreateOrUpdateFormTemplate(FormTemplateEntity FormTemplate) 
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in CreateOrUpdate");
		}
		
		FormTemplateDAO dao = new FormTemplateDAO();
		// The DAO write both creates new rows and updates existing ones, as this method's single
		// entry point for saving.
		dao.write(FormTemplate, dbHelper); 
	}
}
