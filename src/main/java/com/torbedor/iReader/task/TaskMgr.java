/*
 * A single eagerly created instance that takes feature-use reports and only writes them to the
 * log.
 */
package com.torbedor.iReader.task;

import com.torbedor.iReader.tools.LOG;

/**
 * The user's tasks (rewards for using features). The task server is not here: progress is logged.
 */
public class TaskMgr {
    /**
     * Created when the class loads, so getInstance needs no lock and always returns the same
     * object.
     */
    private static final TaskMgr sInstance = new TaskMgr();

    public static TaskMgr getInstance() {
        return sInstance;
    }

    /** the user used feature featureId (6 = the scanner) */
    public void addFeatureTask(int featureId) {
        LOG.I("TaskMgr", "feature task " + featureId);
    }
}
