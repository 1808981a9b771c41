/*
 * Stores, queries and deletes vehicle inspections and their items through ORMLite DAOs taken from
 * the shared database helper, and decides whether a driver owes a daily or pre-logoff check on a
 * vehicle. A single instance is reached through getInstance, and setDatabaseHelper must have been
 * called on it before any database method, or those methods throw a RuntimeException.
 * CreateVehicleInspection builds an inspection from a template, saves it, then copies each
 * template item into numbered inspection items. DeleteInspection reverses this by removing image
 * files, items and the inspection row, but only when no image of that inspection is still queued
 * as an outgoing message. Most lookups log SQL errors and return null or false instead of
 * throwing.
 */
package com.zalrorix.rms.entityManagers;

import android.util.Log;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.VehicleInspectionDAO;
import com.zalrorix.rms.dbentities.PDAMessageEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionItemEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateItemsEntity;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.enums.VehicleInspectionItemStatus;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.utils.FileUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Holds the database helper inherited from DatabaseHelperAccess, which every query method below
 * reads through the dbHelper field. The row deletes in DeleteInspection go through
 * PdaApp.getDatabaseHelper() instead.
 */
public class VehicleInspectionManager extends DatabaseHelperAccess {

    /**
     * Lazily created by getInstance and kept for the life of the process; the static
     * CreateVehicleInspection also reaches the manager through it.
     */
    private static VehicleInspectionManager _instance = null;

    // Singleton implementation
    public synchronized static VehicleInspectionManager getInstance() {
        // The method is synchronized so two threads calling it together cannot both see null and
        // each build their own instance.
        if (_instance == null) {
            _instance = new VehicleInspectionManager();
        }

        return _instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private VehicleInspectionManager() {
    }

    /**
     * Only forwards to the parent class; the helper passed here is what dbHelper refers to in
     * every later call on the singleton.
     */
    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper)
    {
        super.setDatabaseHelper(dbHelper);
    }


    /**
     * Reads one inspection by primary key through VehicleInspectionDAO. Any exception from the
     * read is logged and null is returned, so null means either that no row exists or that the
     * read failed.
     */
    public VehicleInspectionEntity getById(Integer inspectionId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in updateVehicleInspectionEntity");
        }

        VehicleInspectionEntity inspection = null;
        VehicleInspectionDAO dao = new VehicleInspectionDAO();
        try {
            inspection = dao.read(inspectionId, dbHelper);
        } catch (Exception e) {
            PdaApp.logToLogFile("Exception on getById() - " + e.getMessage());
        }

