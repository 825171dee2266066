/*
 * Collects the OSGi bundle headers from the project and writes them into the jar task's manifest,
 * so this task has to run before the jar task writes its archive. The LinkedHashMap keeps the
 * headers in the order they are put.
 */
package de.brivifen.ixosgi.task;

import de.brivifen.ixosgi.Constants;
import de.brivifen.ixosgi.Utils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.gradle.api.DefaultTask;
import org.gradle.api.Project;
import org.gradle.api.tasks.TaskAction;

/**
 * Task to put the OSGi bundle headers into the manifest of the jar task.
 */
public abstract class CreateManifestTask extends DefaultTask {

    public CreateManifestTask() {
        setGroup(Constants.NAME_GROUP_ELO);
    }

    @TaskAction
    public void createManifest() {
        Project project = getProject();
        Map<String, Object> attributes = new LinkedHashMap<>();
        // Value 2 marks the OSGi Release 4 manifest syntax.
        attributes.put(Constants.MANIFEST_KEY_BUNDLE_MANIFEST_VERSION, "2");
        attributes.put(Constants.MANIFEST_KEY_BUNDLE_SYMBOLIC_NAME, Utils.getBundleSymbolicName(project));
        attributes.put(Constants.MANIFEST_KEY_BUNDLE_VERSION, project.getVersion().toString());
        attributes.put(Constants.MANIFEST_KEY_BUNDLE_ACTIVATOR, Utils.getBundleActivator(project));

        // Embedded jars are packed under OSGI-INF/lib/ and must be on the bundle's class path.
        Set<File> embeddedJars = project.getConfigurations().getByName(Constants.NAME_CONFIGURATION_EMBEDDED).getFiles();
        // With no embedded jars the Bundle-ClassPath header is left out entirely.
        if (!embeddedJars.isEmpty()) {
            // '.' keeps the bundle's own classes on the class path; each embedded jar follows, so
            // one lib.jar gives '.,OSGI-INF/lib/lib.jar'.
            StringBuilder classPath = new StringBuilder(".");
            embeddedJars.forEach(jar -> classPath.append(',').append(Constants.NAME_FOLDER_LIBRARIES).append(jar.getName()));
            attributes.put(Constants.MANIFEST_KEY_BUNDLE_CLASSPATH, classPath.toString());
        }

        getLogger().info("Manifest attributes: {}", attributes);
        // attributes adds to the main attributes already set rather than replacing the manifest.
        Utils.getJarTask(project).getManifest().attributes(attributes);
    }
}
