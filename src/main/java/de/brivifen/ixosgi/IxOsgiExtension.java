/*
 * Declares the ixOsgi build-script block as abstract Gradle properties that Gradle implements at
 * creation time. IxOsgiPlugin and Utils read them after evaluation to validate the IX version,
 * enable or disable tasks and derive the bundle names.
 */
package de.brivifen.ixosgi;

import org.gradle.api.provider.Property;

/**
 * Extension for ix-osgi config.
 */
public abstract class IxOsgiExtension {

    public abstract Property<Boolean> getCreateManifest();

    /**
     * Must be 20 or 23; IxOsgiPlugin fails the build if it is unset or holds any other value.
     */
    public abstract Property<Integer> getIxMajorVersion();

    // if not set, don't copy artifact
    public abstract Property<String> getCopyJarToEloinstProject();

    public abstract Property<Boolean> getAddJavaCompatability();

    public abstract Property<Boolean> getAddRepository();

    public abstract Property<Boolean> getAddDependencies();

    public abstract Property<Boolean> getAddRestDependencies();

    public abstract Property<String> getBundleSymbolicName();

    public abstract Property<String> getBundleActivator();

    // for the exec tasks
    public abstract Property<String> getUrl();

    public abstract Property<String> getUsername();

    public abstract Property<String> getPassword();
}
