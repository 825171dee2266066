package de.elo.ix.client;

import java.net.URI;
import java.nio.file.Path;

/**
 * Stand-in for the ELO IX client's connection factory: no registry serves the real client. The
 * url names a folder on this machine (a path or a file: URI) that plays the IX server and keeps
 * its plugins from one run to the next. Sign-in is not rebuilt: user and password are taken as
 * given.
 */
public class IXConnFactory {

    private final Path serverDirectory;

    public IXConnFactory(String url, String appName, String appVersion) {
        this.serverDirectory = url.startsWith("file:") ? Path.of(URI.create(url)) : Path.of(url);
    }

    public IXConnection create(String user, String password, String computerName, String runAsUser) {
        return new IXConnection(serverDirectory);
    }
}
