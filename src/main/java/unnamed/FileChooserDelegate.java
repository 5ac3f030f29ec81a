/*
 * Lets an activity either take a photo or pick a file through one system chooser, once camera and
 * storage permissions are granted. chooseFile prepares a photo path and a FileProvider URI for it
 * and keeps both in fields. It then starts a chooser whose first entry is the camera and whose
 * main entry is a content picker. The activity must pass its result to onActivityResult, which
 * reads those same fields. Failures before launch report RESULT_CANCELED with a null value to the
 * callback.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.os.EnvironmentCompat;

import com.izuiyou.common.base.BaseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Android文件选择器帮助类
 */
public class FileChooserDelegate {

	/**
	 * Shared formatter for photo names; the yyyyMMdd_HHmmss pattern in the US locale yields names
	 * like JPEG_<yyyyMMdd_HHmmss>.jpg whatever the device language.
	 */
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

	/**
	 * The photo target and its content URI are set by chooseFile and read by onActivityResult;
	 * they stay set between calls and are overwritten by the next chooseFile.
	 */
	private File photoFile;
	private Uri photoUri;

	/**
	 * Always returns true. Success shows up only in the activity's result for requestCode.
	 * Permission denial, no camera app or no usable storage each end in
	 * callback.onResult(RESULT_CANCELED, null).
	 */
	public boolean chooseFile(final Activity activity, final FileChooserCallback callback, final String authority, final String[] mimeTypes,
	                          final int requestCode) {
		PermissionRequester.request(activity, new PermissionCallback() {
			@Override
			public void onRationale() {
			}

			@Override
			public void onGranted() {

				// Camera.
				final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断手机是否存在拍照应用
				final PackageManager packageManager = activity.getPackageManager();
				// The chooser is launched only when some app handles image capture; otherwise
				// control falls through to the cancel callback below.
				if (takePictureIntent.resolveActivity(packageManager) != null) {
					photoFile = createImageFile(activity);

					// 照片文件无法创建
					if (photoFile == null) {
						SocialLogger.warn("FileChooserDelegate", "存储空间异常,不能创建照片");
						callback.onResult(Activity.RESULT_CANCELED, null);
						return;
					}
					// The authority must match a FileProvider the app declares, and photoFile must
					// lie under a path it exposes, or getUriForFile throws.
					photoUri = FileProvider.getUriForFile(activity, authority, photoFile);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

					// 临时授予照片读写的权限
					takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					List<ResolveInfo> resInfoList = packageManager
							.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
					// Each app able to capture gets read and write access to the URI, so whichever
					// one the user picks can write the photo; after a successful result on API 21
					// and later onActivityResult revokes it.
					for (ResolveInfo resolveInfo : resInfoList) {
						String packageName = resolveInfo.activityInfo.packageName;
						activity.grantUriPermission(packageName, photoUri,
								Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}

					Intent[] initialIntents = new Intent[]{takePictureIntent};

					// File.
					Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
					contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
					// Only the first MIME type is applied; null or empty input accepts any type.
					if (mimeTypes != null && mimeTypes.length > 0) {
						contentIntent.setType(mimeTypes[0]);
					} else {
						contentIntent.setType("*/*");
					}

					// EXTRA_ALLOW_MULTIPLE exists from API 18, so older versions skip it.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
					}

					// Chooser of filesystem options.
					final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
					chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);
					chooserIntent.putExtra(Intent.EXTRA_TITLE, "文件选择");
					// 将拍照 Intent 添加到首位，用来拍照
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
					activity.startActivityForResult(chooserIntent, requestCode);
					return;
				} else {
					SocialLogger.warn("FileChooserDelegate", "the phone does not contains a camera software");
				}

				callback.onResult(Activity.RESULT_CANCELED, null);
			}

			@Override
			public void onDenied(List<String> permissions, boolean forever) {
				callback.onResult(Activity.RESULT_CANCELED, null);
			}
		}).setRationale("需要开启权限才能获取内容")
				.permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.setForce(true)
				.start();

		return true;
	}

	/**
	 * Returns a path that is not yet created, in the public Pictures folder or else the app's
	 * external Pictures folder. Returns null when neither directory can be made or that storage is
	 * not mounted.
	 */
	private File createImageFile(Context context) {
		String timeStamp = timestampFormat.format(new Date());
		String imageFileName = String.format("JPEG_%s.jpg", timeStamp);

		File publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		if(publicDir.isFile()) {
			publicDir.delete();
		}
		if(!publicDir.exists()) {
			publicDir.mkdirs();
		}

		if(!publicDir.exists()) {
			publicDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if(publicDir != null && !publicDir.exists()) {
				publicDir.mkdirs();
			}
			SocialLogger.info("FileChooserDelegate", "public external storage can't create directory");
		}

		if(publicDir == null || !publicDir.exists()) {
			SocialLogger.warn("FileChooserDelegate", "external storage can't create directory");
			return null;
		}

		File file = new File(publicDir, imageFileName);

		String state = EnvironmentCompat.getStorageState(file);
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			SocialLogger.warn("FileChooserDelegate", "external storage does not media mounted");
			return null;
		}

		return file;
	}

	public Uri onActivityResult(Context context, int resultCode, Intent data) {
		Uri ret = null;
		if (resultCode == Activity.RESULT_OK) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if(photoUri != null) {
					context.revokeUriPermission(photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}

				File file = photoFile;
				// The file exists only if the camera wrote to it, because createImageFile never
				// creates it; a content pick leaves it absent, so the returned intent's URI is
				// used.
				if(file != null && file.exists()) {
					notifyMediaScanner(file);

					ret = photoUri;
				} else {
					if (data != null) {
						Uri tmp = data.getData();
						if(tmp != null) {
							ret = tmp;
						}
					}
				}
			} else {
				// Below Lollipop the camera file is used when it exists, else the URI returned in data.
				if (photoFile != null && photoFile.exists()) {
					notifyMediaScanner(photoFile);
					ret = photoUri;
				} else if (data != null) {
					Uri tmp = data.getData();
					if(tmp != null) {
						ret = tmp;
					}
				}
			}
		}
		return ret;
	}

	private void notifyMediaScanner(File file) {
		if(file == null) {
			return;
		}

		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		BaseApplication.getAppContext().sendBroadcast(mediaScanIntent);
	}
}
