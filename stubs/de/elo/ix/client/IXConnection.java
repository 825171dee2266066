package de.elo.ix.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Stand-in for the ELO IX client's connection and, through it, for the IX server's plugin
 * service: each plugin is kept in the server folder as {@code <bsn>.jar}, its state (INSTALLED,
 * ACTIVE, RESOLVED) as {@code <bsn>.state}. It refuses what an OSGi server refuses.
 */
public class IXConnection implements AutoCloseable {

    private final Path serverDirectory;

    IXConnection(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        try {
            Files.createDirectories(serverDirectory);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean isPluginInstalled(String bsn) {
        return Files.exists(serverDirectory.resolve(bsn + ".jar"));
    }

    /**
     * Installs the jar under its Bundle-SymbolicName.
     */
    public void uploadPlugin(String jarPath) {
        try (JarFile jar = new JarFile(jarPath)) {
            Manifest manifest = jar.getManifest();
            String bsn = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
            if (bsn == null) {
                throw new IllegalArgumentException("No Bundle-SymbolicName in " + jarPath);
            }
            if (isPluginInstalled(bsn)) {
                throw new IllegalStateException("Bundle " + bsn + " is already installed");
            }
            Files.copy(Path.of(jarPath), serverDirectory.resolve(bsn + ".jar"));
            setState(bsn, "INSTALLED");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void startPlugin(String bsn) {
        setState(bsn, "ACTIVE");
    }

    public void stopPlugin(String bsn) {
        setState(bsn, "RESOLVED");
    }

    public void uninstallPlugin(String bsn) {
        requireInstalled(bsn);
        try {
            Files.delete(serverDirectory.resolve(bsn + ".jar"));
            Files.deleteIfExists(serverDirectory.resolve(bsn + ".state"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void setState(String bsn, String state) {
        requireInstalled(bsn);
        try {
            Files.writeString(serverDirectory.resolve(bsn + ".state"), state);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void requireInstalled(String bsn) {
        if (!isPluginInstalled(bsn)) {
            throw new IllegalStateException("Bundle " + bsn + " is not installed");
        }
    }

    @Override
    public void close() {
        // nothing held open between calls
    }
}
