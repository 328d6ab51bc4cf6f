package com.ixleria.server.web;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.util.WebAppCleanup;
import org.zkoss.zk.ui.util.WebAppInit;

/**
 * Adds every jar found in the "product-jars" directory to the web application's class loader at start-up,
 * then watches that directory and adds jars created or modified later.
 */
public class IxleriaWebAppInit implements WebAppInit, WebAppCleanup {
    
    /**
     * Relative path, resolved against the process working directory.
     */
    protected static final String PRODUCT_JARS_PATH = "product-jars";
    
    protected Path jarFilesPath;
    
    protected URLClassLoader classloader;
    
    protected Method method;
    
    protected static WatchService watcher;
    
    protected static WatcherThread watcherThread;
    
    protected static boolean interrupt = false;
    
    protected static final FilenameFilter FILENAME_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // Matches any name ending in "jar", case-insensitively.
            return name.toLowerCase().endsWith("jar");
        }
    };

    /**
     * This cast fails with ClassCastException if the web app's class loader is not a
     * URLClassLoader.
     */
    @Override
    public void init(WebApp webApp) throws Exception {
        // SET CLASSLOADER
        classloader = (URLClassLoader) webApp.getClass().getClassLoader();
        
        // MAKE addURL ACCESSIBLE
        try {
            // addURL is protected, so reflection and setAccessible are needed to call it from
            // outside.
            method = URLClassLoader.class.getDeclaredMethod("addURL", new Class[] { URL.class });
            method.setAccessible(true);
        } catch (Throwable t) {
            throw new IOException("Error, could not add URL to system classloader", t);
        }

        // LOAD ALL JARS
        File jarsDirectory = new File(PRODUCT_JARS_PATH);
        // With no directory, nothing is loaded at start-up; it is made for the watch below.
        if (jarsDirectory.exists() && jarsDirectory.isDirectory()) {
            for (File jarFile : jarsDirectory.listFiles(FILENAME_FILTER)) {
                loadJAR(jarFile);
            }
        }
        jarsDirectory.mkdirs();

        // WATCH FOR NEW JARS
        watcher = FileSystems.getDefault().newWatchService();
        jarFilesPath = jarsDirectory.toPath();
        jarFilesPath.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
        watcherThread = new WatcherThread();
        watcherThread.start();
    }
    
    /**
     * Appends one jar to the web application's class loader; any failure comes out as an IOException that
     * names the jar.
     */
    protected void loadJAR(final File jarFile) throws Exception {
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                @Override
                public Object run() throws IOException {
                    try {
                        method.invoke(classloader, new Object[] { jarFile.toURI().toURL()});
                    } catch (Throwable t) {
                        throw new IOException("Error could not add URL to system classloader (" + jarFile.toURI().toURL() + ")", t);
                    }
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            // run() can only throw IOException, so this cast always holds.
            throw (IOException) e.getException();
        }
    }

    @Override
    public void cleanup(WebApp webApp) throws Exception {
        // ZK calls this on an instance of its own: the watcher, its thread and the flag are static.
        // The flag is set before the interrupt so the watcher also stops when it is woken by an
        // event rather than by the interrupt.
        interrupt = true;
        watcherThread.interrupt();
        watcher.close();
    }
    
    protected class WatcherThread extends Thread {
        @Override
        public void run() {
            // Stops on interrupt, on the cleanup flag, or once the watched directory's key becomes
            // invalid.
            while (true) {
                // wait for key to be signaled
                WatchKey key;
                try {
                    key = watcher.take();
                } catch (InterruptedException | ClosedWatchServiceException x) {
                    return;
                }
                // break if interrupted
                if (interrupt) {
                    return;
                }
                for (WatchEvent<?> event : key.pollEvents()) {
                    WatchEvent.Kind<?> kind = event.kind();
                    // OVERFLOW means events were dropped; nothing is loaded for it.
                    if (kind == StandardWatchEventKinds.OVERFLOW) {
                        continue;
                    }
                    @SuppressWarnings("unchecked")
                    WatchEvent<Path> ev = (WatchEvent<Path>) event;
                    Path filename = ev.context();
                    Path child = jarFilesPath.resolve(filename);
                    if (!filename.toString().toLowerCase().endsWith("jar")) {
                        continue;
                    }
                    try {
                        // A failure loading one jar is printed and the loop moves on to the rest.
                        loadJAR(child.toFile());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // reset key and stop if directory no longer accessible
                boolean valid = key.reset();
                if (!valid) {
                    break;
                }
            }
        }
    }
}
