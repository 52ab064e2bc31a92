package com.dalvavio.mobilecontrol.jobs;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/** The master node's check for tasks without an executor (worker/cluster/NotAssignedTransitionChecker, every minute). */
class ClusterTransitionCheckerJobTest {

    @Test
    void aTaskOneHourOldWithoutExecutorIsAssignedToANode() throws Exception {
        Session admin = adminOfNewCustomer();
        long deviceId = newDevice(admin.customerId, "android", unique("phone"));
        long transitionId = update("INSERT INTO transition (insertdate, insertedby, tan, scheduleddate, status, transitioncreator, transitiontype, "
                + "customerid, deviceid) VALUES (NOW() - INTERVAL 1 HOUR, 'test', 0, NOW() - INTERVAL 1 HOUR, 0, 'system', 'send_msg', ?, ?)",
                admin.customerId, deviceId);

        // the checker skips its first run after the start, then runs each minute
        Object executor = null;
        for (int i = 0; i < 75 && executor == null; i++) {
            Thread.sleep(2000);
            executor = value("SELECT executornode FROM transition WHERE transitionid = ?", transitionId);
        }
        assertEquals(value("SELECT value FROM mdm_system WHERE paramkey = 'core.masterNode'"), executor);
    }
}
