/*
 * Carries the id and path read from one row by DatabaseHelper.getAllPaths; both are fixed once
 * built.
 */
package com.lanlevio.audio.converter.db;

/** One row of DatabaseHelper: an output file and its id. */
public class dbModel {

    private final int id;
    private final String path;

    public dbModel(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
