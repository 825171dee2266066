/*
 * Creates the four project-bound configuration actions that IxOsgiPlugin passes to
 * getPlugins().withId. Each method returns a new action that holds the given project, and the
 * private constructor prevents instances.
 */
package de.brivifen.ixosgi.actions;

import org.gradle.api.Project;

/**
 * Simple factory to create the actions used in {@link de.brivifen.ixosgi.IxOsgiPlugin}.
 */
public class ActionFactory {
    private ActionFactory() {
        // NOOP
    }

    public static ConfigureDependenciesAction createDependenciesAction(Project project) {
        return new ConfigureDependenciesAction(project);
    }

    /**
     * IxOsgiPlugin uses this one in apply; it registers the other three after evaluation.
     */
    public static ConfigureEmbeddedConfigurationAction createEmbeddedConfigurationAction(Project project) {
        return new ConfigureEmbeddedConfigurationAction(project);
    }

    public static ConfigureJavaCompatibilityAction createJavaCompatibilityAction(Project project) {
        return new ConfigureJavaCompatibilityAction(project);
    }

    public static ConfigureRepositoriesAction createRepositoriesAction(Project project) {
        return new ConfigureRepositoriesAction(project);
    }
}
