/*
 * Reinstalls the current bundle on the IX server together with every bundle that transitively
 * imports its packages. run reads each MANIFEST.MF under the solutions directory into manifests,
 * keyed by symbolic name. It then builds a graph from each bundle to the bundles that import it
 * and sorts that graph into an install order that begins with the current bundle. All of these
 * bundles are stopped and uninstalled in that order. Afterwards the current jar and each dependent
 * jar found on disk are uploaded and started. The three maps are task state, filled in exactly
 * this call sequence.
 */
package de.brivifen.ixosgi.task;

import de.elo.ix.client.IXConnection;
import de.brivifen.ixosgi.Constants;
import de.brivifen.ixosgi.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.gradle.api.tasks.TaskAction;

/**
 * Task to install the compiled IX Plugin and the plugins depending on it on the ELO IX Server.
 */
public class InstallDependeePluginTask extends GeneralPluginTask {

    /**
     * Keyed by Bundle-SymbolicName; when the same name is found twice, the manifest read later
     * replaces the earlier one.
     */
    private final Map<String, Manifest> manifests = new HashMap<>();
    /**
     * Maps a bundle to the bundles that import its packages; a key exists once the bundle has been
     * visited, even if it has no edges.
     */
    private final Map<String, Set<String>> dependencyGraph = new HashMap<>();
    /**
     * Counts how many visited bundles each bundle imports from; getInstallOrder decrements these
     * counts to zero while it sorts.
     */
    private final Map<String, Integer> inDegree = new HashMap<>();

    public InstallDependeePluginTask() {
        setGroup(Constants.NAME_GROUP_DEV);
    }

    @TaskAction
    public void run() {
        // Set before the steps below, because the graph, the upload and the rollback all use it.
        bundleSymbolicName = Utils.getBundleSymbolicName(getProject());
        Path solutionsDir = Utils.getSolutionsDirectory(getProject());

        getManifestsFromDirectory(solutionsDir);
        buildDependencyGraphFromBSN(bundleSymbolicName);
        // The graph must be complete before sorting, and the sort must finish before anything on
        // the server is touched.
        List<String> installOrder = getInstallOrder();

        try (IXConnection ixConnection = createIxConnection()) {
            // uninstall:
            stopAndUninstallCurrentAndDependentBundles(ixConnection, installOrder);

            // upload and start:
            uploadAndStartCurrentAndDependentBundles(ixConnection, installOrder, solutionsDir);
        }
    }

    private void stopAndUninstallCurrentAndDependentBundles(IXConnection ixConnection, List<String> installOrder) {
        installOrder.forEach((bsn) -> {
            stopBundle(bsn, ixConnection);
            uninstallBundle(bsn, ixConnection);
        });
    }

    private void uploadAndStartCurrentAndDependentBundles(IXConnection ixConnection, List<String> installOrder, Path solutionsDir) {
        // upload plugin and start plugin:
        uploadBundle(getJarTaskOutput(), bundleSymbolicName, ixConnection);
        startBundle(bundleSymbolicName, ixConnection);

        // remove current bsn from list:
        installOrder.remove(0);

        try {
            // upload all dependencies:
            installOrder.forEach(bsn -> {
                Optional<Path> jarPath = getJarPathForBSNIfExists(bsn, solutionsDir);

                // A dependent without a built jar aborts the loop; the exception reaches the catch
                // below.
                if (jarPath.isEmpty()) {
                    String errorMsg = "Jar " + Utils.getJarNameFromManifest(manifests.get(bsn)) + " is missing for " + bsn;
                    getLogger().error(errorMsg);
                    throw new RuntimeException(errorMsg);
                }

                uploadBundle(jarPath.get().toString(), bsn, ixConnection);
                startBundle(bsn, ixConnection);
            });
        } catch (Exception e) {
            getLogger().error("Exception occurred while installing. Uninstalling already installed bundles..", e);
            // stop and uninstall bundle after error
            stopBundle(bundleSymbolicName, ixConnection);
            uninstallBundle(bundleSymbolicName, ixConnection);

            // remove all uploaded dependencies:
            stopAndUninstallCurrentAndDependentBundles(ixConnection, installOrder);
            // Rethrown so that the task fails after the rollback.
            throw e;
        }
    }

