/*
 * Checks an annotation processor end to end by writing three annotated sources into a fresh temp
 * module, compiling them with the system javac and asserting which generated files and JSON files
 * appear. It then boots the dispatcher from a separate class loader, so the generated classes can
 * be found by name at run time. The expected string shows the service lifecycle hooks ran and the
 * field injection happened. A second compile without -Aname shows how the manager name falls back.
 */
package com.dc.angry.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dc.angry.base.global.ExternalApiMapper;
import com.dc.angry.dispatcher.DispatcherServiceImpl;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;

import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

/**
 * Compiles a small module with the registered processor (found on -processorpath) and -Aname=demo,
 * then loads the written GenManager$demo through DispatcherServiceImpl.
 */
public class AngryCompilerTest {

    /**
     * Each pair is a simple type name and its body; compile prepends "package demo;" and writes it
     * to src/demo/<name>.java.
     */
    private static final String[][] SOURCES = {
            {"IDemoService", "@com.dc.angry.base.apt.ano.ServiceDefine(path = \"demo\")\n"
                    + "public interface IDemoService { String hello(); }"},
            {"IDemoApi", "@com.dc.angry.base.apt.ano.EngineApi(description = \"demo\", feature = \"demo|1|demo\", category = \"demo\")\n"
                    + "public interface IDemoApi {}"},
            {"DemoService", "@com.dc.angry.base.apt.ano.ServiceProvider(IDemoService.class)\n"
                    + "public class DemoService implements IDemoService {\n"
                    + "  @com.dc.angry.base.apt.ano.FindService IDemoService self;\n"
                    + "  boolean loaded, started;\n"
                    + "  public void onServiceLoad() { loaded = true; }\n"
                    + "  public void onServiceStart() { started = true; }\n"
                    + "  public String hello() { return loaded + \" \" + started + \" \" + (self != null); }\n"
                    + "}"},
    };

    /** Writes the module and compiles it; the class output sits five levels under build/ as on Android. */
    private static Path compile(Path root, String... options) throws Exception {
        // The JSON assertions in the test look under root/build, which is the build directory this
        // path also sits in.
        Path classes = root.resolve("build/intermediates/javac/debug/classes");
        Files.createDirectories(classes);
        String cp = System.getProperty("java.class.path");
        // The test classpath doubles as the processor path, so javac finds the processor and the
        // annotation types in the same jars the test runs with.
        List<String> args = new ArrayList<>(List.of("-d", classes.toString(), "-classpath", cp, "-processorpath", cp));
        args.addAll(List.of(options));
        for (String[] source : SOURCES) {
            Path file = root.resolve("src/demo/" + source[0] + ".java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, "package demo;\n" + source[1] + "\n");
            args.add(file.toString());
        }
        // Null streams make javac use the standard streams; any compile error gives a non-zero
        // result and fails here.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        return classes;
    }

    @Test
    public void processorWritesLoadableProviders() throws Exception {
        // A new temp directory per run keeps files from earlier runs out of the existence checks.
        Path root = Files.createTempDirectory("angry-compiler");
        Path classes = compile(root, "-Aname=demo");
        assertTrue(Files.exists(classes.resolve("demo/Provider$demo$DemoService.java")));
        assertTrue(Files.exists(classes.resolve("com/dc/angry/gen/GenManager$demo.java")));
        // The mapper entry for IDemoApi must be named DemoApi, the same key Boot looks up at the
        // end.
        assertTrue(Files.readString(root.resolve("build/angry/template-name-mapper.json")).contains("\"nameUsing\":\"DemoApi\""));
        assertTrue(Files.exists(root.resolve("build/angrytest/DemoService-template-HandlerModule.json")));

        // The dispatcher finds GenManager$<module> with Class.forName, so it runs in a loader that
        // also sees the written classes.
        List<URL> urls = new ArrayList<>();
        urls.add(classes.toUri().toURL());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        // With the platform loader as parent, the dispatcher, Boot and their statics are loaded
        // again from the URLs, next to the demo classes. Class.forName inside them can then see
        // the generated classes, and the test's own copies stay untouched.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            Object result = loader.loadClass(Boot.class.getName()).getMethod("boot").invoke(null);
            // "true true true" means onServiceLoad ran, onServiceStart ran and self was injected;
            // the part after the pipe is the name of the class mapped to DemoApi.
            assertEquals("true true true|demo.IDemoApi", result);
        }

        // Without -Aname the manager is named after the missing option.
        Path noName = compile(Files.createTempDirectory("angry-compiler"));
        assertTrue(Files.exists(noName.resolve("com/dc/angry/gen/GenManager$null.java")));
    }

    /** Runs inside the test's own loader: boots the dispatcher on a config naming module demo. */
    public static class Boot {
        public static String boot() throws Exception {
            // Assigned before the dispatcher is created, loaded and started in this order.
            KSecureValidation.GET()._rel_text = "{\"demo\":{}}";
            DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
            dispatcher.onLoad(null);
            dispatcher.onServiceStart();
            // The demo types exist only in the generated classes, so they are reached by name and
            // reflection rather than by direct reference.
            Class<?> type = Class.forName("demo.IDemoService");
            // The service is fetched from the container of group demo, with an empty second
            // argument to find.
            Object service = dispatcher.getServiceContainerWithGroup("demo").find(type, "");
            return type.getMethod("hello").invoke(service) + "|" + ExternalApiMapper.get("DemoApi").getName();
        }
    }
}