        return inspection;
    }

    /**
     * Any exception from the write is logged and swallowed, so callers learn nothing from this
     * call about success. CreateVehicleInspection re-reads the row afterwards for that reason.
     */
    public void createOrUpdateVehicleInspectionEntity(VehicleInspectionEntity entity){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in updateVehicleInspectionEntity");
        }

        VehicleInspectionDAO dao = new VehicleInspectionDAO();
        try {
            dao.write(entity, dbHelper);
        } catch (Exception e) {
            PdaApp.logToLogFile("Exception on createOrUpdateVehicleInspectionEntity() - " + e.getMessage());
        }
    }


    /**
     * Returns true when the driver has no completed inspection of this vehicle created in the last
     * 30 minutes (1800000 ms = 30 × 60 × 1000), limited to the vehicle's pre-logoff template when
     * it has one. Null ids, a SQL error, or a config option of "Disabled" or "Enabled" all give
     * false.
     */
    public boolean isPreLogoffInspectionDue(Integer vehicleId, Integer driverId) {
        if (driverId == null || vehicleId == null)
            return false;

        // The option is read once per comparison. Any value other than these two falls through to
        // the template lookup and the query.
        if (ConfigManager.getInstance().getDailyVehicleCheckOption().equals("Disabled") ||
                ConfigManager.getInstance().getDailyVehicleCheckOption().equals("Enabled")) {
            PdaApp.logToLogFile("DailyVehicleChecks - Disabled");
            return false;
        }

        // Looked up before the helper check, so this call runs even when dbHelper is unset.
        Short vehTemplateId = VehicleManager.getInstance().getPreLogoffTemplateIdByVehicleId(vehicleId);

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in isDailyVehicleInspectionOverdue");
        }

        try {
            Dao<VehicleInspectionEntity, Integer> dao = dbHelper.getVehicleInspectionDao();
            QueryBuilder<VehicleInspectionEntity, Integer> qb = dao.queryBuilder();

            Where<VehicleInspectionEntity, Integer> where = qb.where();

            // last 30 mins
            where.gt("VehInsCreatedDateTime", new Date(System.currentTimeMillis() - 1800000));

            where.and();
            where.eq("VehInsDriverId", driverId);
            where.and();
            where.eq("VehInsVehicleId", vehicleId);
            where.and();
            where.isNotNull("VehInsCompletedDateTime");

            // With no template id this filter is left out, and a completed inspection with any
            // template satisfies the check.
            if (vehTemplateId != null) {
                where.and();
                where.eq("VehInsTemplateId", vehTemplateId);
            }

            PreparedQuery<VehicleInspectionEntity> pq = qb.prepare();
            List<VehicleInspectionEntity> res = dao.query(pq);
            // An empty result means nothing qualifying was completed in the window, so the check
            // is due.
            if (res.size() == 0)
                return true;
            else
                return false;
        } catch (SQLException e) {
            PdaApp.logToLogFile("Exception on isDailyVehicleInspectionOverdue() - " + e.getMessage());
        }
        // Reached only after a SQLException, which is therefore reported as the check not being
        // due.
        return false;
    }

    /**
     * Same gates as isPreLogoffInspectionDue, but the window is 24 hours (86400000 ms = 24 × 60 ×
     * 60 × 1000) and the template comes from the vehicle's normal template id.
     */
    public boolean isDailyVehicleInspectionOverdue(Integer vehicleId, Integer driverId) {
        if (driverId == null || vehicleId == null)
            return false;

        if (ConfigManager.getInstance().getDailyVehicleCheckOption().equals("Disabled") ||
                ConfigManager.getInstance().getDailyVehicleCheckOption().equals("Enabled")) {
            PdaApp.logToLogFile("DailyVehicleChecks - Disabled");
            return false;
        }

        // A stored due date takes priority. When it is present no query runs, and the answer is
        // simply whether now is past that date; a due date one minute in the past gives true.
        Date _dailyCheckDueDate = ConfigManager.getInstance().getVehDailyCheckDueDt(PdaApp.context);
        if (_dailyCheckDueDate == null) {
            Short vehTemplateId = VehicleManager.getInstance().getTemplateIdByVehicleId(vehicleId);

            if (dbHelper == null) {
                throw new RuntimeException("Database helper not set in isDailyVehicleInspectionOverdue");
            }

            try {
                Dao<VehicleInspectionEntity, Integer> dao = dbHelper.getVehicleInspectionDao();
                QueryBuilder<VehicleInspectionEntity, Integer> qb = dao.queryBuilder();

                Where<VehicleInspectionEntity, Integer> where = qb.where();

                // last 24 hrs
                where.gt("VehInsCreatedDateTime", new Date(System.currentTimeMillis() - 86400000));

                where.and();
                where.eq("VehInsDriverId", driverId);
                where.and();
                where.eq("VehInsVehicleId", vehicleId);
                where.and();
                where.isNotNull("VehInsCompletedDateTime");

                // Without a template id, any completed inspection in the window satisfies the
                // check.
                if (vehTemplateId != null) {
                    where.and();
                    where.eq("VehInsTemplateId", vehTemplateId);
                }

                PreparedQuery<VehicleInspectionEntity> pq = qb.prepare();
                List<VehicleInspectionEntity> res = dao.query(pq);
                if (res.size() == 0)
                    return true;
                else
                    return false;
            } catch (SQLException e) {
                // Unlike the pre-logoff version, this logs the full stack trace rather than just
                // the message.
                PdaApp.logToLogFile("Exception on isDailyVehicleInspectionOverdue() - " + Log.getStackTraceString(e));
            }
            return false;
        } else {
            return (System.currentTimeMillis() > _dailyCheckDueDate.getTime());
        }
    }

    /**
     * Items come back sorted ascending by their inspection index, the same numbering
     * CreateVehicleInspection assigns starting at 1. A null id or a SQL error gives null, while an
     * id with no items gives the query's result, which ORMLite returns as an empty list.
     */
    public List<VehicleInspectionItemEntity> getAllItemsForInspectionId(Integer inspectionId) {

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in VehicleInspectionManager::getAllItemsForInspectionId");
        }

        if (inspectionId != null) {
            try {
                Dao<VehicleInspectionItemEntity, Integer> inspectionItemsDao = dbHelper.getVehicleInspectionItemDao();
                QueryBuilder<VehicleInspectionItemEntity, Integer> qb = inspectionItemsDao.queryBuilder();
                qb.where().eq("VehInsItemInspectionId", inspectionId);
                qb.orderBy("VehInsItemInsIndex", true);

                PreparedQuery<VehicleInspectionItemEntity> pq = qb.prepare();
                return inspectionItemsDao.query(pq);
            } catch (SQLException e) {
                PdaApp.logToLogFile("Exception on getAllItemsForInspectionId() - " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Stops at the first item marked Fail, or Advisory when treatAdvisoryAsFailure is set, so an
     * inspection with only Pass and NotSet items reports false. The items list is iterated
     * directly, so the id must resolve to a non-null list.
     */
    public boolean hasInspectionFailed(Integer inspectionId, boolean treatAdvisoryAsFailure) {

        List<VehicleInspectionItemEntity> items = getAllItemsForInspectionId(inspectionId);

        for (VehicleInspectionItemEntity item : items) {
            if (item.getVehInsItemStatus() == VehicleInspectionItemStatus.Fail){
                return true;
            }

            if (treatAdvisoryAsFailure) {
                if (item.getVehInsItemStatus() == VehicleInspectionItemStatus.Advisory) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Delegates to getAllIncompleteInspectionForVehicleAndDriver and returns element 0. That query
     * applies no ordering, so which incomplete inspection counts as first depends on the order in
     * which the database returns rows.
     */
    public VehicleInspectionEntity getFirstIncompleteInspectionForVehicleAndDriver(Integer vehicleId, Integer driverId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in VehicleInspectionManager::getCurrentInspectionForVehicle");
        }

        if (vehicleId != null && driverId != null) {
            try {
                List<VehicleInspectionEntity> incompleteInspections = getAllIncompleteInspectionForVehicleAndDriver(vehicleId, driverId);

                if ((incompleteInspections != null) &&
                        !incompleteInspections.isEmpty()) {
                    return incompleteInspections.get(0);
                }

            } catch (Exception e) {
                PdaApp.logToLogFile("Exception on getFirstIncompleteInspectionForVehicleAndDriver() - " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Matches inspections of this vehicle and driver whose completed time is null. An empty match
     * returns null rather than an empty list, so callers must test for null, as the two callers in
     * this class do.
     */
    public List<VehicleInspectionEntity> getAllIncompleteInspectionForVehicleAndDriver(Integer vehicleId, Integer driverId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in VehicleInspectionManager::getAllIncompleteInspectionForVehicleAndDriver");
        }

        if (vehicleId != null && driverId != null) {
            try {
                Dao<VehicleInspectionEntity, Integer> inspectionDao = dbHelper.getVehicleInspectionDao();
                QueryBuilder<VehicleInspectionEntity, Integer> qb = inspectionDao.queryBuilder();

                Where<VehicleInspectionEntity, Integer> where = qb.where();

                where.and(
                        where.isNull("VehInsCompletedDateTime"),
                        where.eq("VehInsVehicleId", vehicleId),
                        where.eq("VehInsDriverId", driverId));

                // The varargs and(...) form above consumes the clauses just added to where and
                // joins them all with AND.
                PreparedQuery<VehicleInspectionEntity> pq = qb.prepare();
                List<VehicleInspectionEntity> incompleteInspections = inspectionDao.query(pq);

                if (!incompleteInspections.isEmpty()) {
                    return incompleteInspections;
                }
            } catch (SQLException e) {
                PdaApp.logToLogFile("Exception on getAllIncompleteInspectionForVehicleAndDriver() - " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Same as the incomplete lookup, with an extra template filter. The template id is a primitive
     * short, so it is always part of the query, and only the first match is returned.
     */
    public VehicleInspectionEntity getIncompleteForcedInspection(Integer vehicleId, Integer driverId, short templateId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in VehicleInspectionManager::getIncompleteForcedInspection");
        }

        if (vehicleId != null && driverId != null) {
            try {
                Dao<VehicleInspectionEntity, Integer> inspectionDao = dbHelper.getVehicleInspectionDao();
                QueryBuilder<VehicleInspectionEntity, Integer> qb = inspectionDao.queryBuilder();

                Where<VehicleInspectionEntity, Integer> where = qb.where();

                where.and(
                        where.isNull("VehInsCompletedDateTime"),
                        where.eq("VehInsVehicleId", vehicleId),
                        where.eq("VehInsDriverId", driverId),
                        where.eq("VehInsTemplateId", templateId));

                PreparedQuery<VehicleInspectionEntity> pq = qb.prepare();
                List<VehicleInspectionEntity> incompleteInspections = inspectionDao.query(pq);

                if (!incompleteInspections.isEmpty()) {
                    return incompleteInspections.get(0);
                }
            } catch (SQLException e) {
                PdaApp.logToLogFile("Exception on getIncompleteForcedInspection() - " + e.getMessage());
            }
        }

        return null;
    }


    /**
     * Returns this vehicle's completed inspections by any driver, most recently completed first. A
     * null id, no matches or a SQL error all give null.
     */
    public List<VehicleInspectionEntity> getAllCompletedInspectionsForVehicle(Integer vehicleId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in VehicleInspectionManager::getCurrentInspectionForVehicle");
        }

        if (vehicleId != null) {
            try {
                Dao<VehicleInspectionEntity, Integer> inspectionDao = dbHelper.getVehicleInspectionDao();
                QueryBuilder<VehicleInspectionEntity, Integer> qb = inspectionDao.queryBuilder();

                Where<VehicleInspectionEntity, Integer> where = qb.where();

                where.and(
                        where.isNotNull("VehInsCompletedDateTime"),
                        where.eq("VehInsVehicleId", vehicleId));


                // Reverse order
                qb.orderBy("VehInsCompletedDateTime", false);

                PreparedQuery<VehicleInspectionEntity> pq = qb.prepare();
                List<VehicleInspectionEntity> completedInspections = inspectionDao.query(pq);

                if (!completedInspections.isEmpty()) {
                    return completedInspections;
                }
            } catch (SQLException e) {
                PdaApp.logToLogFile("Exception on getAllCompletedInspectionsForVehicle() - " + e.getMessage());
            }
        }

        return null;
    }


    // Scans all sorted inspection items and returns the index of the first item with status NotSet
    // If no items have status NotSet returns the number of items
    public static int getIndexOfFirstIncompleteItem(List<VehicleInspectionItemEntity> items) {
        // Starts at the list size so that a fully answered list returns the count. The value
        // returned is the item's stored index, not its list position: for five items numbered 1 to
        // 5 with the third NotSet the result is 3, and with none NotSet it is 5.
        int firstIncompleteIndex = items.size();
        for (VehicleInspectionItemEntity item : items) {
            if (item.getVehInsItemStatus() == VehicleInspectionItemStatus.NotSet) {
                firstIncompleteIndex = item.getVehInsItemInsIndex();
                break;
            }
        }

        return  firstIncompleteIndex;
    }


    /**
     * When no template id is given, the vehicle's normal template is used. A missing template id
     * or template entity ends the method with null before anything is stored.
     */
    public static VehicleInspectionEntity CreateVehicleInspection(int vehicleId, int driverId, Short vehTemplateId) {
        if (vehTemplateId == null) {
            // Get default vehicle template for normal vehicle inspection
            vehTemplateId = VehicleManager.getInstance().getTemplateIdByVehicleId(vehicleId);
            if (vehTemplateId == null) {
                PdaApp.logToLogFile("CreateVehicleInspection() - Vehicle Template is null");
                return null;
            }
        }

        VehicleInspectionTemplateEntity vt = VehicleInspectionTemplateManager.getInstance().getTemplateById(vehTemplateId);
        if (vt == null) {
            PdaApp.logToLogFile("CreateVehicleInspection() - InspectionTemplate is null");
            return null;
        }

        // Values from the template are copied onto the inspection, so it carries the template's
        // name, damage type, advisory-is-failure flag and duration independently of later template
        // changes.
        VehicleInspectionEntity vehIns = new VehicleInspectionEntity(vt.getTemplateId(),
                vt.getTemplateName(),
                driverId,
                vehicleId,
                vt.getTemplateDamageType(),
                vt.getTemplateAdviseIsFailure(),
                vt.getTemplateDuration());

        // Persist VehicleInspectionEntity to the DB
        try {
            getInstance().createOrUpdateVehicleInspectionEntity(vehIns);
            // createOrUpdateVehicleInspectionEntity swallows its own exceptions, so this re-read
            // by the id now held on vehIns is the check that the row was actually saved.
            if (getInstance().getById(vehIns.getVehInsId()) == null) {
                PdaApp.logToLogFile("CreateVehicleInspection() - inspection was not stored");
                return null;
            }
        } catch (Exception e) {
            PdaApp.logToLogFile("Exception on CreateVehicleInspection() calling createOrUpdateVehicleInspectionEntity()");
            return null;
        }

        //clone the template items and persist them to the DB.
        try {
            // Items are numbered from 1 in the order the template manager returns them;
            // getAllItemsForInspectionId later sorts on this number.
            int index = 1;
            for (VehicleInspectionTemplateItemsEntity item : VehicleInspectionTemplateManager.getInstance().getTemplateItemsByTemplateId(vt.getTemplateId())) {
                // Each item links to the saved inspection's id and takes the template item's text
                // plus its comment and photo requirements for pass, advise and fail.
                VehicleInspectionItemEntity vehInspItem = new VehicleInspectionItemEntity(vehIns.getVehInsId(),
                        index,
                        item.getTemplateItemText(),
                        item.isCommOnAdvise(),
                        item.isCommOnFail(),
                        item.isPhotoOnAdvise(),
                        item.isPhotoOnFail(),
                        item.isCommOnPass(),
                        item.isPhotoOnPass()
                );

                VehicleInspectionItemManager.getInstance().createOrUpdateVehicleInspectionItem(vehInspItem);
                ++index;
            }
        } catch (Exception e) {
            PdaApp.logToLogFile("Exception on CreateVehicleInspection() calling createOrUpdateVehicleInspectionItem()");
            return null;
        }

        PdaApp.logToLogFile("Creating new vehicle inspection; inspectionId:" + vehIns.getVehInsId() + " Driver: " + driverId + "; Vehicle: " + vehicleId);
        return  vehIns;
    }


    // Delete old completed inspection and images
    public void PurgeOldInspections(Date purgeDate) {
        // Completed inspections created before purgeDate are each passed to DeleteInspection. Ones
        // still waiting on an image upload are skipped there, stay in the table and match again on
        // any later purge call. Incomplete inspections are never touched, however old.
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in VehicleInspectionManager::PurgeOldInspections");
        }
        try {
            // find completed inspections created before purge date
            Dao<VehicleInspectionEntity, Integer> inspectionDao = dbHelper.getVehicleInspectionDao();
            QueryBuilder<VehicleInspectionEntity, Integer> qb = inspectionDao.queryBuilder();

            Where<VehicleInspectionEntity, Integer> where = qb.where();

            where.lt("VehInsCreatedDateTime", purgeDate);
            where.and();
            where.isNotNull("VehInsCompletedDateTime");

            PreparedQuery<VehicleInspectionEntity> pq = qb.prepare();
            List<VehicleInspectionEntity> oldInspections = inspectionDao.query(pq);

            if (!oldInspections.isEmpty()) {
                for (VehicleInspectionEntity insp : oldInspections) {
                    DeleteInspection(insp);
                }
            }
        } catch (Exception e) {
            // One exception here, including one from the query, ends the whole purge.
            // DeleteInspection catches its own errors, so a single failed delete does not stop the
            // loop.
            PdaApp.logToLogFile("Exception on PurgeOldInspections() - " + e.getMessage());
        }
    }

    /**
     * Removes the driver's other in-progress inspections of this vehicle. Nothing is deleted
     * unless all three arguments are non-null, so a null current entity makes this a no-op rather
     * than deleting every match.
     */
    public void DeleteAllIncompleteInspections(Integer vehicleId, Integer driverId, VehicleInspectionEntity exceptCurrentEntity){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in VehicleInspectionManager::DeleteAllIncompleteInspections");
        }

        if (vehicleId != null && driverId != null && exceptCurrentEntity != null) {
            try {
                List<VehicleInspectionEntity> incompleteInspections = getAllIncompleteInspectionForVehicleAndDriver(vehicleId, driverId);

                if ((incompleteInspections != null) && !incompleteInspections.isEmpty()) {
                    PdaApp.logToLogFile("Delete all other in-progress daily inspections");
                    // Each candidate goes through DeleteInspection, so an inspection with queued
                    // images survives this call.
                    for (VehicleInspectionEntity inspectionEntity: incompleteInspections){
                        if (inspectionEntity.getVehInsId() != exceptCurrentEntity.getVehInsId())
                            DeleteInspection(inspectionEntity);
                    }
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception on DeleteAllIncompleteInspections() - " + e.getMessage());
            }
        }
    }

    /**
     * If any queued VEHICLE_CHECK_IMAGE message carries a file for this inspection, the method
     * returns before touching any files or rows.
     */
    public void DeleteInspection(VehicleInspectionEntity inspection) {
        if (inspection == null)
            return;

        // Image files of an inspection are recognised by a "<inspectionId>_" prefix and a .jpg
        // ending, compared in lower case. For id 42, "42_front.JPG" matches, while "420_x.jpg"
        // does not, because the underscore must follow the id directly.
        String filenamePrefix = String.valueOf(inspection.getVehInsId());

        // first check if there are any pending images
        try {
            List<PDAMessageEntity> messageEntityList = MessageManager.getInstance().getMessagesByType(MessageType.VEHICLE_CHECK_IMAGE);
            for (PDAMessageEntity msgEntity: messageEntityList){
                String imageFilePath = msgEntity.GetImageFilePath();
                String imageFileName = FileUtils.getShortFileName(imageFilePath);
                if (imageFileName.toLowerCase().startsWith(filenamePrefix + "_") && imageFileName.toLowerCase().endsWith(".jpg")){
                    // Cannot delete yet it is waiting for image transfer
                    return;
                }
            }
        } catch (Exception e) {
            // A failure while checking queued messages is logged, and the delete is skipped as if
            // something were pending.
            PdaApp.logToLogFile("Exception on DeleteInspection() - " + Log.getStackTraceString(e));
            return;
        }

        try {
            // Delete all images associated with the inspection
            if (PdaApp.STORAGE_INSPECTION_IMAGES_FOLDER.exists()) {

                // The same prefix and suffix test used for the queue check selects the files to
                // remove from the inspection images folder.
                File[] damageImages = PdaApp.STORAGE_INSPECTION_IMAGES_FOLDER.listFiles((d, name) -> name.toLowerCase().startsWith(filenamePrefix + "_") && name.toLowerCase().endsWith(".jpg"));

                for (File f : damageImages){
                    f.delete();
                }
            }

            // Delete inspection items and inspection
            List<VehicleInspectionItemEntity> items = getAllItemsForInspectionId(inspection.getVehInsId());
            // Items are deleted one by one before the parent inspection row, so when the loop
            // completes no item row is left pointing at a deleted inspection.
            for(VehicleInspectionItemEntity item: items){
                PdaApp.getDatabaseHelper().getVehicleInspectionItemDao().delete(item);
            }

            PdaApp.getDatabaseHelper().getVehicleInspectionDao().delete(inspection);

            PdaApp.logToLogFile("Deleted daily inspection and images. insId:" + inspection.getVehInsId() + "; templateId:" + inspection.getVehInsTemplateId());
        } catch (Exception e) {
            // An exception partway through leaves whatever was already removed deleted; the error
            // is logged with its stack trace and not rethrown.
            PdaApp.logToLogFile("Exception on DeleteInspection - " + Log.getStackTraceString(e));
        }
    }
}
