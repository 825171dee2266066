package de.brivifen.ixosgi.task;

import de.elo.ix.client.IXConnFactory;
import de.elo.ix.client.IXConnection;
import de.brivifen.ixosgi.Constants;
import de.brivifen.ixosgi.IxOsgiExtension;
import de.brivifen.ixosgi.Utils;

import org.gradle.api.DefaultTask;

/**
 * Base of the tasks that talk to the ELO IX server: connection and bundle operations.
 */
public abstract class GeneralPluginTask extends DefaultTask {

    /**
     * Bundle-SymbolicName of this project; set by the task action before it connects.
     */
    protected String bundleSymbolicName;

    protected GeneralPluginTask() {
        setGroup(Constants.NAME_GROUP_ELO);
    }

    /**
     * Connects with url, username and password of the ixOsgi extension.
     */
    protected IXConnection createIxConnection() {
        IxOsgiExtension extension = Utils.getExtension(getProject());
        String url = extension.getUrl().get();
        getLogger().lifecycle("Connect to {}", url);
        return new IXConnFactory(url, Constants.NAME_IX_APPLICATION, Constants.VERSION_IX_APPLICATION)
                .create(extension.getUsername().getOrNull(), extension.getPassword().getOrNull(), Constants.NAME_IX_APPLICATION, null);
    }

    /**
     * Path of the jar that the jar task builds.
     */
    protected String getJarTaskOutput() {
        return Utils.getJarArchive(getProject()).getAbsolutePath();
    }

    protected void uploadBundle(String jarPath, String bsn, IXConnection ixConnection) {
        getLogger().lifecycle("Upload plugin={} from {}", bsn, jarPath);
        ixConnection.uploadPlugin(jarPath);
    }

    protected void startBundle(String bsn, IXConnection ixConnection) {
        getLogger().lifecycle("Start plugin={}", bsn);
        ixConnection.startPlugin(bsn);
    }

    /**
     * Stops the bundle; one that the server doesn't hold is reported and skipped.
     */
    protected void stopBundle(String bsn, IXConnection ixConnection) {
        if (isNotInstalled(bsn, ixConnection)) {
            return;
        }
        getLogger().lifecycle("Stop plugin={}", bsn);
        ixConnection.stopPlugin(bsn);
    }

    /**
     * Uninstalls the bundle; one that the server doesn't hold is reported and skipped.
     */
    protected void uninstallBundle(String bsn, IXConnection ixConnection) {
        if (isNotInstalled(bsn, ixConnection)) {
            return;
        }
        getLogger().lifecycle("Uninstall plugin={}", bsn);
        ixConnection.uninstallPlugin(bsn);
    }

    private boolean isNotInstalled(String bsn, IXConnection ixConnection) {
        if (ixConnection.isPluginInstalled(bsn)) {
            return false;
        }
        getLogger().lifecycle("Plugin={} is not installed", bsn);
        return true;
    }
}