    private Optional<Path> getJarPathForBSNIfExists(String bsn, Path solutionsDir) {
        Manifest manifest = manifests.get(bsn);
        String jarName = Utils.getJarNameFromManifest(manifest);

        try (Stream<Path> paths = Files.walk(solutionsDir)) {
            // The first file with exactly this name wins, in the order Files.walk visits paths.
            return paths.filter(path -> path.getFileName().toString().equals(jarName))
                    .filter(path -> !path.toString().contains(Constants.ELO_INST_PROJECT_JAR_DIRECTORY))
                    .findFirst();
        } catch (IOException e) {
            getLogger().error("IOException while accessing {}: {}", solutionsDir, e.getLocalizedMessage(), e);
            throw new RuntimeException(e);
        }
    }

    private void getManifestsFromDirectory(Path directory) {
        try (Stream<Path> paths = Files.walk(directory)) {
            // Every file named MANIFEST.MF in the whole tree is read; a manifest without a
            // Bundle-SymbolicName header is stored under a null key.
            paths.filter(path -> path.getFileName().toString().equals(Constants.MANIFEST_FILENAME))
                    .forEach(manifestPath -> {
                        // TODO skip all project/build/classes folders and files
                        try (FileInputStream manifestFile = new FileInputStream(manifestPath.toFile())) {
                            Manifest manifest = new Manifest(manifestFile);
                            String bsn = Utils.getBundleSymbolicNameFromManifest(manifest);
                            manifests.put(bsn, manifest);
                        } catch (IOException e) {
                            getLogger().error("IOException while reading manifest from {}: {}", manifestPath, e.getLocalizedMessage(), e);
                            // A single unreadable manifest aborts the whole walk and the task.
                            throw new RuntimeException(e);
                        }
                    });
        } catch (IOException e) {
            getLogger().error("IOException while accessing {}: {}", directory, e.getLocalizedMessage(), e);
            throw new RuntimeException(e);
        }
    }

    // Build the dependency graph
    private void buildDependencyGraphFromBSN(String name) {
        // Each bundle is visited once, so its edges and in-degree increments are added once and
        // import cycles do not recurse forever.
        if (dependencyGraph.containsKey(name)) {
            return;
        }

        // No need to check for outgoing dependencies
        dependencyGraph.put(name, new HashSet<>());
        inDegree.putIfAbsent(name, 0);

        // A package named name or below it: importing com.example.demo.api counts as depending on
        // com.example.demo, importing com.example.demotools does not.
        Pattern importOfName = Pattern.compile("(^|[,\\s])" + Pattern.quote(name) + "([.;,\\s]|$)");
        manifests.forEach((bsn, manifest) -> {
            String imports = manifest.getMainAttributes().getValue(Constants.MANIFEST_KEY_IMPORT_PACKAGE);

            // A bundle importing its own packages does not depend on itself.
            if (imports != null && !name.equals(bsn) && importOfName.matcher(imports).find()) {
                dependencyGraph.get(name).add(bsn);
                // Increase the in-degree
                inDegree.put(bsn, inDegree.getOrDefault(bsn, 0) + 1);
                // Recursive call to add indirect dependencies
                buildDependencyGraphFromBSN(bsn);
            }
        });
    }

    private List<String> getInstallOrder() {
        List<String> installOrder = new ArrayList<>();
        Queue<String> queue = new LinkedList<>();

        // Add manifests with in-degree of 0 to the queue
        for (Map.Entry<String, Integer> entry : inDegree.entrySet()) {
            // Without cycles only the starting bundle has in-degree zero, because every other key
            // entered the map through an increment.
            if (entry.getValue() == 0) {
                queue.add(entry.getKey());
            }
        }

        // Perform Topological Sort
        while (!queue.isEmpty()) {
            String bsn = queue.poll();
            installOrder.add(bsn);

            for (String dependentBSN : dependencyGraph.getOrDefault(bsn, new HashSet<>())) {
                // Removing an ordered bundle releases its importers; each importer is queued once
                // all the bundles it depends on are ordered.
                inDegree.put(dependentBSN, inDegree.get(dependentBSN) - 1);
                if (inDegree.get(dependentBSN) == 0) {
                    queue.add(dependentBSN);
                }
            }
        }

        // Check for circular dependencies
        if (installOrder.size() < dependencyGraph.size()) {
            String errorMsg = "Circular dependencies detected. Installation not possible.";
            getLogger().error(errorMsg);
            throw new RuntimeException(errorMsg);
        }

        return installOrder;
    }
}
