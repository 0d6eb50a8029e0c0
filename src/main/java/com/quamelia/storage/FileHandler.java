/*
 * Keeps fetched pages as files in the app's private files directory, named after the page, and
 * rebuilds a Screen from a saved file by parsing it as a property list. Failures are logged and
 * swallowed: saveFile just returns and getScreen gives null.
 */
package com.quamelia.storage;

import android.content.Context;
import android.util.Log;

import com.dd.plist.PropertyListParser;
import com.quamelia.entity.Screen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class FileHandler {

    private static final String TAG = "FileHandler";

    private final Context context;

    public FileHandler(Context context) {
        this.context = context;
    }

    private File getFile(String page) {
        return new File(context.getFilesDir(), page);
    }

    public boolean fileExists(String page) {
        return getFile(page).exists();
    }

    public void saveFile(String page, String content) {
        // Overwrites any earlier copy of the page.
        try (FileOutputStream out = new FileOutputStream(getFile(page))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + page, e);
        }
    }

    @SuppressWarnings("unchecked")
    public Screen getScreen(String page) {
        try {
            // An empty or malformed file, or a root that is not a dictionary, ends in the catch
            // and gives null.
            return new Screen((Map<String, Object>) PropertyListParser.parse(getFile(page)).toJavaObject());
        } catch (Exception e) {
            Log.e(TAG, "Could not read " + page, e);
            return null;
        }
    }
}
