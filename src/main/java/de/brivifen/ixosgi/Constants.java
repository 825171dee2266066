/*
 * Holds the string literals shared across the plugin: the plugin id and extension name, task group
 * names, configuration names, OSGi manifest header keys, Maven coordinates of the added
 * dependencies and folder names inside and outside the built jar. The private constructors keep
 * this class and Output from being instantiated.
 */
package de.brivifen.ixosgi;

/**
 * Just some hardcoded constants.
 */
public class Constants {
    private Constants() {
        // just some constants, no instances needed
    }

    /**
     * IxOsgiPlugin passes this id to getPlugins().withId, so the actions it registers run once a
     * plugin with this id is applied to the project.
     */
    public static final String ID_PLUGIN_IXOSGI = "de.brivifen.ix-osgi";
    public static final String NAME_EXTENSION = "ixOsgi";
    public static final String NAME_GROUP_ELO = "elo";
    public static final String NAME_GROUP_DEV = "elo dev";
    public static final String NAME_CONFIGURATION_EMBEDDED = "embedded";
    /**
     * ConfigureEmbeddedConfigurationAction copies the files of the embedded configuration into
     * this path inside the built jar; the trailing slash is part of the value.
     */
    public static final String NAME_FOLDER_LIBRARIES = "OSGI-INF/lib/";
    public static final String MANIFEST_FILENAME = "MANIFEST.MF";
    public static final String MANIFEST_KEY_BUNDLE_SYMBOLIC_NAME = "Bundle-SymbolicName";
    public static final String MANIFEST_KEY_IMPORT_PACKAGE = "Import-Package";
    public static final String MANIFEST_KEY_BUNDLE_VERSION = "Bundle-Version";
    public static final String MANIFEST_KEY_BUNDLE_MANIFEST_VERSION = "Bundle-ManifestVersion";
    public static final String MANIFEST_KEY_BUNDLE_ACTIVATOR = "Bundle-Activator";
    public static final String MANIFEST_KEY_BUNDLE_CLASSPATH = "Bundle-ClassPath";
    public static final String NAME_CONFIGURATION_COMPILE_ONLY = "compileOnly";
    public static final String DEPENDENCY_OSGI_CORE = "org.osgi:osgi.core:8.0.0";
    public static final String DEPENDENCY_JAVAX_WS_RS = "javax.ws.rs:javax.ws.rs-api:2.1.1";
    public static final String DEPENDENCY_JAKARTA_WS_RS = "jakarta.ws.rs:jakarta.ws.rs-api:3.1.0";
    /**
     * Application name and version this plugin gives when it connects to the ELO IX server.
     */
    public static final String NAME_IX_APPLICATION = "ix-osgi";
    public static final String VERSION_IX_APPLICATION = "1.0.0";
    public static final String JAR_FILE_EXTENSION = ".jar";
    /**
     * InstallDependeePluginTask skips any path containing this text, which also covers the jakarta
     * and javax folder names in Output because both start with it.
     */
    public static final String ELO_INST_PROJECT_JAR_DIRECTORY = "IX Plug-ins";

    public static class Output {
        private Output() {
        }

        public static final String IX_PLUGIN_JAKARTA_FOLDER = "IX Plug-ins - jakarta";
        public static final String IX_PLUGIN_JAVAX_FOLDER = "IX Plug-ins - javax";
    }
}
