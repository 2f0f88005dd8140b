/*
 * Opens a port through jSerialComm, reads it on a background thread, writes to it and reports
 * results through the two listeners. Both listeners must be set before openSerialPort, because it
 * calls the open listener on each of its outcomes and the read thread calls the data listener. The
 * opened port is kept in mSerialPort, which sendBytes needs and closeSerialPort releases; closing
 * it also ends the read thread. Received chunks arrive on that read thread, and onDataSent runs on
 * the caller's thread.
 */
package com.garnetro.serialportlibrary;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;
import com.garnetro.serialportlibrary.listener.OnOpenSerialPortListener;
import com.garnetro.serialportlibrary.listener.OnSerialPortDataListener;

import java.io.File;
import java.util.Arrays;

/**
 * 串口管理:打开、读取线程、发送与关闭
 */
public class SerialPortManager {
    private OnOpenSerialPortListener mOnOpenSerialPortListener;
    private OnSerialPortDataListener mOnSerialPortDataListener;
    /**
     * Set only once openPort succeeds and reset to null by closeSerialPort.
     */
    private SerialPort mSerialPort;

    public SerialPortManager setOnOpenSerialPortListener(OnOpenSerialPortListener listener) {
        mOnOpenSerialPortListener = listener;
        return this;
    }

    public SerialPortManager setOnSerialPortDataListener(OnSerialPortDataListener listener) {
        mOnSerialPortDataListener = listener;
        return this;
    }

    /**
     * 打开串口,成功后启动读取线程
     *
     * @param parity 'N'无校验, 'O'奇校验, 'E'偶校验, 'M'标记, 'S'空格
     */
    public boolean openSerialPort(File device, int baudRate, int dataBits, int stopBits, char parity) {
        // Only a path that exists without both read and write access fails here; a missing path
        // goes on and fails at getCommPort or openPort.
        if (device.exists() && !(device.canRead() && device.canWrite())) {
            mOnOpenSerialPortListener.onFail(device, OnOpenSerialPortListener.Status.NO_READ_WRITE_PERMISSION);
            return false;
        }
        final SerialPort serialPort;
        try {
            serialPort = SerialPort.getCommPort(device.getAbsolutePath());
        } catch (SerialPortInvalidPortException e) {
            mOnOpenSerialPortListener.onFail(device, OnOpenSerialPortListener.Status.OPEN_FAIL);
            return false;
        }
        // Only stopBits 2 selects two stop bits, and any other value means one; for parity, 'E'
        // gives index 2, while 'x' gives -1, which Math.max raises to NO_PARITY.
        serialPort.setComPortParameters(baudRate, dataBits,
                stopBits == 2 ? SerialPort.TWO_STOP_BITS : SerialPort.ONE_STOP_BIT,
                // 顺序同 SerialPort 的 NO/ODD/EVEN/MARK/SPACE_PARITY (0-4),其他字符按无校验
                Math.max(SerialPort.NO_PARITY, "NOEMS".indexOf(parity)));
        // Semi-blocking reads with 100 ms return as soon as bytes are there, or with 0 after 100
        // ms, so the loop below wakes regularly; a write timeout of 0 makes writes block until
        // done.
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, 100, 0);
        if (!serialPort.openPort()) {
            mOnOpenSerialPortListener.onFail(device, OnOpenSerialPortListener.Status.OPEN_FAIL);
            return false;
        }
        mSerialPort = serialPort;
        mOnOpenSerialPortListener.onSuccess(device);
        new Thread("SerialPortRead") {
            @Override
            public void run() {
                // One buffer is reused for every read, which is why each chunk is copied to its
                // exact size before it is handed on.
                byte[] buffer = new byte[1024];
                int size;
                // 串口关闭后 readBytes 返回 -1,线程结束
                while ((size = serialPort.readBytes(buffer, buffer.length)) >= 0) {
                    if (size > 0) {
                        mOnSerialPortDataListener.onDataReceived(Arrays.copyOf(buffer, size));
                    }
                }
            }
        }.start();
        return true;
    }

    /**
     * 发送数据,全部写出才算成功
     */
    public boolean sendBytes(byte[] sendBytes) {
        // A null or closed port returns false before writing, and a short write returns false
        // without calling onDataSent.
        if (null == mSerialPort || !mSerialPort.isOpen()
                || mSerialPort.writeBytes(sendBytes, sendBytes.length) != sendBytes.length) {
            return false;
        }
        mOnSerialPortDataListener.onDataSent(sendBytes);
        return true;
    }

    /**
     * 关闭串口,读取线程随之结束
     */
    public void closeSerialPort() {
        // A second call finds null and does nothing.
        if (null != mSerialPort) {
            mSerialPort.closePort();
            mSerialPort = null;
        }
    }
}
