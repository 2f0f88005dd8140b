/*
 * Wraps the port file as Serializable so MainActivity can pass it as an Intent extra.
 */
package com.garnetro.serialportlibrary;

import java.io.File;
import java.io.Serializable;

/**
 * 串口设备
 */
public class Device implements Serializable {
    private File file;

    public Device(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
