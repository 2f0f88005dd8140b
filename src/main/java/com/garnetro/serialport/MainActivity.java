/*
 * Reads the typed port path and starts SerialPortActivity. A non-empty path goes along as a Device
 * extra. An empty path leaves the extra out, which SerialPortActivityTest shows puts
 * SerialPortActivity into its offline test mode.
 */
package com.garnetro.serialport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.garnetro.serialportlibrary.Device;

import java.io.File;

/**
 * 启动页:输入串口路径后打开串口操作页,路径为空时进入测试模式
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void onOpen(View view) {
        // trim() turns a field holding only spaces into an empty path, so that case also takes the
        // test-mode branch.
        String path = ((EditText) findViewById(R.id.et_path)).getText().toString().trim();
        Intent intent = new Intent(this, SerialPortActivity.class);
        if (!path.isEmpty()) {
            intent.putExtra(SerialPortActivity.DEVICE, new Device(new File(path)));
        }
        startActivity(intent);
    }
}
