/*
 * Shows a chooser with camera, gallery and cancel options, and answers the file chooser callback
 * held by FloatWebView with the chosen image. Most ways out (camera, gallery, cancel, back, a
 * touch outside the options, or a cancelled pick) pass a one-element Uri array to
 * setmUploadMessageValue. That call delivers the array and clears the callback, and the activity
 * then finishes. For the camera, the target file's Uri stays in a static field across the round
 * trip, since the result may carry no data.
 */
package cn.obvifen.sdk.floatwind;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.common.utils.ResUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UploadPhotoActivity extends Activity implements View.OnClickListener {
	private TextView cameraTv;
	private TextView photoTv;
	private TextView cancelTv;
	private long size = 0;

	private final static int REQUEST_CAMERA = 1;
	private final static int REQUEST_PHOTO = 2;
	private final static String TAG = UploadPhotoActivity.class
			.getSimpleName();
	private static String mCameraPhotoPath=null;
	private static Uri fileUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When QdSdkManager.sScreenOritation is set, the chooser is locked to portrait.
		if(QdSdkManager.sScreenOritation){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(ResUtil.getLayoutId(this, "obvifen_upload_photo"));
		cameraTv = (TextView) findViewById(ResUtil.getId(this, "tv_camera"));
		photoTv = (TextView) findViewById(ResUtil.getId(this, "tv_photograph"));
		cancelTv = (TextView) findViewById(ResUtil.getId(this, "tv_cancle"));
		cameraTv.setOnClickListener(this);
		photoTv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResUtil.getId(this, "tv_camera")) {// 打开相机获取图片
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// createImageFile returns null if the folder cannot be made; the page is then answered
			// as on cancel.
			File imageFile = createImageFile();
			if (imageFile == null) {
				onClick(cancelTv);
				return;
			}
			// The Uri is static so onActivityResult can fall back to it when the camera returns no
			// data.
			fileUri = Uri.fromFile(imageFile);
			Log.e(TAG,fileUri.getPath());
			// EXTRA_OUTPUT asks the camera app to write the full picture to this file.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(cameraIntent, REQUEST_CAMERA);

		} else if (v.getId() == ResUtil.getId(this, "tv_photograph")) {// 选择手机相册
			Intent contentSelectionIntent = new Intent(
					Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			// Multiple selection is requested, but onActivityResult passes on only the first
			// image (several come back in ClipData only).
			contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
			contentSelectionIntent.setType("image/*");
			startActivityForResult(contentSelectionIntent, REQUEST_PHOTO);

		} else {// 取消选择图片
			Log.e(TAG, "取消键");
			// A one-element array holding Uri.EMPTY is the answer for a cancel.
			setmUploadMessageValue(new Uri[]{Uri.EMPTY});
			finish();
		}
	}
	/** Back answers the page as the cancel button does. */
	@Override
	public void onBackPressed() {
		onClick(cancelTv);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the down event cancels, so one touch answers the callback once.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			Log.e(TAG, "onTouchEvent");
			setmUploadMessageValue(new Uri[]{Uri.EMPTY});
			finish();
		}
		
		return true;
	}
	/**
	 * Expects FloatWebView's callback to be set; clearing it after delivery means each chooser
	 * request gets one answer.
	 */
	private void setmUploadMessageValue(Uri[] myUri){
		FloatWebView.getmUploadMessage().onReceiveValue(myUri);
		FloatWebView.setmUploadMessage(null);
	}

	private File createImageFile() {
		File imageStorageDir = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath(),
				getPackageName());
		// Create the storage directory if it does not exist
		if (!imageStorageDir.exists() && !imageStorageDir.mkdirs()) {
			Log.e(TAG, "Failed to create storage directory.");
			return null;
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.US)
				.format(new Date());
		return new File(imageStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 选中照片的返回
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {// 相机
				Log.e(TAG, "进入onActivityResult， res=1");
				Uri myUri;
			    // With EXTRA_OUTPUT, camera apps may return no data, so the saved fileUri is used.
			    // Either Uri is rebuilt as a file Uri from its path.
			    if (data == null || data.getData() == null) {
			        Log.e(TAG, "data == nuLL");
			        myUri = fileUri;
			    }else{
			    	myUri = data.getData();
			    }
				setmUploadMessageValue(new Uri[]{Uri.fromFile(new File(myUri.getPath()))});
			} else if (requestCode == REQUEST_PHOTO) {// 相册
				Log.e(TAG, "进入onActivityResult， res=2");
		        // If the callback was already cleared, the activity closes without answering.
		        if (FloatWebView.getmUploadMessage() == null){
				    super.onActivityResult(requestCode,resultCode,data);
					finish();
					return;
				}
				// Only one image is passed on: the first ClipData item when present, else the
				// single data Uri.
				setmUploadMessageValue(new Uri[]{data.getClipData() != null ? data.getClipData().getItemAt(0).getUri() : data.getData()});
			}
		}else if(resultCode == RESULT_CANCELED){
			Log.e(TAG, "resultCode 取消");
			setmUploadMessageValue(new Uri[]{Uri.EMPTY});
		}
		finish();
		
	}

}
