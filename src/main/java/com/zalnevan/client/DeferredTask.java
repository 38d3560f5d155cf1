/*
 * Runnable that, when run, calls paintFrame on its RenderLoop with the force flag captured at
 * construction and null.
 */
package com.zalnevan.client;

final class DeferredTask implements Runnable
{

    private boolean forceFlag;
    private RenderLoop target;

    DeferredTask(RenderLoop rc, boolean force)
    {
        target = rc;
        forceFlag = force;
    }

    public final void run()
    {
        target.paintFrame(forceFlag, null);
    }
}
