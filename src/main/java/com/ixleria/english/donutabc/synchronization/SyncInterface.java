package com.ixleria.english.donutabc.synchronization;

/**
 * One synchronisation step between the local database and the cloud. run() merges the two
 * sides (doSync), then writes the result up (doSaveToServer) and down (doSaveToDataBase).
 * It blocks, so call it off the main thread; any failure is thrown to the caller.
 */
public abstract class SyncInterface {

    public void run() throws Exception {
        doSync();
        doSaveToServer();
        doSaveToDataBase();
    }

    protected abstract void doSync() throws Exception;

    protected abstract void doSaveToServer() throws Exception;

    protected abstract void doSaveToDataBase() throws Exception;
}
