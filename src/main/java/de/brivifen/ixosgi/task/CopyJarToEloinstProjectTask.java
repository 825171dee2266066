/*
 * Copies the jar task's archive into a plug-in folder below the directory named by
 * copyJarToEloinstProject, choosing the folder by ixMajorVersion and overwriting an earlier copy
 * that has the same file name.
 */
package de.brivifen.ixosgi.task;

import de.brivifen.ixosgi.Constants;
import de.brivifen.ixosgi.IxOsgiExtension;
import de.brivifen.ixosgi.Utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;

/**
 * Task to copy the built jar into the IX plug-ins folder of the ELO install project, the jakarta
 * one for IX 23 and the javax one for IX 20.
 */
public abstract class CopyJarToEloinstProjectTask extends DefaultTask {

    public CopyJarToEloinstProjectTask() {
        setGroup(Constants.NAME_GROUP_ELO);
    }

    @TaskAction
    public void copyJar() {
        IxOsgiExtension extension = Utils.getExtension(getProject());
        String pluginFolder = extension.getIxMajorVersion().get() == 23
                ? Constants.Output.IX_PLUGIN_JAKARTA_FOLDER : Constants.Output.IX_PLUGIN_JAVAX_FOLDER;
        // project.file resolves a relative setting from the project folder, so '../../eloinst'
        // from solution/demo gives the eloinst folder beside solution.
        Path targetDirectory = getProject().file(extension.getCopyJarToEloinstProject().get()).toPath().resolve(pluginFolder);
        Path jar = Utils.getJarArchive(getProject()).toPath();

        getLogger().lifecycle("Copy {} to {}", jar.getFileName(), targetDirectory);
        try {
            // Missing folders are created; the jar itself must already be built, or the copy
            // fails.
            Files.createDirectories(targetDirectory);
            Files.copy(jar, targetDirectory.resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Wrapped because copyJar declares no checked exceptions.
            throw new UncheckedIOException(e);
        }
    }
}
