/*
 * Replaces the project's bundle on the server in four steps over one connection, which
 * try-with-resources closes even when a step fails.
 */
package de.brivifen.ixosgi.task;

import de.elo.ix.client.IXConnection;
import de.brivifen.ixosgi.Utils;

import org.gradle.api.tasks.TaskAction;

/**
 * Task to install the compiled plugin on the ELO IX Server, replacing an installed one.
 */
public abstract class InstallPluginTask extends GeneralPluginTask {

    @TaskAction
    public void installOsgiBundle() {
        bundleSymbolicName = Utils.getBundleSymbolicName(getProject());
        getLogger().lifecycle("Prepare to install plugin={}", bundleSymbolicName);

        try (IXConnection ixConnection = createIxConnection()) {
            // Stop and uninstall skip a bundle the server doesn't hold, so a first install works;
            // uninstall must precede upload, which refuses an installed bundle.
            stopBundle(bundleSymbolicName, ixConnection);
            uninstallBundle(bundleSymbolicName, ixConnection);
            uploadBundle(getJarTaskOutput(), bundleSymbolicName, ixConnection);
            startBundle(bundleSymbolicName, ixConnection);
        }
    }
}
