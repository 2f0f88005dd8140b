/*
 * Receives chunks read from the port and bytes fully written.
 */
package com.garnetro.serialportlibrary.listener;

/**
 * 串口收发的数据
 */
public interface OnSerialPortDataListener {

    void onDataReceived(byte[] bytes);

    void onDataSent(byte[] bytes);
}
