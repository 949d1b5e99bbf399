/*
 * Opens a playlist at a URL and scans its text lines for the first embedded http address that can
 * itself be opened. The constructor opens the stream and getFirstValidUrl consumes it, so a later
 * call resumes after the last line read.
 */
package com.fenvitor.player.library.ui.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class PlsParser {
    private BufferedReader reader;

    /**
     * Throws when the URL is malformed or the connection or its input stream cannot be opened.
     */
    public PlsParser(String url) throws Exception {
        URL urlResource = new URL(url);
        URLConnection urlConnection = urlResource.openConnection();
        reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
    }

    public String getFirstValidUrl() {
        String currentLine = null;
        try {
            while ((currentLine = reader.readLine()) != null) {
                if (currentLine.contains("http")) {
                    // Text before the first "http" is cut off, so a line such as File1= followed
                    // by an address yields just the address.
                    currentLine = currentLine.substring(currentLine.indexOf("http"));
                    currentLine = currentLine.trim();
                    if (isValidUrl(currentLine)) {
                        return currentLine;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when the stream ends, or a read fails, before any candidate passes the
        // check.
        return null;
    }

    /**
     * A candidate counts only if it parses and its input stream opens; the stream is closed at
     * once, so each candidate costs one network request.
     */
    private boolean isValidUrl(String url) {
        try {
            URL urlResource = new URL(url);
            URLConnection urlConnection = urlResource.openConnection();
            urlConnection.getInputStream().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
