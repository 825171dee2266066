/*
 * Pins the Java plugin's source and target compatibility to the Java version that belongs to
 * ixMajorVersion when addJavaCompatability is set. The flag and the version are read when the
 * action runs; an unset flag leaves Gradle's default, the running JVM's version.
 */
package de.brivifen.ixosgi.actions;

import de.brivifen.ixosgi.IxOsgiExtension;
import de.brivifen.ixosgi.Utils;

import org.gradle.api.Action;
import org.gradle.api.JavaVersion;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.plugins.JavaPluginExtension;

/**
 * Sets source and target compatibility to the Java version of the IX version when
 * addJavaCompatability is true: 11 for IX 20, 17 for IX 23.
 */
class ConfigureJavaCompatibilityAction implements Action<Plugin> {

    private final Project project;

    ConfigureJavaCompatibilityAction(Project project) {
        this.project = project;
    }

    @Override
    public void execute(Plugin plugin) {
        IxOsgiExtension extension = Utils.getExtension(project);
        if (extension.getAddJavaCompatability().getOrElse(false)) {
            // Any value other than 23 maps to Java 11; an unset ixMajorVersion makes get() throw.
            JavaVersion javaVersion = extension.getIxMajorVersion().get() == 23
                    ? JavaVersion.VERSION_17 : JavaVersion.VERSION_11;
            project.getLogger().info("ConfigureJavaCompatibilityAction: set Java compatibility {}", javaVersion);
            // getByType throws when no JavaPluginExtension is registered, so the java plugin must
            // be applied before this runs.
            JavaPluginExtension java = project.getExtensions().getByType(JavaPluginExtension.class);
            java.setSourceCompatibility(javaVersion);
            java.setTargetCompatibility(javaVersion);
        }
    }
}
