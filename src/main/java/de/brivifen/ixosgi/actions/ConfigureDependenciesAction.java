/*
 * Adds compile-only dependencies when the ixOsgi extension asks for them: the OSGi core API for
 * addDependencies and a JAX-RS API for addRestDependencies, with ixMajorVersion picking the
 * package family. Both flags are read when the action runs, so settings made after that have no
 * effect here.
 */
package de.brivifen.ixosgi.actions;

import de.brivifen.ixosgi.Constants;
import de.brivifen.ixosgi.IxOsgiExtension;
import de.brivifen.ixosgi.Utils;

import org.gradle.api.Action;
import org.gradle.api.Plugin;
import org.gradle.api.Project;

/**
 * Adds the OSGi core API and, when asked, the REST API of the IX version as compileOnly
 * dependencies: javax for IX 20, jakarta for IX 23.
 */
class ConfigureDependenciesAction implements Action<Plugin> {

    private final Project project;

    ConfigureDependenciesAction(Project project) {
        this.project = project;
    }

    @Override
    public void execute(Plugin plugin) {
        IxOsgiExtension extension = Utils.getExtension(project);
        // An unset flag counts as false, so by default nothing is added.
        if (extension.getAddDependencies().getOrElse(false)) {
            project.getLogger().info("ConfigureDependenciesAction: add OSGi dependencies");
            project.getDependencies().add(Constants.NAME_CONFIGURATION_COMPILE_ONLY, Constants.DEPENDENCY_OSGI_CORE);
        }
        if (extension.getAddRestDependencies().getOrElse(false)) {
            project.getLogger().info("ConfigureDependenciesAction: add REST dependencies");
            // Any value other than 23, 20 included, selects javax; an unset ixMajorVersion makes
            // get() throw.
            project.getDependencies().add(Constants.NAME_CONFIGURATION_COMPILE_ONLY, extension.getIxMajorVersion().get() == 23
                    ? Constants.DEPENDENCY_JAKARTA_WS_RS : Constants.DEPENDENCY_JAVAX_WS_RS);
        }
    }
}
