/*
 * Builds one of three components, chosen by the kind field set in the constructor: an
 * MlKitInitializer for 0, a StatsLogger for 1, and a CoreLogger for any other value. Each branch
 * casts the create() argument to the options type it expects, takes the ComponentContext
 * singleton, and passes its application context and its SharedSettings entry to the new object.
 * The 0 branch also initializes TransportHost with the application context and asks it for a
 * factory for the default destination before building. An argument of the wrong options type makes
 * the cast throw ClassCastException.
 */
package app.bootstrap;

import android.content.Context;

import app.core.CoreContext;
import app.core.CoreLogger;
import app.core.CoreOptions;
import app.destination.TransportDestination;
import app.encoding.Encoding;
import app.factory.LazyFactory;
import app.mlkit.ComponentContext;
import app.mlkit.SharedSettings;
import app.provider.SwitchSupplier;
import app.runtime.TransportHost;
import app.stats.StatsContext;
import app.stats.StatsLogger;
import app.stats.StatsOptions;

import java.util.ArrayList;

public final class ComponentFactory extends LazyFactory {

    // Selects which component create() builds.
    public final int kind;

    public ComponentFactory(int result) {
        super(1);
        this.kind = result;
    }

    @Override
    public final Object create(Object obj) {
        // Anything other than 0 or 1, including negative values, falls through to the CoreLogger
        // branch.
        switch (kind) {
            case 0:
                InitializerOptions initializerOptions = (InitializerOptions) obj;
                // Reading this static field makes MlKitInitializer's class initialization, which
                // builds its module-name filter, run before the constructor call below.
                Object impl = MlKitInitializer.moduleNames;

                ComponentContext componentContext = ComponentContext.getInstance();
                Context context = ComponentContext.getInstance().getApplicationContext();
                ArrayList arrayList = new ArrayList();
                SwitchSupplier supplier = new SwitchSupplier(22);
                TransportDestination destination = TransportDestination.DEFAULT;
                // TransportHost is initialized with the application context before getInstance()
                // is called on it on the next line.
                TransportHost.initialize(context);
                TransportHost.getInstance().newFactory(destination);
                TransportDestination.SUPPORTED_ENCODINGS.contains(new Encoding("json"));
                arrayList.add(supplier);
                Context appContext = componentContext.getApplicationContext();
                // The SharedSettings cast relies on the component context returning an object of
                // that class for the SharedSettings key.
                return new MlKitInitializer(appContext, (SharedSettings) componentContext.get(SharedSettings.class));
            case 1:
                StatsOptions controlResult = (StatsOptions) obj;
                Object impl1 = StatsLogger.moduleNames;

                ComponentContext componentContext2 = ComponentContext.getInstance();
                Context context2 = ComponentContext.getInstance().getApplicationContext();
                // The stats context joins the application context with the caller's StatsOptions
                // and goes to the logger along with the shared settings.
                StatsContext statsContext = new StatsContext(context2, controlResult);
                Context appContext2 = componentContext2.getApplicationContext();
                return new StatsLogger(appContext2, (SharedSettings) componentContext2.get(SharedSettings.class), statsContext);
            default:
                CoreOptions coreOptions = (CoreOptions) obj;
                Object impl2 = CoreLogger.moduleNames;

                ComponentContext componentContext3 = ComponentContext.getInstance();
                Context context3 = ComponentContext.getInstance().getApplicationContext();
                // The options' name is read separately below and passed as the logger's fourth
                // argument, next to the core context built from the same options.
                CoreContext coreContext = new CoreContext(context3, coreOptions, 0);
                Context appContext3 = componentContext3.getApplicationContext();
                String str = coreOptions.name;
                return new CoreLogger(appContext3, (SharedSettings) componentContext3.get(SharedSettings.class), coreContext, str);
        }
    }
}
