/*
 * Wires the ixOsgi Gradle plugin into a project. apply creates the ixOsgi extension, hooks the
 * embedded-configuration action to the plugin id and defers everything else until after
 * evaluation, when the values from the build script can be read. onAfterEvaluate then validates
 * ixMajorVersion, attaches the dependency, Java compatibility and repository actions, and
 * registers the five IX tasks. Finally it makes the jar task depend on manifest creation and take
 * the bundle symbolic name as its archive base name.
 */
package de.brivifen.ixosgi;

import de.brivifen.ixosgi.actions.ActionFactory;
import de.brivifen.ixosgi.task.CopyJarToEloinstProjectTask;
import de.brivifen.ixosgi.task.CreateManifestTask;
import de.brivifen.ixosgi.task.InstallDependeePluginTask;
import de.brivifen.ixosgi.task.InstallPluginTask;
import de.brivifen.ixosgi.task.UninstallPluginTask;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.provider.Property;
import org.gradle.jvm.tasks.Jar;

public class IxOsgiPlugin implements Plugin<Project> {

    @Override
    public void apply(Project project) {

        project.getExtensions().create(Constants.NAME_EXTENSION, IxOsgiExtension.class);

        // The action looks up the api configuration and the jar task, so both must already exist
        // when a plugin with this id is present.
        project.getPlugins().withId(Constants.ID_PLUGIN_IXOSGI, ActionFactory.createEmbeddedConfigurationAction(project));

        // Deferred so that the values set in the ixOsgi block are visible to the checks and task
        // settings below.
        project.afterEvaluate(p -> onAfterEvaluate(p));
    }

    /**
     * Definiere Tasks:
     * - installIxPlugin: Installiere IX Plugin auf Server
     * - uninstallIxPlugin: Entferne IX Plugin auf Server
     * - createIxPluginManifest: Erzeuge MANIFEST
     * - copyJarToEloinstProject: Kopiere Artefakt in das IX-Plug-ins Projekt
     * - installDependeeIxPlugin: Installiere IX Plugin samt abhängiger Plugins auf Server
     *
     * @param project
     */
    private void onAfterEvaluate(final Project project) {
        // register configurations and actions:
        IxOsgiExtension ixOsgiExtension = Utils.getExtension(project);

        // Validation comes first, so an unset or unsupported version stops the build before any
        // action or task is registered.
        validateIxMajorVersion(ixOsgiExtension);

        project.getPlugins().withId(Constants.ID_PLUGIN_IXOSGI, ActionFactory.createDependenciesAction(project));
        project.getPlugins().withId(Constants.ID_PLUGIN_IXOSGI, ActionFactory.createJavaCompatibilityAction(project));
        project.getPlugins().withId(Constants.ID_PLUGIN_IXOSGI, ActionFactory.createRepositoriesAction(project));

        // register tasks
        project.getTasks().register("installIxPlugin", InstallPluginTask.class,
                task -> task.dependsOn("jar"));

        project.getTasks().register("uninstallIxPlugin", UninstallPluginTask.class);

        // The task is enabled unless createManifest is explicitly set to false; an unset flag
        // counts as true.
        project.getTasks().register("createIxPluginManifest", CreateManifestTask.class,
                task -> task.setEnabled(ixOsgiExtension.getCreateManifest().getOrElse(true))
        );

        project.getTasks().register("copyJarToEloinstProject", CopyJarToEloinstProjectTask.class,
                task -> {
                    // Without a target directory the task stays registered but disabled, so Gradle
                    // skips it.
                    if (ixOsgiExtension.getCopyJarToEloinstProject().getOrNull() == null) {
                        task.setEnabled(false);
                    }
                    task.dependsOn("jar");
                }
        );

        project.getTasks().register("installDependeeIxPlugin", InstallDependeePluginTask.class,
                task -> task.dependsOn("jar"));

        // Needs a task named jar of type Jar; Utils returns null if no such task exists.
        Jar jarTask = Utils.getJarTask(project);
        jarTask.dependsOn("createIxPluginManifest");
        // With no bundleSymbolicName set, the base name is group.name, e.g. group com.acme and
        // project foo give com.acme.foo.
        jarTask.getArchiveBaseName().set(Utils.getBundleSymbolicName(project));
    }

    private void validateIxMajorVersion(IxOsgiExtension ixOsgiExtension) {
        Property<Integer> ixMajorVersion = ixOsgiExtension.getIxMajorVersion();

        if (!ixMajorVersion.isPresent()) {
            throw new IllegalArgumentException("ixMajorVersion in ixOsgi is not set. Possible Values: 20, 23");
        }

        // Any value other than 20 or 23, e.g. 22, is rejected here.
        if (ixMajorVersion.get() != 20 && ixMajorVersion.get() != 23) {
            throw new IllegalArgumentException("ixMajorVersion in ixOsgi has unsupported value. Possible Values: 20, 23");
        }
    }
}
