package de.brivifen.ixosgi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.gradle.api.Project;

import runner.GradleRunner;

/**
 * Writes plugin projects and bundle jars for the tests and evaluates them as the example's
 * Gradle runner does.
 */
final class TestProjects {

    /**
     * What the tests print, Gradle's log included: Gradle writes its log to the System.out that it
     * finds when it starts, so that stream is replaced before any project is built.
     */
    static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();

    static {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                console.write(b);
                OUTPUT.write(b);
            }
        }, true));
    }

    private TestProjects() {
    }

    /**
     * Writes and evaluates a project com.example.demo 1.0.0 with the given ixOsgi settings and
     * further build script lines.
     */
    static Project evaluate(Path projectDir, String ixOsgiSettings, String script) throws IOException {
        Files.createDirectories(projectDir);
        Files.writeString(projectDir.resolve("build.gradle"), "apply plugin: 'java-library'\n"
                + "apply plugin: 'de.brivifen.ix-osgi'\n"
                + "group = 'com.example'\nversion = '1.0.0'\n"
                + "ixOsgi {\n" + ixOsgiSettings + "\n}\n" + script);
        return GradleRunner.evaluate(projectDir.toFile());
    }

    /**
     * Writes a jar that holds only a manifest with the given main attributes, name-value pairs.
     */
    static Path writeJar(Path jar, String... attributes) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        for (int i = 0; i < attributes.length; i += 2) {
            manifest.getMainAttributes().putValue(attributes[i], attributes[i + 1]);
        }
        Files.createDirectories(jar.getParent());
        try (OutputStream out = Files.newOutputStream(jar); JarOutputStream jarStream = new JarOutputStream(out, manifest)) {
            return jar;
        }
    }
}
