/*
 * Runs a registered remote method against a connected client and reports the outcome through a
 * CompletionSource. The TaskRegistration supplies the required features, the auto-resolve flag and
 * the remote call itself. Failures become failed completions. A RemoteException is first turned
 * into a Status and then into a StatusException. trackCompletion records the completion source in
 * a CallTracker's pending map and adds a listener callback to the source's task on the default
 * executor.
 */
package app.services;

import support.CallTracker;
import support.TaskRegistration;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

import java.util.Map;

import api.ResolvableStatusException;
import api.StatusException;
import core.CompletionSource;
import core.DefaultExecutors;
import core.ListenerEntry;
import core.PendingTask;
import core.TaskExecutor;
import errors.ExceptionMapper;
import holders.ValueHolder;

public final class FeatureCall extends ApiCall {

    public final CompletionSource completer;

    public final TaskRegistration registration;

    public final ExceptionMapper callbackHolder;

    public FeatureCall(int i, TaskRegistration taskRegistration, CompletionSource completionSource, ExceptionMapper exceptionMapper) {
        super(i);
        this.completer = completionSource;
        this.registration = taskRegistration;
        this.callbackHolder = exceptionMapper;
        // The check runs in the constructor, so a kind 2 call with an auto-resolving registration
        // is never created.
        if (i == 2 && taskRegistration.autoResolveMissingFeatures) {
            throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
        }
    }

    @Override // gmsapi.ApiCall
    public final boolean autoResolvesMissingFeatures(ConnectionManager connection) {
        return this.registration.autoResolveMissingFeatures;
    }

    @Override // gmsapi.ApiCall
    public final Feature[] requiredFeatures(ConnectionManager connection) {
        return (Feature[]) this.registration.features;
    }

    @Override // gmsapi.ApiCall
    public final void reportStatus(Status status) {
        this.callbackHolder.getClass();
        // A status carrying a resolution becomes a resolvable exception
        StatusException exception = status.n != null ? new ResolvableStatusException(status) : new StatusException(status);
        this.completer.fail(exception);
    }

    @Override // gmsapi.ApiCall
    public final void reportException(RuntimeException runtimeException) {
        this.completer.fail(runtimeException);
    }

    @Override // gmsapi.ApiCall
    public final void run(ConnectionManager connection) throws DeadObjectException {
        CompletionSource completionSource = this.completer;
        try {
            if (false) {
                throw new DeadObjectException();
            }
            ((RemoteCall) ((ValueHolder) this.registration.remoteCall).value).accept(connection.client, completionSource);
        } catch (DeadObjectException e3) {
            // A DeadObjectException is passed on to run's caller rather than failing the task
            // here.
            throw e3;
        } catch (RemoteException e4) {
            // Any other remote failure is turned into a Status and failed through reportStatus.
            reportStatus(ApiCall.toStatus(e4));
        } catch (RuntimeException e5) {
            // Runtime errors from the remote call fail the task directly, without a Status.
            completionSource.fail(e5);
        }
    }

    @Override // gmsapi.ApiCall
    public final void trackCompletion(CallTracker tracker, boolean value) {
        Boolean bool = Boolean.valueOf(value);
        Map map = (Map) tracker.pending;
        CompletionSource completionSource = this.completer;
        // The completion source is stored with the given flag before the listener is attached to
        // its task.
        map.put(completionSource, bool);
        CallTracker callback = new CallTracker(16, tracker, completionSource, false);
        PendingTask task = completionSource.task;
        task.getClass();
        TaskExecutor executor = DefaultExecutors.DEFAULT;
        ListenerEntry entry = new ListenerEntry(executor, callback);
        // The listener runs on DefaultExecutors.DEFAULT and is given the tracker and this call's
        // completion source.
        task.listeners.enqueue(entry);
        task.notifyListeners();
    }
}
