/*
 * Static helpers shared by the plugin, its actions and its tasks: lookups of the ixOsgi extension
 * and the jar task, defaults for the bundle symbolic name and activator, jar file names built from
 * a manifest's symbolic name and version, and the directory that is searched for other bundles.
 */
package de.brivifen.ixosgi;

import java.io.File;
import java.nio.file.Path;
import java.util.jar.Manifest;

import org.gradle.api.Project;
import org.gradle.jvm.tasks.Jar;

/**
 * This is this only utility class. Put some methods here that otherwise would be violating code duplications.
 */
public class Utils {

    private Utils() {
        // util methods
    }

    public static IxOsgiExtension getExtension(Project project) {
        return project.getExtensions().getByType(IxOsgiExtension.class);
    }

    /**
     * Returns null when the project has no task named jar; a task of another type with that name
     * fails the cast.
     */
    public static Jar getJarTask(Project project) {
        // TODO use TaskContainer#named here?
        return (Jar) project.getTasks().findByName("jar");
    }

    /**
     * The archive that the jar task builds.
     */
    public static File getJarArchive(Project project) {
        return getJarTask(project).getArchiveFile().get().getAsFile();
    }

    public static String getBundleSymbolicName(final Project project) {
        IxOsgiExtension extension = Utils.getExtension(project);
        // Falls back to group plus name, e.g. com.acme and foo give com.acme.foo.
        return extension.getBundleSymbolicName().orElse(project.getGroup() + "." + project.getName()).get();
    }

    public static String getBundleActivator(final Project project) {
        IxOsgiExtension extension = Utils.getExtension(project);
        // Falls back to the symbolic name plus .Activator, e.g. com.acme.foo.Activator.
        return extension.getBundleActivator().orElse(getBundleSymbolicName(project) + ".Activator").get();
    }

    public static String getBundleSymbolicNameFromManifest(Manifest manifest) {
        return manifest.getMainAttributes().getValue(Constants.MANIFEST_KEY_BUNDLE_SYMBOLIC_NAME);
    }

    public static String getBundleVersionFromManifest(Manifest manifest) {
        return manifest.getMainAttributes().getValue(Constants.MANIFEST_KEY_BUNDLE_VERSION);
    }

    public static String buildJarName(String bsn, String version) {
        // For example, com.acme.foo and 1.2.0 give com.acme.foo-1.2.0.jar; a missing manifest
        // header puts the text null into the name.
        return bsn + "-" + version + Constants.JAR_FILE_EXTENSION;
    }

    public static String getJarNameFromManifest(Manifest manifest) {
        String version = Utils.getBundleVersionFromManifest(manifest);
        String bsn = Utils.getBundleSymbolicNameFromManifest(manifest);

        return buildJarName(bsn, version);
    }

    public static Path getSolutionsDirectory(Project project) {
        // Two levels above the project directory, e.g. /work/repo/plugins/foo gives /work/repo.
        return project.getProjectDir().toPath().getParent().getParent();
    }
}
