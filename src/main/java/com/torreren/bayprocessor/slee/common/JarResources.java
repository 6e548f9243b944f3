package com.torreren.bayprocessor.slee.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Holds the contents of every entry of a jar file in memory, by entry name, so that
 * a JarClassLoader can define classes from it.
 */
public class JarResources {

    private Hashtable resources = new Hashtable();

    /**
     * Reads all the entries of the given jar file and closes it.
     */
    public JarResources(JarFile jarFile) throws IOException {
        try {
            Enumeration entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = (JarEntry) entries.nextElement();
                if (jarEntry.isDirectory()) {
                    continue;
                }
                InputStream is = jarFile.getInputStream(jarEntry);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                is.close();
                resources.put(jarEntry.getName(), bos.toByteArray());
            }
        } finally {
            jarFile.close();
        }
    }

    /**
     * Returns the contents of the named entry, or null if the jar has no such entry.
     */
    public byte[] getResource(String name) {
        return (byte[]) resources.get(name);
    }
}
