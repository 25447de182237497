/*
 * Shows the progress of a file download whose URL arrives as the launching Intent's data. A
 * Downloader created in onCreate is started in onResume, paused in onPause and stopped in
 * onDestroy, which ties the transfer to the screen's lifecycle. The Downloader reports through
 * mHandler, which was created on the main thread and updates the progress bar and text from the
 * message codes.
 */
package com.zalvavel.cocos2dx;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class DownloadActivity extends Activity {
    /**
     * Static, so it is shared by every instance and set again by each onCreate.
     */
    static TelephonyManager telephonyManager;

    private Downloader mDownloader;
    private ProgressBar mProgressBar;
    private TextView mTextView;

    // 显示Downloader发来的消息：0 文件大小，1 已下载，2 完成，99 失败
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                mProgressBar.setMax(msg.arg1);
                break;
            case 1:
                mProgressBar.setProgress(msg.arg1);
                // Shows arg1 bytes against the maximum set by message 0, with arg2 as the speed in
                // KB/s.
                mTextView.setText("已下载：" + msg.arg1 + "/" + mProgressBar.getMax() + " 字节，速度：" + msg.arg2 + "KB/s");
                break;
            case 2:
                mProgressBar.setProgress(msg.arg1);
                mTextView.setText("下载完成");
                break;
            case 99:
                mTextView.setText("下载失败");
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        mProgressBar = (ProgressBar) findViewById(R.id.down_pb);
        mTextView = (TextView) findViewById(R.id.tv);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // 要下载的文件的URL由启动的Intent带来，存到存储卡上的同名文件
        Uri uri = getIntent().getData();
        // A URL ending in /data.zip is saved as data.zip directly under the external storage
        // directory. A URL with no path segment gives a null name, and new File then throws
        // NullPointerException.
        File localFile = new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment());
        mDownloader = new Downloader(mHandler, uri.toString(), localFile.getPath());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDownloader.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDownloader.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDownloader.stop();
    }
}
