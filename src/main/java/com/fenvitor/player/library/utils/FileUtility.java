/*
 * Reads a whole text file into one string, or returns null when the file cannot be opened.
 */
package com.fenvitor.player.library.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class FileUtility {

    /**
     * Read a text file from path
     *
     * @param szLocalPath
     * @return
     */
    public static String readTextFile(String szLocalPath) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(szLocalPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing or unopenable path yields null, while an empty file yields an empty
            // string.
            return null;
        }

        // read file
        StringBuilder total = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                // Lines are joined without separators, so a file holding "a" and "b" on two lines
                // returns "ab".
                total.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return total.toString();
    }
}
