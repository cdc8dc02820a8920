/*
 * Holds a file and the pixel size the caller measured for it; the constructor only stores what it
 * is given and reads nothing from the file.
 */
package net.pellato.android.duxue.entity.bean;

import java.io.File;
import java.io.Serializable;

/**
 * A picture file ready to send, with its size in pixels.
 */
public class PictureInfo implements Serializable {
    private File file;

    private int width;

    private int height;

    public PictureInfo(File file, int width, int height) {
        this.file = file;
        this.width = width;
        this.height = height;
    }

    public File getFile() {
        return file;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
