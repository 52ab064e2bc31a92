package com.dalvavio.mobilecontrol.jobs;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The master node's checks of tasks (worker/cluster): NotAssignedTransitionChecker gives a task without an executor to a
 * node (every minute), OrphanedTransitionChecker gives it the task of a node that is no longer active (every 5 minutes).
 */
class ClusterTransitionCheckerJobTest {

    @Test
    void tasksOneHourOldWithoutExecutorOrOfAGoneNodeAreAssignedToAnActiveNode() throws Exception {
        Session admin = adminOfNewCustomer();
        long deviceId = newDevice(admin.customerId, "android", unique("phone"));
        // Both tasks are one hour old and scheduled in the past. One has no executor; the other
        // names a node that no active node has.
        String task = "INSERT INTO transition (insertdate, insertedby, tan, scheduleddate, status, transitioncreator, transitiontype, "
                + "customerid, deviceid, executornode) VALUES (NOW() - INTERVAL 1 HOUR, 'test', 0, NOW() - INTERVAL 1 HOUR, 0, 'system', "
                + "'send_msg', ?, ?, ?)";
        long notAssigned = update(task, admin.customerId, deviceId, null);
        long orphaned = update(task, admin.customerId, deviceId, "gone-node");

        // the not-assigned check skips its first run after the start; the orphaned check first runs 5 minutes after it
        Object node = value("SELECT value FROM mdm_system WHERE paramkey = 'core.masterNode'");
        String executor = "SELECT executornode FROM transition WHERE transitionid = ?";
        // Polls every 2 s up to 170 times, about 5 min 40 s, which covers the orphaned check's
        // first run at 5 minutes. It stops early once both tasks name the master node.
        for (int i = 0; i < 170 && !(node.equals(value(executor, notAssigned)) && node.equals(value(executor, orphaned))); i++) {
            Thread.sleep(2000);
        }
        assertEquals(node, value(executor, notAssigned));
        assertEquals(node, value(executor, orphaned));
    }
}
