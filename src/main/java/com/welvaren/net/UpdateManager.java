/*
 * Checks a server for a newer app version and, if there is one, guides the user through
 * downloading and installing it, reporting each outcome to a WelvarenVersionUpdateListener.
 * checkUpdateInfo fetches the version info on the calling thread, compares it with the installed
 * versionName, and shows either an optional or a forced notice dialog. Accepting starts a
 * background thread that streams the package to external storage and reports through mHandler
 * messages that update the progress bar, start the install or report an error. The fields apkUrl,
 * progress, interceptFlag and saveFileName are shared between the UI thread and that download
 * thread.
 */
package com.welvaren.net;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welvaren.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动更新检查
 * 
 */
public class UpdateManager
{

	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;
	/* 下载失败 */
	private static final int DOWN_ERROR = 3;

	/**
	 * Used for the package manager, dialogs, layout inflation and starting the installer, so it
	 * must be a context that can show dialogs.
	 */
	private Context mContext;

	private String updateMsg = "有最新的软件包哦，亲快下载吧~";
	private String updateForceMsg = "亲，由于添加了新的功能，需要下载新的包才能使用哦~";

	private Dialog noticeDialog;

	private Dialog downloadDialog;
	/* 下载包安装路径 */
	private static final String savePath = "/mnt/sdcard/";

	/**
	 * Static, so it keeps the last download path across instances; it is set by the download
	 * thread and read by installApk.
	 */
	private static String saveFileName = "";

	/* 进度条与通知ui刷新的handler和msg常量 */
	private ProgressBar mProgress;

	/**
	 * A percentage written by the download thread and read on the handler's thread whenever a
	 * DOWN_UPDATE message arrives.
	 */
	private int progress;

	private Thread downLoadThread;

	/**
	 * Set by the cancel button of either download dialog; the download loop checks it after each
	 * chunk and stops.
	 */
	private boolean interceptFlag = false;

	/**
	 * The handler binds to the thread that constructs the manager, so the progress, install and
	 * error steps run there instead of on the download thread.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				if (downloadDialog != null && downloadDialog.isShowing())
				{
					downloadDialog.dismiss();
				}
				installApk();
				break;
			case DOWN_ERROR:
				if (downloadDialog != null && downloadDialog.isShowing())
				{
					downloadDialog.dismiss();
				}
				// A failed download is reported to the listener the same way as a failed version
				// check.
				mListener.onNetWorkError();
				break;
			default:
				break;
			}
		};
	};

	private String apkUrl = "";
	private String mServer;

	private WelvarenVersionUpdateListener mListener;

	public UpdateManager(Context context, WelvarenVersionUpdateListener listener,String server)
	{
		this.mContext = context;
		this.mListener = listener;
		this.mServer = server;
		
		DebugUtil.debug("update", "version:v0.1");
	};

	/**
	 * 检测软件更新
	 */
	public void checkUpdateInfo(String clientId)
	{
		try
		{
			// The installed versionName, not the integer versionCode, is what gets compared with
			// the server's versionCode string.
			String packageVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName
					.trim();

			DebugUtil.debug("Welvaren-UpdateManager", "clientId: "+clientId);
			Bundle bundle = getVersionInfoInServer(clientId);

			if (bundle != null)
			{

				String serverVersionCode = bundle.getString("versionCode").trim();
				String downloadUrl = bundle.getString("downloadUrl").trim();
				String forceUpdate = bundle.getString("forceUpdate").trim();
				// A server versionCode of "0" counts as a failed check, and forceUpdate is not
				// looked at.
				if ("0".equals(serverVersionCode))
				{
					mListener.onCheckVersionFailure();
				}
				else
				{
					DebugUtil.debug("Welvaren-UpdateManager", "packageVersionCode： " + packageVersionCode
							+ " serverVersionCode:" + serverVersionCode + " compare:"
							+ compareVersion(packageVersionCode, serverVersionCode));
					// forceUpdate "0" offers an optional update and "1" a forced one; any other
					// value reaches neither branch and no listener method is called.
					if ("0".equals(forceUpdate))
					{
						// Only a strictly newer server version opens a dialog, and apkUrl is
						// stored first because the download thread reads it later.
						if (serverVersionCode != null && compareVersion(packageVersionCode, serverVersionCode) < 0)// packageVersionCode
																												// <
																												// serverVersionCode
						{
							// 显示提示对话框
							apkUrl = downloadUrl;
							showNoticeDialog(mListener);
						}
						else
						{
							mListener.onNotNewVersion();
						}
					}
					else if ("1".equals(forceUpdate))
					{
						if (serverVersionCode != null && compareVersion(packageVersionCode, serverVersionCode) < 0)// packageVersionCode
																												// <
																												// serverVersionCode
						{
							// 强制更新
							apkUrl = downloadUrl;
							showForceNoticeDialog(mListener);
						}
						else
						{
							mListener.onNotNewVersion();
						}
					}
				}
			}
			else
			{
				// A null bundle means the response was not JSON holding all three fields.
				mListener.onNetWorkError();
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// If the app's own package is not found, only the stack trace is printed and the
			// listener hears nothing.
			e.printStackTrace();
		}
		catch (WelvarenException e)
		{
			e.printStackTrace();
			mListener.onNetWorkError();
		}
	}

	/**
	 * 按点分隔的各段比较版本号，两段都是数字时按数值比较
	 */
	private static int compareVersion(String a, String b)
	{
		// Compares dot-separated segments left to right, padding the shorter version with "0". For
		// "1.10" against "1.9", segment 0 is 1 vs 1 and segment 1 is 10 vs 9 numerically, so the
		// result is positive. "1.0" against "1" pads to "0" vs "0" and returns 0. If either
		// segment is not all digits, for example "2a" vs "10", plain string order is used, so "2a"
		// sorts after "10".
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++)
		{
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int c = p.matches("\\d+") && q.matches("\\d+") ? Long.valueOf(p).compareTo(Long.valueOf(q)) : p.compareTo(q);
			if (c != 0)
			{
				return c;
			}
		}
		return 0;
	}

