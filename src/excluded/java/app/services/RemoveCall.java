/*
 * Unregisters a listener, found by its key, from a ConnectionManager and completes the caller's
 * task. run removes the key's registration from the manager's listener map and completes the task
 * with false. Failures during that step fail the task instead. The call never asks to auto-resolve
 * features and returns null for its required features. trackCompletion does nothing.
 */
package app.services;

import support.CallTracker;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

import api.StatusException;
import core.CompletionSource;

public final class RemoveCall extends ApiCall {

    public final CompletionSource completer;

    private final ListenerKey listenerKey;

    public RemoveCall(ListenerKey listenerKey, CompletionSource completionSource) {
        // The listener key and the completion source are kept.
        super(4);
        this.listenerKey = listenerKey;
        this.completer = completionSource;
    }

    @Override // gmsapi.ApiCall
    public final boolean autoResolvesMissingFeatures(ConnectionManager connection) {
        ListenerRegistration listenerRegistration = (ListenerRegistration) connection.listenerRegistrations.get(this.listenerKey);
        return false;
    }

    @Override // gmsapi.ApiCall
    public final Feature[] requiredFeatures(ConnectionManager connection) {
        ListenerRegistration listenerRegistration = (ListenerRegistration) connection.listenerRegistrations.get(this.listenerKey);
        return null;
    }

    @Override // gmsapi.ApiCall
    public final void reportStatus(Status status) {
        this.completer.fail(new StatusException(status));
    }

    @Override // gmsapi.ApiCall
    public final void reportException(RuntimeException runtimeException) {
        this.completer.fail(runtimeException);
    }

    @Override // gmsapi.ApiCall
    public final void run(ConnectionManager connection) throws DeadObjectException {
        try {
            if (false) {
                throw new DeadObjectException();
            }
            unregister(connection);
        } catch (DeadObjectException e3) {
            // A dead connection fails the task with a Status and is also rethrown to run's caller.
            reportStatus(ApiCall.toStatus(e3));
            throw e3;
        } catch (RemoteException e4) {
            // Other remote failures are reported as a Status, while runtime errors fail the task
            // directly.
            reportStatus(ApiCall.toStatus(e4));
        } catch (RuntimeException e5) {
            this.completer.fail(e5);
        }
    }

    @Override // gmsapi.ApiCall
    public final void trackCompletion(CallTracker tracker, boolean value) {
    }

    public final void unregister(ConnectionManager connection) {
        // Removing a key with no registration still goes on to complete the task.
        ListenerRegistration listenerRegistration = (ListenerRegistration) connection.listenerRegistrations.remove(this.listenerKey);
        CompletionSource completionSource = this.completer;
        Boolean result = Boolean.FALSE;
        // The task is completed directly with Boolean.FALSE instead of through fail, so a
        // successful removal always yields false.
        completionSource.task.complete(result);
    }
}
