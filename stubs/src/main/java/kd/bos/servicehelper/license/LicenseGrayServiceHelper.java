/*
 * Stand-in for the hosting platform's licence service: reads a licence gray-release control file
 * from the classpath and keeps its entries. Lines: blank, "#" comment, or "key=value".
 */
package kd.bos.servicehelper.license;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.stub.MemoryStore;

public class LicenseGrayServiceHelper {

    private static final Map<String, String> ENTRIES = new LinkedHashMap<>();

    static {
        MemoryStore.onReset(new Runnable() {
            @Override
            public void run() {
                synchronized (ENTRIES) {
                    ENTRIES.clear();
                }
            }
        });
    }

    /** Fails when the resource is missing or a line is neither blank, a comment nor key=value. */
    public static void parseLicenseGrayControlFile(String classpathPath) {
        String name = classpathPath.startsWith("/") ? classpathPath.substring(1) : classpathPath;
        InputStream in = LicenseGrayServiceHelper.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new KDBizException("Licence gray control file not found: " + classpathPath);
        }
        Map<String, String> parsed = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            int lineNo = 0;
            while ((line = reader.readLine()) != null) {
                lineNo++;
                String text = line.trim();
                if (text.isEmpty() || text.startsWith("#")) {
                    continue;
                }
                int eq = text.indexOf('=');
                if (eq <= 0) {
                    throw new KDBizException("Malformed line " + lineNo + " in " + classpathPath + ": " + line);
                }
                parsed.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            throw new KDBizException("Cannot read " + classpathPath + ": " + e.getMessage());
        }
        synchronized (ENTRIES) {
            ENTRIES.putAll(parsed);
        }
    }

    /** Host: the entries parsed so far. */
    public static Map<String, String> getEntries() {
        synchronized (ENTRIES) {
            return new LinkedHashMap<>(ENTRIES);
        }
    }
}
