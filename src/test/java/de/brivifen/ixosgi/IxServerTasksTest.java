/*
 * Runs the server tasks of a plugin project against a server folder in the temporary directory and
 * reads the results back from that folder, where each bundle is kept as a .jar file with a .state
 * file beside it. The project lives in plugins/demo so that dependee projects written by
 * writeDependee sit beside it under plugins/. The log captured by TestProjects.OUTPUT shows the
 * order in which bundles were started.
 */
package de.brivifen.ixosgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;

import org.gradle.api.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import runner.GradleRunner;

/**
 * The IX server tasks, through the IX stand-in of stubs/: install, uninstall and the install of
 * the dependee bundles.
 */
class IxServerTasksTest {

    @TempDir
    Path dir;

    private Path server() {
        return dir.resolve("server");
    }

    private void runTask(String task, String ixOsgiSettings) throws IOException {
        // The url is the server folder as a file: URI, and every run targets ixMajorVersion 23.
        Project project = TestProjects.evaluate(dir.resolve("plugins/demo"),
                "ixMajorVersion = 23\nurl = '" + server().toUri() + "'\n" + ixOsgiSettings, "");
        GradleRunner.run(project.getTasks().getByName(task), new HashSet<>());
    }

    /**
     * The state file holds only the state name, e.g. ACTIVE after a start.
     */
    private String state(String bsn) throws IOException {
        return Files.readString(server().resolve(bsn + ".state"));
    }

    @Test
    void installReplacesBundleAndUninstallRemovesIt() throws IOException {
        // The second run goes through stop, uninstall and upload again, since upload refuses an
        // installed bundle.
        runTask("installIxPlugin", "");
        runTask("installIxPlugin", "");
        assertEquals("ACTIVE", state("com.example.demo"));

        runTask("uninstallIxPlugin", "");
        assertFalse(Files.exists(server().resolve("com.example.demo.jar")));
        // Uninstalling a bundle that is gone must be skipped, not fail.
        runTask("uninstallIxPlugin", "");
    }

    @Test
    void installFailsForJarWithoutBundleSymbolicName() {
        // Without the bundle headers the upload finds no Bundle-SymbolicName and throws;
        // GradleRunner.run does not catch it, so the exception reaches the test.
        RuntimeException failure = assertThrows(RuntimeException.class, () -> runTask("installIxPlugin", "createManifest = false"));
        assertTrue(failure.getMessage().startsWith("No Bundle-SymbolicName"), failure.getMessage());
    }

    /**
     * Writes a source manifest with the given Import-Package list under plugins/<name> and a built
     * jar that carries only the Bundle-SymbolicName.
     */
    private void writeDependee(String name, String imports) throws IOException {
        Path manifest = dir.resolve("plugins/" + name + "/META-INF/MANIFEST.MF");
        Files.createDirectories(manifest.getParent());
        Files.writeString(manifest, "Manifest-Version: 1.0\nBundle-SymbolicName: com.example." + name
                + "\nBundle-Version: 2.0\nImport-Package: " + imports + "\n");
        TestProjects.writeJar(dir.resolve("plugins/" + name + "/build/libs/com.example." + name + "-2.0.jar"),
                "Bundle-SymbolicName", "com.example." + name);
    }

    @Test
    void installDependeeInstallsDependeesAfterWhatTheyImport() throws IOException {
        // b imports a package of demo and c imports b, so the order must be demo, b, c; unrelated
        // imports com.example.demotools.api, which starts with the same text as com.example.demo
        // but is another package and must not be installed.
        writeDependee("b", "com.example.demo.api,com.example.b.impl");
        writeDependee("c", "com.example.demo.api,com.example.b");
        writeDependee("unrelated", "com.example.demotools.api,org.osgi.framework");
        runTask("installIxPlugin", "");
        // Clearing the log keeps only the output of the dependee run for the order checks.
        TestProjects.OUTPUT.reset();

        runTask("installDependeeIxPlugin", "");
        String log = TestProjects.OUTPUT.toString();
        assertTrue(log.indexOf("Start plugin=com.example.demo") < log.indexOf("Start plugin=com.example.b"), log);
        assertTrue(log.indexOf("Start plugin=com.example.b") < log.indexOf("Start plugin=com.example.c"), log);
        assertEquals("ACTIVE", state("com.example.c"));
        assertFalse(Files.exists(server().resolve("com.example.unrelated.jar")));

        Files.delete(dir.resolve("plugins/c/build/libs/com.example.c-2.0.jar"));
        RuntimeException failure = assertThrows(RuntimeException.class, () -> runTask("installDependeeIxPlugin", ""));
        assertEquals("Jar com.example.c-2.0.jar is missing for com.example.c", failure.getMessage());
        // After the failure the server folder must hold no file at all.
        try (var left = Files.list(server())) {
            assertEquals(0, left.count());
        }

        // b now imports c while c imports b, which forms a cycle.
        writeDependee("b", "com.example.demo.api,com.example.c");
        failure = assertThrows(RuntimeException.class, () -> runTask("installDependeeIxPlugin", ""));
        assertEquals("Circular dependencies detected. Installation not possible.", failure.getMessage());
    }
}