	/**
	 * 从服务器获取版本信息，解析失败时返回null
	 */
	private Bundle getVersionInfoInServer(String clientId) throws WelvarenException
	{
		Bundle result = new Bundle();
		// mServer is used as a prefix as it stands, so it must end with a slash for the path to
		// join correctly.
		String url = this.mServer + "service/version/get_info";
		WelvarenParameters postParams = new WelvarenParameters();
		postParams.add("client_id", clientId);
		
		DebugUtil.debug("Welvaren-UpdateManager", "begin: "+url);
		// openUrl returns the body directly, so checkUpdateInfo blocks until this request
		// completes.
		String rlt = Utility.openUrl(mContext, url, "GET", postParams, null);
		DebugUtil.debug("Welvaren-UpdateManager", "result: "+rlt);
		
		try
		{
			// A body that is not JSON, or a missing key, raises JSONException, which becomes a
			// null result instead of an exception.
			JSONObject rltobj = new JSONObject(rlt);
			result.putString("versionCode", rltobj.getString("versionCode"));
			result.putString("downloadUrl", rltobj.getString("downloadUrl"));
			result.putString("forceUpdate", rltobj.getString("forceUpdate"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * 显示强制更新对话框
	 */
	private void showForceNoticeDialog(final WelvarenVersionUpdateListener mListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateForceMsg);
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				showForceDownloadDialog(mListener);
			}
		});
		// The forced dialog has no "later" choice; its only other button reports
		// onCancelForceUpdate.
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				mListener.onCancelForceUpdate();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 显示更新对话框
	 */
	private void showNoticeDialog(final WelvarenVersionUpdateListener mListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				showDownloadDialog(mListener);
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				mListener.onCancelNormalUpdate();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog(final WelvarenVersionUpdateListener mListener)
	{

		// The package is written to external storage, so without mounted media no dialog opens and
		// onNotSDCard is the only outcome.
		String sdState = Environment.getExternalStorageState();
		DebugUtil.debug("Welvaren-UpdateManager", "sdState:" + sdState);
		// sd卡未挂载

		if (!sdState.equals(Environment.MEDIA_MOUNTED))
		{

			Toast.makeText(mContext, "没有找到可用的存储卡", Toast.LENGTH_SHORT).show();
			mListener.onNotSDCard();
		}
		else
		{
			// sd卡已挂载
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("软件版本更新");
			final LayoutInflater inflater = LayoutInflater.from(mContext);
			View v = inflater.inflate(R.layout.progress, null);
			// mProgress is replaced each time a download dialog is built, and DOWN_UPDATE always
			// updates the newest one.
			mProgress = (ProgressBar) v.findViewById(R.id.progress);
			builder.setView(v);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					// The download loop sees the flag after its current chunk, closes its streams
					// and exits without sending DOWN_OVER, unless that last read had reached the
					// end.
					interceptFlag = true;
					mListener.onCancelNormalUpdate();
				}
			});
			downloadDialog = builder.create();
			downloadDialog.show();
			downloadApk();
		}
	}

	/**
	 * 显示强制下载对话框
	 */
	private void showForceDownloadDialog(final WelvarenVersionUpdateListener mListener)
	{

		// Same flow as showDownloadDialog, except that cancelling reports onCancelForceUpdate.
		String sdState = Environment.getExternalStorageState();
		DebugUtil.debug("Welvaren-UpdateManager", "sdState:" + sdState);
		// sd卡未挂载

		if (!sdState.equals(Environment.MEDIA_MOUNTED))
		{

			Toast.makeText(mContext, "没有找到可用的存储卡", Toast.LENGTH_SHORT).show();
			mListener.onNotSDCard();
		}
		else
		{
			// sd卡已挂载
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("软件版本更新");
			final LayoutInflater inflater = LayoutInflater.from(mContext);
			View v = inflater.inflate(R.layout.progress, null);
			mProgress = (ProgressBar) v.findViewById(R.id.progress);
			builder.setView(v);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					interceptFlag = true;
					mListener.onCancelForceUpdate();
				}
			});
			downloadDialog = builder.create();
			downloadDialog.show();
			downloadApk();
		}
	}

	private Runnable mdownApkRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				DebugUtil.debug("update", "url: " + apkUrl);
				URL url = new URL(apkUrl);
				// apkUrl is cleared right after it is read, so each stored URL is used for one
				// download only.
				apkUrl = "";
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				// Falls back to the fixed savePath when the storage path is empty; the file is
				// always named game.apk, so each download overwrites the last one.
				if (path == null || "".equals(path))
				{
					saveFileName = savePath + "/game.apk";
				}
				else
				{
					saveFileName = path + "/game.apk";
				}
				File f = new File(saveFileName);
				f.createNewFile();
				DebugUtil.debug("update", "saveFileName: " + saveFileName);
				FileOutputStream fos = new FileOutputStream(f);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// Progress is the bytes read so far as a percentage of this length: 512 of 2048
				// bytes gives 25.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				int count = 0;
				byte buf[] = new byte[1024];

				do
				{
					int numread = is.read(buf);
					count += numread;
					// 计算进度条位置
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// read returns -1 at the end of the stream; DOWN_OVER then makes the handler
					// close the dialog and start the install.
					if (numread <= 0)
					{
						// 下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				}
				while (!interceptFlag);// 点击取消就停止下载.

				fos.close();
				is.close();
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				// Any failure while opening, reading or writing sends DOWN_ERROR, which closes the
				// dialog and calls onNetWorkError.
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}
		}
	};

	/**
	 * 下载apk
	 */
	private void downloadApk()
	{
		// Resets the cancel flag so that an earlier cancel does not stop the new download at once.
		interceptFlag = false;
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 安装apk
	 */
	private void installApk()
	{
		File apkfile = new File(saveFileName);
		// If no file was written, the install is skipped without telling the listener.
		if (!apkfile.exists())
		{
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

}
