/*
 * A serializable record of one homework attachment: id, display name, size in bytes, and a local
 * file path or a uri string. The getters rebuild File and Uri objects from the stored strings on
 * every call, so each call returns a new object. A null stored value comes back as null.
 */
package net.pellato.android.duxue.module.classes.homework.entity;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

public class LocalAttach implements Serializable {

    private int id;
    private String name;
    private long size;
    // File and Uri are kept as strings, so drafts stored as JSON read back.
    private String path;
    private String uri;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public File getFile() {
        return path == null ? null : new File(path);
    }

    public void setFile(File file) {
        this.path = file == null ? null : file.getPath();
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public void setUri(Uri uri) {
        this.uri = uri == null ? null : uri.toString();
    }
}
