/*
 * Adds an embedded configuration whose dependencies also reach the api configuration, and makes
 * the jar task copy the files that this configuration resolves to into OSGI-INF/lib/ inside the
 * built jar.
 */
package de.brivifen.ixosgi.actions;

import de.brivifen.ixosgi.Constants;
import de.brivifen.ixosgi.Utils;

import org.gradle.api.Action;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.artifacts.Configuration;
import org.gradle.jvm.tasks.Jar;

class ConfigureEmbeddedConfigurationAction implements Action<Plugin> {

    private final Project project;

    ConfigureEmbeddedConfigurationAction(Project project) {
        this.project = project;
    }

    @Override
    public void execute(Plugin plugin) {
        project.getLogger().info("ConfigureEmbeddedConfigurationAction: add embedded configuration");
        // Gradle's create throws if a configuration with this name already exists, so this action
        // must run only once per project.
        Configuration embeddedConfiguration = project.getConfigurations().create(Constants.NAME_CONFIGURATION_EMBEDDED);
        project.getConfigurations().getByName("api").extendsFrom(embeddedConfiguration);

        Jar jarTask = Utils.getJarTask(project);
        jarTask.into(Constants.NAME_FOLDER_LIBRARIES, spec -> spec.from(embeddedConfiguration));
    }
}
