/*
 * Reports how openSerialPort ended: onSuccess, or onFail with the reason.
 */
package com.garnetro.serialportlibrary.listener;

import java.io.File;

/**
 * 打开串口的结果
 */
public interface OnOpenSerialPortListener {

    void onSuccess(File device);

    void onFail(File device, Status status);

    enum Status {
        NO_READ_WRITE_PERMISSION,
        OPEN_FAIL
    }
}
