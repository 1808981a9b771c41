/*
 * Provides one lazily created, shared object that reads, counts and deletes driver jobs through
 * OrmLite, using the DatabaseHelper inherited from DatabaseHelperAccess. setDatabaseHelper must be
 * called with a non-null helper before any data method, since each of them throws a
 * RuntimeException while dbHelper is null. The list and count queries chain Where conditions on
 * driver, the ANS flag, the redeployed-driver marker and job status, and several sort descending
 * by currentDateTime. The two purge methods load candidate jobs, filter them by date in memory and
 * hand each one to DeleteJob, which removes a job's dependent records before the job row itself.
 */
package com.zalrorix.rms.entityManagers;

import android.util.Log;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.JobDAO;
import com.zalrorix.rms.dbentities.AmazonS3UploadEntity;
import com.zalrorix.rms.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.dbentities.JobPdaWaiverEntity;
import com.zalrorix.rms.enums.FileUploadStatus;
import com.zalrorix.rms.enums.JobStatus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class JobsManager extends DatabaseHelperAccess {

    /**
     * Single shared instance, created on the first getInstance call and never replaced, so the
     * helper set on it is seen by every caller.
     */
    private static JobsManager instance;

    private JobsManager()
    {
    }

    /**
     * Synchronized so that two threads calling this at the same moment cannot each create a
     * separate instance.
     */
    public static synchronized JobsManager getInstance()
    {
        if(instance == null) {
            instance = new JobsManager();
        }
        return instance;
    }

    /**
     * Delegates unchanged to DatabaseHelperAccess; this must run once before the data methods
     * below, which check dbHelper on every call.
     */
    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper)
    {
        super.setDatabaseHelper(dbHelper);
    }

    /**
     * getAllJobs will read all jobs from the database.
     *
     * @return list of all jobs
     */
    public List<JobEntity> getAllJobs()
    {
        if(dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in getJobEntity");
        }

        // A fresh JobDAO is made per call and is given the helper explicitly; the same pattern is
        // used by getJobByJobSendId, DeleteJob and UpdateJob.
        JobDAO dao = new JobDAO();
        List<JobEntity> l = dao.readAll(this.dbHelper);
        return l;
    }


    /**
     * getLiveJobsList will read the live (non-ANS, not redeployed, not new,
     * cancelled or complete) jobs of the given driver from the database.
     * If the query fails, null is returned.
     *
     * @param driverId
     * @return list of jobs headers for live jobs
     */
    public List<JobEntity> getLiveJobsList(int driverId)
    {
        if(dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in getJobEntity");
        }
        try {
            Dao<JobEntity, Integer> jobDao = this.dbHelper.getJobsDao();

            QueryBuilder<JobEntity, Integer> qb = jobDao.queryBuilder();
            // Each and() joins the condition before it with the one after, so the clause reads:
            // this driver AND not ANS AND jobRedeployedDriverId = -1 AND status outside NEW,
            // CANCELLED, COMPLETE.
            Where<JobEntity, Integer> where = qb.where();
            where.eq("jobDriverId", driverId);
            where.and();
            where.eq("isAnsJob", false);
            where.and();
            where.eq("jobRedeployedDriverId", -1);
            where.and();
            where.notIn("jobStatus", JobStatus.NEW, JobStatus.CANCELLED, JobStatus.COMPLETE);
            // Passing false sorts descending, so the largest currentDateTime comes first.
            qb.orderBy("currentDateTime", false);

            PreparedQuery<JobEntity> pq = qb.prepare();

            List<JobEntity> jobs = jobDao.query(pq);
            return jobs;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * doesDriverHaveAnyOngoingJobs checks whether the given driver has any
     * non-ANS, not redeployed jobs that are past the accepted stage and
     * not cancelled or complete.
     *
     * @param driverId
     * @return true when there are ongoing jobs
     */
    public boolean doesDriverHaveAnyOngoingJobs(int driverId)
    {
        if(dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in getJobEntity");
        }
        try {
            Dao<JobEntity, Integer> jobDao = this.dbHelper.getJobsDao();

            QueryBuilder<JobEntity, Integer> qb = jobDao.queryBuilder();
            Where<JobEntity, Integer> where = qb.where();

            where.eq("jobDriverId", driverId);
            where.and();
            where.eq("isAnsJob", false);
            where.and();
            where.eq("jobRedeployedDriverId", -1);
            where.and();
            where.notIn("jobStatus", JobStatus.NEW, JobStatus.ACCEPTED, JobStatus.RE_DEPLOYED, JobStatus.CANCELLED, JobStatus.COMPLETE);

            qb.orderBy("currentDateTime", false);

            PreparedQuery<JobEntity> pq = qb.prepare();

            List<JobEntity> jobs = jobDao.query(pq);
            // The whole matching list is loaded just to test its size. A query failure also yields
            // false, which callers cannot tell apart from having no ongoing jobs.
            return (jobs.size() > 0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getRedeployedJobsList will read the redeployed (non-ANS, not new,
     * cancelled or complete) jobs of the given driver from the database.
     * If the query fails, null is returned.
     *
     * @param driverId
     * @return list of jobs headers for redeployed jobs
     */
    public List<JobEntity> getRedeployedJobsList(int driverId)
    {
        if(dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in getJobEntity");
        }
        try {
            Dao<JobEntity, Integer> jobDao = this.dbHelper.getJobsDao();

            QueryBuilder<JobEntity, Integer> qb = jobDao.queryBuilder();
            Where<JobEntity, Integer> where = qb.where();
            where.eq("jobDriverId", driverId);
            where.and();
            where.eq("isAnsJob", false);
            where.and();
            where.gt("jobRedeployedDriverId", -1);
            where.and();
            where.notIn("jobStatus", JobStatus.NEW, JobStatus.CANCELLED, JobStatus.COMPLETE);
            qb.orderBy("currentDateTime", false);

            PreparedQuery<JobEntity> pq = qb.prepare();

            List<JobEntity> jobs = jobDao.query(pq);

            return jobs;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<JobEntity> getCompletedJobsList(int driverId)
    {
        if(dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in getJobEntity");
        }
        try {
            Dao<JobEntity, Integer> jobDao = this.dbHelper.getJobsDao();

            QueryBuilder<JobEntity, Integer> qb = jobDao.queryBuilder();
            Where<JobEntity, Integer> where = qb.where();
            where.eq("jobDriverId", driverId);
            where.and();
            where.eq("isAnsJob", false);
            where.and();
            where.in("jobStatus", JobStatus.COMPLETE);

            qb.orderBy("currentDateTime", false);

            PreparedQuery<JobEntity> pq = qb.prepare();

            List<JobEntity> jobs = jobDao.query(pq);

            return jobs;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JobEntity getJobByJobId(int jobId)
    {
        if(dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in getJobEntity");
        }
        try {
            Dao<JobEntity, Integer> jobDao = this.dbHelper.getJobsDao();

            QueryBuilder<JobEntity, Integer> qb = jobDao.queryBuilder();
            Where<JobEntity, Integer> where = qb.where();
            where.eq("jobNumber", jobId);

            PreparedQuery<JobEntity> pq = qb.prepare();
            List<JobEntity> jobs_ = jobDao.query(pq);
            if (!jobs_.isEmpty())
                return jobs_.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getLiveJobsCountForDriver counts the live (non-ANS, not redeployed,
     * not new, cancelled or complete) jobs of the given driver.
     * If the query fails, 0 is returned.
     *
     * @param driverId
     * @return count of jobs headers for live jobs
     */
    public int getLiveJobsCountForDriver(int driverId)
    {
        if(dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in getJobEntity");
        }
        try {
            Dao<JobEntity, Integer> jobDao = this.dbHelper.getJobsDao();

            QueryBuilder<JobEntity, Integer> qb = jobDao.queryBuilder();
            Where<JobEntity, Integer> where = qb.where();

            where.eq("jobDriverId", driverId);
            where.and();
            where.eq("isAnsJob", false);
            where.and();
            where.eq("jobRedeployedDriverId", -1);
            where.and();
            where.notIn("jobStatus", JobStatus.NEW, JobStatus.CANCELLED, JobStatus.COMPLETE);

            // No orderBy, because only the number of rows is used.
            PreparedQuery<JobEntity> pq = qb.prepare();

            List<JobEntity> jobs_ = jobDao.query(pq);

            // The count comes from loading every matching row, not from a COUNT query; a failure
            // returns 0, the same as a driver with no live jobs.
            return jobs_.size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * getJobByJobSendId will read the job with the provided jobSendId
     * from the database and return the results in a JobEntity.
     *
     * @param jobSendId
     * @return A JobEntity
     */
    public JobEntity getJobByJobSendId(int jobSendId)
    {
        if(dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in getJobEntity");
        }

        JobDAO dao = new JobDAO();
        // A JobEntity holding only the jobSendId serves as the key for dao.read, so this is a
        // lookup by that id rather than by jobNumber.
        JobEntity keyedEntity = new JobEntity(jobSendId);
        return dao.read(keyedEntity, this.dbHelper);
    }

    public void DeleteCompletedJobs(int numberOfDaysToKeep)
    {
        if(dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in getJobEntity");
        }

        try {
            Calendar calendar = Calendar.getInstance();
            // For example, numberOfDaysToKeep = 7 moves the calendar to the current time minus 7
            // days. A value of 0 makes the cutoff now, and a negative value moves it into the
            // future.
            calendar.add(Calendar.DATE, 0 - numberOfDaysToKeep);
            // calendar is set to (numbers of days back) from the current date.

            Dao<JobEntity, Integer> jobDao = this.dbHelper.getJobsDao();

            QueryBuilder<JobEntity, Integer> qb = jobDao.queryBuilder();
            Where<JobEntity, Integer> where = qb.where();
            where.eq("jobStatus", JobStatus.COMPLETE);

            PreparedQuery<JobEntity> pq = qb.prepare();
            List<JobEntity> jobsToDelete = jobDao.query(pq);

            if(jobsToDelete != null) {
                for (JobEntity job : jobsToDelete)
                {
                    // A completed job with no completion time is always purged. Otherwise <=
                    // deletes jobs finished at or before the cutoff: with 7 days to keep, a job
                    // completed 8 days ago is deleted, and one completed 6 days ago stays.
                    if ((job.getJobCompleteDateTime() == null) || (job.getJobCompleteDateTime().compareTo(calendar.getTime()) <= 0))
                    {
                        PdaApp.logToLogFile("DeleteCompletedJobs()");
                        // DeleteJob catches and logs its own failures, so one bad job does not
                        // stop the loop. An SQLException from the query itself ends the whole
                        // purge.
                        DeleteJob(job);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void DeleteOldANSJobsRecord(int numberOfDaysToKeep)
    {
        if(dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in DeleteOldANSJobsRecord");
        }

        try
        {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 0 - numberOfDaysToKeep);
            // calendar is set to (numbers of days back) from the current date.

            Dao<JobEntity, Integer> jobDao = this.dbHelper.getJobsDao();

            QueryBuilder<JobEntity, Integer> qb = jobDao.queryBuilder();
            Where<JobEntity, Integer> where = qb.where();
            where.eq("isAnsJob", true);

            PreparedQuery<JobEntity> pq = qb.prepare();
            List<JobEntity> jobsToDelete = jobDao.query(pq);

            if(jobsToDelete != null)
            {
                for(JobEntity job : jobsToDelete)
                {
                    // Unlike DeleteCompletedJobs, this tests jobDateTime instead of the completion
                    // time, keeps ANS jobs that have a null date, and ignores their status.
                    if ((job.getJobDateTime() != null) && (job.getJobDateTime().compareTo(calendar.getTime()) <= 0))
                    {
                        PdaApp.logToLogFile("DeleteOldANSJobsRecord()");
                        DeleteJob(job);
                    }
                }
            }
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public void DeleteJob(JobEntity job)
    {
        if(dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in getJobEntity");
        }

        try {
            // Dependent records go first and the job row last. If any step throws, the catch below
            // logs it and the job row survives, but the deletions already done stay done.
            List<JobPdaWaiverEntity> jpw = WaiverManager.getInstance().getJobPdaWaiverByJobSendId(job.getJobSendId());
            for(JobPdaWaiverEntity waiver : jpw)
            {
                WaiverManager.getInstance().DeleteJobPdaWaiver(waiver);
            }

            // Integer.parseInt throws NumberFormatException for a non-numeric jobNumber. That
            // exception is caught below after the waivers are already removed, and the forms,
            // parts, upload record, messages and job row remain.
            List<FormTemplateCompletedEntity> _completedForms = FormTemplateCompletedManager.getInstance().getCompletedFormsByJobId(Integer.parseInt(job.getJobNumber()));
            FormTemplateCompletedManager.getInstance().DeleteFormTemplateCompleted(_completedForms);

            // Delete parts if they exist
            JobPartsManager.getInstance().DeleteAllPartsByJobId(Integer.parseInt(job.getJobNumber()));

            // If pictures have been sent or have failed, then delete associated amazon records..
            AmazonS3UploadEntity uploadEntity = AmazonS3UploadEntity.getForJobSendId(job.getJobSendId());
            if(uploadEntity != null)
            {
                // Only upload records marked Sent or Failed are removed; records in any other
                // status are left in place. A null status would throw here and end up in the
                // catch.
                if (uploadEntity.getJobFileUploadStatus().equals(FileUploadStatus.Sent) || (uploadEntity.getJobFileUploadStatus().equals(FileUploadStatus.Failed)))
                    uploadEntity.delete();//delete the amazon job file upload record
            }

            // Delete any associated SMS messages
            TextMessagesManager.getInstance().deleteAllJobRelatedTextMessages(Integer.parseInt(job.getJobNumber()));

            JobDAO dao = new JobDAO();
            // Reached only after every dependent deletion above has completed without an
            // exception.
            dao.delete(job, this.dbHelper);

            PdaApp.logToLogFile("DeleteJob() - Job Order# " + job.getJobOrderNumber());
        } catch (Exception e) {
            // Any exception is logged with its stack trace and not rethrown, so callers cannot
            // tell whether the job was actually deleted.
            PdaApp.logToLogFile("Exception: DeleteJob() - Job Order# " + job.getJobOrderNumber() + " ;" + Log.getStackTraceString(e));
        }
    }

    public void UpdateJob(JobEntity job)
    {
        if(this.dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in getJobEntity");
        }

        JobDAO dao = new JobDAO();
        // No exception handling or null check here, so whatever dao.write does with a bad entity
        // or a failing write is left to JobDAO.
        dao.write(job, this.dbHelper);
    }
}
