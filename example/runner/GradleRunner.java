package runner;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.testfixtures.ProjectBuilder;

/**
 * Stands in for Gradle's launcher, which no registry serves: evaluates a project's build.gradle
 * with ProjectBuilder and runs one task after its dependencies, printing "> Task :name" like
 * Gradle. compileJava and processResources need Gradle's execution engine and are reported
 * SKIPPED. Usage: GradleRunner &lt;projectDir&gt; &lt;task&gt;
 */
public class GradleRunner {

    private static final Set<String> NEEDS_EXECUTION_ENGINE = Set.of("compileJava", "processResources");

    public static void main(String[] args) {
        try {
            Project project = evaluate(new File(args[0]).getAbsoluteFile());
            run(project.getTasks().getByName(args[1]), new HashSet<>());
            System.out.println("BUILD SUCCESSFUL");
            System.exit(0);
        } catch (RuntimeException e) {
            System.out.println("FAILURE: Build failed with an exception.");
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                System.out.println("> " + cause.getMessage());
            }
            System.exit(1);
        }
    }

    /**
     * Evaluates the build script and fires the afterEvaluate actions, as Gradle's configuration
     * phase does.
     */
    public static Project evaluate(File projectDir) {
        ProjectInternal project = (ProjectInternal) ProjectBuilder.builder()
                .withProjectDir(projectDir)
                .withName(projectDir.getName())
                .withGradleUserHomeDir(new File(System.getProperty("java.io.tmpdir"), "ix-osgi-gradle-home"))
                .build();
        project.apply(Map.of("from", new File(projectDir, "build.gradle")));
        project.getProjectEvaluationBroadcaster().afterEvaluate(project, project.getState());
        return project;
    }

    /**
     * Runs the task once, after the tasks it depends on.
     */
    public static void run(Task task, Set<Task> done) {
        if (!done.add(task)) {
            return;
        }
        task.getTaskDependencies().getDependencies(task).forEach(dependency -> run(dependency, done));
        if (!task.getEnabled() || NEEDS_EXECUTION_ENGINE.contains(task.getName())) {
            System.out.println("> Task " + task.getPath() + " SKIPPED");
            return;
        }
        System.out.println("> Task " + task.getPath());
        task.getOutputs().getFiles().forEach(output -> output.getParentFile().mkdirs());
        task.getActions().forEach(action -> action.execute(task));
    }
}
