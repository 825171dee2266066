/*
 * Builds throwaway plugin projects in a temporary folder, evaluates them through GradleRunner and
 * checks the outcome: the built jar's entries and manifest, the messages for a missing or
 * unsupported ixMajorVersion, the repositories, compileOnly dependencies and Java compatibility
 * set by the add flags, and where the jar is copied. Every project is written by TestProjects with
 * group com.example and version 1.0.0, and tasks are run together with their dependencies through
 * GradleRunner.run.
 */
package de.brivifen.ixosgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.gradle.api.JavaVersion;
import org.gradle.api.Project;
import org.gradle.api.plugins.JavaPluginExtension;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import runner.GradleRunner;

/**
 * The build set-up: embedded jars, jar name, manifest, ixMajorVersion check, add* settings and
 * the copy into the ELO install project.
 */
class IxOsgiPluginTest {

    /**
     * JUnit gives each test a fresh folder, so no state carries over between tests.
     */
    @TempDir
    Path dir;

    /**
     * Writes an empty lib.jar, evaluates a project with ixMajorVersion 23 plus the given settings
     * and lines, puts lib.jar into the embedded configuration, runs the jar task after its
     * dependencies and opens the archive; callers must close the returned JarFile.
     */
    private JarFile buildJar(String ixOsgiSettings, String script) throws IOException {
        Path projectDir = dir.resolve("solution/demo");
        TestProjects.writeJar(projectDir.resolve("lib.jar"));
        Project project = TestProjects.evaluate(projectDir, "ixMajorVersion = 23\n" + ixOsgiSettings,
                "dependencies { embedded files('lib.jar') }\n" + script);
        GradleRunner.run(project.getTasks().getByName("jar"), new HashSet<>());
        // The test expects the archive under the bundle name com.example.demo and version 1.0.0,
        // which fixes the naming scheme.
        return new JarFile(projectDir.resolve("build/libs/com.example.demo-1.0.0.jar").toFile());
    }

    @Test
    void jarIsNamedAfterBundleAndPacksEmbeddedJars() throws IOException {
        try (JarFile jar = buildJar("", "")) {
            // The embedded jar has to be packed under OSGI-INF/lib with its own file name.
            assertNotNull(jar.getEntry("OSGI-INF/lib/lib.jar"));
        }
    }

    @Test
    void manifestCarriesBundleHeaders() throws IOException {
        try (JarFile jar = buildJar("bundleActivator = 'com.example.demo.internal.Activator'", "")) {
            Attributes attributes = jar.getManifest().getMainAttributes();
            assertEquals("2", attributes.getValue("Bundle-ManifestVersion"));
            assertEquals("com.example.demo", attributes.getValue("Bundle-SymbolicName"));
            assertEquals("1.0.0", attributes.getValue("Bundle-Version"));
            assertEquals("com.example.demo.internal.Activator", attributes.getValue("Bundle-Activator"));
            // '.' comes first, then the single embedded jar.
            assertEquals(".,OSGI-INF/lib/lib.jar", attributes.getValue("Bundle-ClassPath"));
        }
    }

    @Test
    void manifestIsLeftToBuildScriptWhenCreateManifestIsFalse() throws IOException {
        // With createManifest false the script's own attribute must survive and no bundle header
        // may appear.
        try (JarFile jar = buildJar("createManifest = false", "jar { manifest { attributes('X-Own': 'yes') } }")) {
            Attributes attributes = jar.getManifest().getMainAttributes();
            assertEquals("yes", attributes.getValue("X-Own"));
            assertNull(attributes.getValue("Bundle-SymbolicName"));
        }
    }

    @Test
    void ixMajorVersionMustBeSetTo20Or23() {
        // An empty ixOsgi block leaves ixMajorVersion unset.
        assertEquals("ixMajorVersion in ixOsgi is not set. Possible Values: 20, 23", evaluationFailure(""));
        assertEquals("ixMajorVersion in ixOsgi has unsupported value. Possible Values: 20, 23",
                evaluationFailure("ixMajorVersion = 21"));
    }

    private String evaluationFailure(String ixOsgiSettings) {
        // Gradle wraps failures of the build script, so the loop walks to the innermost cause and
        // compares its message.
        Throwable failure = assertThrows(RuntimeException.class, () -> TestProjects.evaluate(dir.resolve("solution/demo"), ixOsgiSettings, ""));
        while (failure.getCause() != null) {
            failure = failure.getCause();
        }
        return failure.getMessage();
    }

