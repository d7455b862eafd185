/*
 * Shows the update dialog and downloads and installs the new APK. updateVersion, called from the
 * checking thread, stores the release data and posts showUpdateUI to the UI thread. The confirm
 * button starts DownloadThread, which issues a GET for the download URL. On status 200 it starts
 * CopyFileThread, which streams the body to a temporary file, renames it to the final name and
 * either installs it or deletes it. Cancelling sets the stop flag that the copy loop and
 * checkInstall read, and dismisses the dialog. Every UI change made from a worker thread goes
 * through runOnUiThread.
 */
package com.lanvovex.version;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ruankoversionmanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 更新版本视图封装类
 */
public class VersionUpdate {
    /**
     * Set by updateVersion and read later by the dialog and the download threads, so updateVersion
     * must run before either.
     */
    private Version version;
    // 此对话框扩展于Dialog,包括升级的视图界面
    private Dialog updateDialog;
    // 下载过程中进度条
    private ProgressBar downloadProgressBar;
    // 下载进度提示文字
    private TextView msgText;
    // 下载的线程
    private DownloadThread downloadThread;
    // 版本名称
    private String appname;
    // 原版本名称
    private String oldVersionName;
    // 下载的文件
    private File apkFile;
    // 主Activity
    private final Activity context;
    // 确定要下载的按钮
    private ImageView sureBt;

    /**
     * 构造函数初始化此视图
     * 
     * @param cont
     *            主Activity的引用
     */
    public VersionUpdate(Context cont) {
        // The constructor casts, so passing a Context that is not an Activity throws
        // ClassCastException.
        this.context = (Activity) cont;
    }

    /**
     * 更新版本;
     * 
     * @param appname
     *            应用程序名称
     * @param oldVersionName
     *            本地版本名称
     * @param version
     *            新版本信息
     */
    public void updateVersion(String appname, String oldVersionName,
            Version version) {
        // Usually called on a worker thread, so the values are only stored here and the views are
        // built by the posted runnable.
        this.version = version;
        this.appname = appname;
        this.oldVersionName = oldVersionName;
        context.runOnUiThread(new UpdateDialogRunnable());

    }

    // 更新UI界面的线程
    private class UpdateDialogRunnable implements Runnable {
        @Override
        public void run() {
            showUpdateUI();
        }
    }

