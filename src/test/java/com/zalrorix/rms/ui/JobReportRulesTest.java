/*
 * Checks the job's report rules and the report entities' flag sets directly on entities, with a
 * plain Application and no screens or server. The first test walks a job through every status and
 * then through the flags that mark reports done. The second adds statements and items, repeats
 * included, and reads back the combined value.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalrorix.rms.dbentities.AcceptanceStatementEntity;
import com.zalrorix.rms.dbentities.ItemsPresentEntity;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.dbentities.RecoveryReportEntity;
import com.zalrorix.rms.entities.RoadsideReportEntity;
import com.zalrorix.rms.enums.JobStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A plain Application keeps PdaApp.onCreate (database, managers) out of these tests.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JobReportRulesTest {

    @Test
    public void conditionReportsAreOfferedOnlyAtTheirStage() {
        JobEntity job = new JobEntity(5701);
        for (JobStatus status : JobStatus.values()) {
            job.setJobStatus(status);
            // In every JobStatus, a roadside or recovery report is offered only On Route or At
            // Scene, and with no report done a delivery report is never offered; the status name
            // labels any failing case.
            assertEquals(status.toString(), status == JobStatus.ON_ROUTE || status == JobStatus.AT_SCENE,
                    job.CanDoRoadsideOrRecoveryReport());
            assertFalse(status.toString(), job.CanDoDeliveryReport());
        }
        // One report per job: a roadside report done rules out a recovery report, and no delivery follows.
        job.setJobStatus(JobStatus.AT_SCENE);
        // Marking the roadside report done closes the roadside or recovery window, even At Scene.
        job.setRoadsideReportDone(true);
        assertFalse(job.CanDoRoadsideOrRecoveryReport());
        // A roadside job reaching Clear still gets no delivery report.
        job.setJobStatus(JobStatus.CLEAR);
        assertFalse(job.CanDoDeliveryReport());

        // A recovered job gets its delivery report at Clear, once.
        JobEntity recovered = new JobEntity(5702);
        // The recovery flag is set before the status, so every check below sees a job that was
        // already recovered.
        recovered.setRecoveryConditionReportDone(true);
        recovered.setJobStatus(JobStatus.AT_SCENE);
        assertFalse(recovered.CanDoRoadsideOrRecoveryReport());
        assertFalse(recovered.CanDoDeliveryReport());
        recovered.setJobStatus(JobStatus.CLEAR);
        // At Clear the recovered job must do its delivery report, and once that report is marked
        // done it is no longer offered.
        assertTrue(recovered.MustDoDeliveryReport());
        recovered.setDeliveryConditionReportDone(true);
        assertFalse(recovered.CanDoDeliveryReport());
    }

    @Test
    public void statementsAndItemsAreKeptAsBitFlagsOnce() {
        RoadsideReportEntity roadside = new RoadsideReportEntity();
        AcceptanceStatementEntity first = new AcceptanceStatementEntity(1, "first");
        AcceptanceStatementEntity third = new AcceptanceStatementEntity(4, "third");
        roadside.AddAcceptanceStatementValue(first);
        roadside.AddAcceptanceStatementValue(third);
        roadside.AddAcceptanceStatementValue(first);
        // Values 1 and 4 give 5, and adding the first statement again leaves 5 rather than 6, so
        // repeated adds act as a bitwise OR.
        assertEquals(5L, roadside.getAcceptanceValues());
        // Value 2 shares no bit with 5, so the second statement reads as absent.
        assertFalse(roadside.HasAcceptanceStatementValue(new AcceptanceStatementEntity(2, "second")));
        assertTrue(roadside.HasAcceptanceStatementValue(third));

        RecoveryReportEntity recovery = new RecoveryReportEntity(5703);
        ItemsPresentEntity keys = new ItemsPresentEntity(1, "Keys");
        ItemsPresentEntity book = new ItemsPresentEntity(8, "Service book");
        recovery.addItemsPresentEntity(book);
        recovery.addItemsPresentEntity(keys);
        recovery.addItemsPresentEntity(book);
        // Book 8 and keys 1 give 9, and adding the book again still gives 9 rather than 17; the
        // order of the adds makes no difference.
        assertEquals(9, recovery.getItemsPresentValues());
        // Bit 2 is clear in 9 (binary 1001), so the spare wheel reads as absent.
        assertFalse(recovery.hasItemsPresentEntity(new ItemsPresentEntity(2, "Spare wheel")));
        assertTrue(recovery.hasItemsPresentEntity(keys));
    }
}
