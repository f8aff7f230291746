package framework;

import java.util.ArrayList;

/**
 * Stand-in for the module framework's service interface (the host program that loads this
 * module into other apps cannot run here). A bound framework answers through it with its name,
 * its version and the host apps in the module's scope.
 */
public interface FrameworkProvider {
    ArrayList<String> getScopes();

    String getName();

    String getVersion();
}