    @Test
    void addSettingsFollowIxVersion() throws IOException {
        // All four add flags are set, so one project checks every action at once.
        String settings = "addRepository = true\naddDependencies = true\naddRestDependencies = true\naddJavaCompatability = true\n";
        Project ix20 = TestProjects.evaluate(dir.resolve("solution/ix20"), settings + "ixMajorVersion = 20", "");
        // MavenRepo is the name Gradle gives the repository that mavenCentral() registers.
        assertEquals(List.of("MavenRepo"), ix20.getRepositories().getNames().stream().collect(Collectors.toList()));
        // List equality also checks order: the OSGi core API is added before the REST API.
        assertEquals(List.of("org.osgi:osgi.core:8.0.0", "javax.ws.rs:javax.ws.rs-api:2.1.1"), compileOnly(ix20));
        assertEquals(JavaVersion.VERSION_11, java(ix20).getSourceCompatibility());
        assertEquals(JavaVersion.VERSION_11, java(ix20).getTargetCompatibility());

        Project ix23 = TestProjects.evaluate(dir.resolve("solution/ix23"), settings + "ixMajorVersion = 23", "");
        assertEquals(List.of("org.osgi:osgi.core:8.0.0", "jakarta.ws.rs:jakarta.ws.rs-api:3.1.0"), compileOnly(ix23));
        // Only the target is checked here; the source is set from the same value.
        assertEquals(JavaVersion.VERSION_17, java(ix23).getTargetCompatibility());
    }

    @Test
    void unsetAddSettingsChangeNothing() throws IOException {
        // No add flag is set, so every action must leave the project as Gradle configured it.
        Project project = TestProjects.evaluate(dir.resolve("solution/demo"), "ixMajorVersion = 20", "");
        assertTrue(project.getRepositories().isEmpty());
        assertEquals(List.of(), compileOnly(project));
        // Without addJavaCompatability the compatibility stays at the running JVM's version.
        assertEquals(JavaVersion.current(), java(project).getTargetCompatibility());
    }

    private static List<String> compileOnly(Project project) {
        // Formats each dependency as group:name:version, e.g. org.osgi:osgi.core:8.0.0.
        return project.getConfigurations().getByName("compileOnly").getDependencies().stream()
                .map(dependency -> dependency.getGroup() + ":" + dependency.getName() + ":" + dependency.getVersion())
                .collect(Collectors.toList());
    }

    private static JavaPluginExtension java(Project project) {
        return project.getExtensions().getByType(JavaPluginExtension.class);
    }

    @Test
    void copyJarReplacesCopyInPluginFolderOfIxVersion() throws IOException {
        // An older jar with a different Bundle-SymbolicName sits at the exact target path, so
        // reading com.example.demo afterwards proves it was overwritten.
        Path older = dir.resolve("eloinst/IX Plug-ins - jakarta/com.example.demo-1.0.0.jar");
        TestProjects.writeJar(older, "Bundle-SymbolicName", "older");
        // '../../eloinst' resolves from dir/solution/demo to dir/eloinst.
        Project ix23 = TestProjects.evaluate(dir.resolve("solution/demo"), "ixMajorVersion = 23\ncopyJarToEloinstProject = '../../eloinst'", "");
        GradleRunner.run(ix23.getTasks().getByName("copyJarToEloinstProject"), new HashSet<>());
        try (JarFile copy = new JarFile(older.toFile())) {
            assertEquals("com.example.demo", copy.getManifest().getMainAttributes().getValue("Bundle-SymbolicName"));
        }

        // The folder ix20 names this project, so its jar is com.example.ix20-1.0.0.jar in the
        // javax folder.
        Project ix20 = TestProjects.evaluate(dir.resolve("solution/ix20"), "ixMajorVersion = 20\ncopyJarToEloinstProject = '../../eloinst'", "");
        GradleRunner.run(ix20.getTasks().getByName("copyJarToEloinstProject"), new HashSet<>());
        assertTrue(Files.exists(dir.resolve("eloinst/IX Plug-ins - javax/com.example.ix20-1.0.0.jar")));

        Project unset = TestProjects.evaluate(dir.resolve("solution/unset"), "ixMajorVersion = 20", "");
        // Without copyJarToEloinstProject the task is disabled, which GradleRunner reports as
        // SKIPPED.
        assertFalse(unset.getTasks().getByName("copyJarToEloinstProject").getEnabled());
    }
}
