/*
 * Builds a jar that holds one script under web/<unique name>/hello.js and moves it into the folder
 * named by the product.jars system property. It then polls that resource under the dashboard.url
 * property's /zkau/web path until the served body contains the script. Both system properties must
 * be set for the test to run.
 */
package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

/**
 * A jar dropped into Tomcat's product-jars folder while the program runs joins the web
 * application's class loader: ZK then serves the jar's web resources.
 */
public class ProductJarsIT {

    @Test
    public void jarDroppedWhileRunningIsLoaded() throws Exception {
        // The nanoTime suffix gives each run its own jar name and resource path, so a jar loaded
        // by an earlier run cannot satisfy the check.
        String name = "productjar" + System.nanoTime();
        String script = "var " + name + " = true;";
        // The jar is written under target and only then moved, so the watched folder never sees a
        // partly written file.
        File jar = new File("target", name + ".jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("web/" + name + "/hello.js"));
            out.write(script.getBytes(StandardCharsets.UTF_8));
        }
        File target = new File(System.getProperty("product.jars"), jar.getName());
        // ATOMIC_MOVE makes Files.move throw instead of copying when target and the product-jars
        // folder are on different file systems.
        Files.move(jar.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);

        URL url = new URL(System.getProperty("dashboard.url") + "/zkau/web/" + name + "/hello.js");
        String body = "";
        // Polls at most 50 times, 200 ms apart (about 10 seconds), and stops early once the body
        // contains the script.
        for (int i = 0; i < 50 && !body.contains(script); i++) {
            Thread.sleep(200);
            try (InputStream in = url.openStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        // Once the loop ends, body holds the last response, so a timeout fails here with whatever
        // was served.
        assertEquals(script, body.trim());
    }
}