    // 显示界面
    private void showUpdateUI() {
        // 生成加载xml布局的对象
        LayoutInflater layoutinflater = context.getLayoutInflater();
        // 初始化视图对象
        View view = layoutinflater.inflate(R.layout.update_progress_dialog, null);
        // 取消下载按钮
        ImageView cancelBt;
        // 显示进度条
        downloadProgressBar = view.findViewById(R.id.upprogress);
        // 确定要下载的按钮
        sureBt = view.findViewById(R.id.sureBt);
        // 取消要下载的按钮
        cancelBt = view.findViewById(R.id.cannelBt);
        // 下载进度提示文字
        msgText = view.findViewById(R.id.updateMsg);
        // The labels are resource prefixes followed by the local and server version names.
        TextView oldVersionTextView = view.findViewById(R.id.oldVersion);
        oldVersionTextView.setText(context.getString(R.string.str_current_version)
                + oldVersionName);
        TextView newVersionTextView = view.findViewById(R.id.newVersion);
        newVersionTextView.setText(context.getString(R.string.str_new_version)
                + version.getVersionName());
        // 设置取消要下载的按钮
        cancelBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownload();
            }

        });
        /**
         * 设置确定要下载的按钮的监听事件，点击此按钮开始下载，之后此按钮不可见<br/>
         * 进度条开始显示，同进启动一个下载的线程
         */
        sureBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sureBtClicked();
            }
        });
        // The dialog starts out cancelable and is made non-cancelable below for a forced update.
        updateDialog = new Dialog(context, R.style.updateDialog);
        updateDialog.setCancelable(true);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.weight = 1;
        updateDialog.setContentView(view, lp);
        // A level of "1" stops the back key or an outside touch from closing the dialog; the
        // cancel button still closes it through cancelDownload.
        if (UpdateConst.FORCE_UPDATE.equals(version.getLevel())) {
            updateDialog.setCancelable(false);
        } 
        updateDialog.show();
    }

    /**
     * Hides and disables the confirm button so that a second tap cannot start another download
     * thread.
     */
    private void sureBtClicked() {
        // 显示进度条
        downloadProgressBar.setVisibility(View.VISIBLE);
        // 设置确认按钮不可用//将取消更新和确认更新按钮隐藏
        sureBt.setClickable(false);
        sureBt.setEnabled(false);
        sureBt.setVisibility(View.GONE);
            downloadThread = new DownloadThread();
            downloadThread.start();
    }
    
    // 取消要下载的动作
    private void cancelDownload() {
        // 设置下载线程为停止状态
        if (null != downloadThread) {
            // Sets only a flag; the copy loop and checkInstall check it, and the thread is not
            // interrupted.
            downloadThread.stopThread(true);
        }
        // 如果提示框存在，执行取消动作，并删除要下载的文件
        if (null != updateDialog) {
            updateDialog.dismiss();
            // apkFile is the temporary path assigned by CopyFileThread, and it stays null if
            // copying never began.
            if (null != apkFile && apkFile.exists()) {
                apkFile.delete();
            }
        }
    }

    // 安装文件
    private void installApk() {
        // Points the installer at the renamed final file, root/appname.apk, not at the temporary
        // one.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(UpdateConst.APK_DOWNLOAD_ROOTPATH
                + "/" + appname + UpdateConst.APK_EXTENSION)),
                UpdateConst.PACKAGE_ARCHIVE);
        // 下载完成,关闭进度条提示框
        updateDialog.cancel();
        // Starts the installer, and the finish below closes the host Activity.
        context.startActivity(intent);
        // 执行安装应用界面
        context.finish();
    }

    /**
     * 暂时停止使用此方法
     */
    public void showUpdateTip() {
        Toast.makeText(context, R.string.noupdate_tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * 下载线程
     */
    private class DownloadThread extends Thread {

        private boolean isStop = false;
        private HttpResponse httpResponse = null;

        public void run() {
            // Allows 2 s to connect and 4 s between reads for the download.
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    2000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 4000);
            HttpGet get = new HttpGet(version.getDownloadUrl());
            try {
                httpResponse = httpClient.execute(get);
            }  catch (ClientProtocolException e1) {
                System.out.println("555555555555555555====" + e1);
                httpResponse = null;
                // Each failure posts the error message, and the else branch below posts it again;
                // both runs set the same visibility and text.
                context.runOnUiThread(updateMsg);
            } catch (IOException e1) {
                httpResponse = null;
                context.runOnUiThread(updateMsg);
            } catch (Exception e) {
                httpResponse = null;
                context.runOnUiThread(updateMsg);
            } 
            // 下载内容
            if ((null != httpResponse)
                    && (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
                // On status 200 the body is streamed by CopyFileThread, so this client is not shut
                // down here while its entity is still being read.
                new CopyFileThread().start();
            } else {
                // The client is shut down only on this failure path.
                httpClient.getConnectionManager().shutdown();
                context.runOnUiThread(updateMsg);
            }
        }

        // 下载出错时更新提示信息的UI
        Runnable updateMsg = new Runnable() {
            @Override
            public void run() {
                // 网络有问题时
                downloadProgressBar.setVisibility(View.GONE);
                msgText.setVisibility(View.VISIBLE);
                msgText.setText(context.getString(R.string.update_error));
            }
        };

        // 停止相关的动作。stop是true,则下载文件被删除。
        public void stopThread(boolean stop) {
            // The flag is checked after each chunk is read and again before install.
            this.isStop = stop;
        }

        // 拷贝文件的过程
        private class CopyFileThread extends Thread {
            public void run() {
                FileOutputStream fileOutputStream = null;
                InputStream inputStream = null;
                try {
                    // Reads the response field that this DownloadThread set before starting the
                    // copy thread.
                    HttpEntity entity = httpResponse.getEntity();

                    // -1 when the server sends no length.
                    long contentLength = entity.getContentLength();

                    setMaxProgress(contentLength);
                    // Writes to a temporary name first: with appname "Foo" the data goes to
                    // root/Footem.apk and is later renamed to root/Foo.apk.
                    apkFile = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/"
                            + appname + "tem" + UpdateConst.APK_EXTENSION);
                    // Removes a leftover temporary file from an earlier attempt.
                    if (null != apkFile && apkFile.exists()) {
                        apkFile.delete();
                    }
                    // The download directory must already exist; otherwise this throws and the
                    // error message is shown.
                    fileOutputStream = new FileOutputStream(apkFile);
                    inputStream = entity.getContent();
                    byte[] data = new byte[1024];
                    int downCount = 0;

                    int count = 0;
                    // Stops at the end of the stream, or when a cancel has set isStop; a chunk
                    // read just after the cancel is not written.
                    while ((count = inputStream.read(data)) > 0 && !isStop) {
                        fileOutputStream.write(data, 0, count);
                        downCount += count;
                        // Posts a progress update after every chunk of up to 1024 bytes.
                        updateProgress(downCount);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();
                    // Any older file with the final name is deleted before the rename.
                    File f = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/" + appname
                            + UpdateConst.APK_EXTENSION);
                    if (f.exists()) {
                        f.delete();
                    }
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "apk现在完成，请等待安装.", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });

                    Thread.sleep(1000);
                    apkFile.renameTo(f);
                    Thread.sleep(500);
                    // Runs on this worker thread; after a cancel it deletes the renamed file
                    // instead of installing it.
                    checkInstall(f);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in copying, renaming or installing ends here and shows the error
                    // text.
                    context.runOnUiThread(updateMsg);
                } finally {
                    try {
                        if (null != fileOutputStream) {
                            fileOutputStream.close();
                        }
                        if (null != inputStream) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                    }
                }
                // Nothing further runs here, because this thread was created without a Runnable
                // target.
                super.run();
            }
        }

        // 根据下载文件的内容长度设置下载的进度条最大值
        private void setMaxProgress(final long contentLength) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is counted in thousands of bytes: 2,500,000 bytes gives a maximum
                    // of 2500. A length of -1 gives 0, because long division of -1 by 1000 is 0.
                    downloadProgressBar.setMax(Integer
                            .parseInt(contentLength / 1000 + ""));
                }
            });
        }

        // 更新进度条的信息
        private void updateProgress(final int count) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the same scale as the maximum: 1,250,000 bytes read shows 1250 out of
                    // 2500, which is half.
                    downloadProgressBar.setProgress(count / 1000);
                }
            });
        }

        // 检查文件是否可以安装
        private void checkInstall(File apkFile) {
            // Install runs only if no cancel happened during the copy.
            if (isStop) {
                apkFile.delete();
            } else {
                installApk();
            }
        }

    }
}
