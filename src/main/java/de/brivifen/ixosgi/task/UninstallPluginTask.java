/*
 * Gradle task that connects to the IX server and uninstalls the project's bundle, named by the
 * configured or default symbolic name; the try block closes the connection afterwards.
 */
package de.brivifen.ixosgi.task;

import de.elo.ix.client.IXConnection;
import de.brivifen.ixosgi.Utils;

import org.gradle.api.tasks.TaskAction;

/**
 * Task to uninstall a plugin from the ELO IX Server.
 */
public abstract class UninstallPluginTask extends GeneralPluginTask {

    @TaskAction
    public void uninstallOsgiBundle() {
        bundleSymbolicName = Utils.getBundleSymbolicName(getProject());
        getLogger().lifecycle("Prepare to uninstall plugin={}", bundleSymbolicName);

        try (IXConnection ixConnection = createIxConnection()) {
            uninstallBundle(bundleSymbolicName, ixConnection);
        }
    }
}
