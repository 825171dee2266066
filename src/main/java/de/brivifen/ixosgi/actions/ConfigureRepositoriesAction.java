/*
 * Registers Maven Central, which Gradle names MavenRepo, when addRepository is set; an unset flag
 * counts as false, and the flag is read when the action runs.
 */
package de.brivifen.ixosgi.actions;

import de.brivifen.ixosgi.Utils;

import org.gradle.api.Action;
import org.gradle.api.Plugin;
import org.gradle.api.Project;

/**
 * Adds Maven Central to the project's repositories when addRepository is true.
 */
class ConfigureRepositoriesAction implements Action<Plugin> {

    private final Project project;

    ConfigureRepositoriesAction(Project project) {
        this.project = project;
    }

    @Override
    public void execute(Plugin plugin) {
        if (Utils.getExtension(project).getAddRepository().getOrElse(false)) {
            project.getLogger().info("ConfigureRepositoriesAction: add mavenCentral");
            project.getRepositories().mavenCentral();
        }
    }
}
