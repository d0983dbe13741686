/*
 * Shows and edits a profile (name, sex, age and a head image) kept in the private PERSONAL_INFO
 * preferences and in a PNG file on external storage. The views are filled from the preferences at
 * start and again after each save. The head image comes from the camera or the gallery. Either way
 * it goes to the system crop activity at 128×128, and the cropped bitmap gets rounded corners, is
 * written to the head image file and is shown. The request codes passed to startActivityForResult
 * route each result through onActivityResult.
 */
package com.altavex.dTourist.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.dTourist.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersonalInfoActivity extends Activity {
	
	private final String PERSONAL_INFO_TAG = "PERSONAL_INFO";

	private ImageView personalImg;

	private Button upFromLocal;
	private Button upFromCamera;

	private EditText personalNameEditText;
	private EditText personalAgeEditText;
	private TextView personalNameView;
	private TextView personalSexView;
	private TextView personalAgeView;

	private Button edit;
	private Button determine;

	private RadioGroup sexGroup;
	private RadioButton manRadio;
	private RadioButton womanRadio;
	
	/**
	 * The three request codes are 1 for a camera shot, 2 for a gallery pick that still needs
	 * cropping, and 3 for the crop result.
	 */
	private final int REQUEST_CODE_TAKE_PICTURE = 1;//上传头像的标识

	private final int PHOTO_CODE_ZOOM = 2;     //照片截取
	private final int PHOTO_CODE_RESOULT = 3;

	public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();//获取绝对路径
	/**
	 * The head image path is built as SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD + IMAGE_CAPTURE_NAME
	 * + ".PNG" in initSet, in the camera handler, in onActivityResult and in saveCaptureBitmap.
	 * Changing one part therefore means changing it everywhere.
	 */
	public static final String SAVE_PATH_IN_SDCARD = File.separator +  "altavex" + File.separator + "dTourist" + File.separator + "headImg" + File.separator;

	public static final String IMAGE_CAPTURE_NAME = "headImg";
	public static final String IMAGE_UNSPECIFIED = "image" + File.separator + "*";//照片格式为完整的image格式

	/**
	 * Holds the crop result that onActivityResult hands to saveImgRunnable; it must be set before
	 * the runnable runs.
	 */
	private Bitmap photo;
	private final int ROUND_COLOR = 0xff424242;
	private String TAG = "PersonalInfoActivity";
	/**
	 * Corner radius in pixels, passed to getRoundedCornerBitmap.
	 */
	private float angle = 15;	//圆角半径
	
	SharedPreferences.Editor editor;
	SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.settings_personal_info);
		
		sp = getSharedPreferences(PERSONAL_INFO_TAG, Context.MODE_PRIVATE);
        editor = sp.edit();
        
		findViewById();
		
		initSet();
		
		setListener();
		
	}

	/**
	 * Each field is shown only when its key exists, so on a first run the layout defaults stay. If
	 * the stored sex text equals the man label, the man radio is checked; any other stored value
	 * checks the woman radio.
	 */
	private void initSet() {
		if(isHasSdcard()){
			File ImageFile = new File(SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD + IMAGE_CAPTURE_NAME + ".PNG");
			if(isHasDir(ImageFile)){
				Drawable d = Drawable.createFromPath(ImageFile.getPath());
				personalImg.setImageDrawable(d);
			}
		}
		if(sp.getString("name", null) != null){
			personalNameView.setText(sp.getString("name", null));
			personalNameEditText.setText(sp.getString("name", null));
		}
		if(sp.getString("sex", null) != null){
			personalSexView.setText(sp.getString("sex", null));
			if(getResources().getString(R.string.settingsman).equals(sp.getString("sex", null))){
				manRadio.setChecked(true);
			}else{
				womanRadio.setChecked(true);
			}
		}
		if(sp.getString("age", null) != null){
			personalAgeView.setText(sp.getString("age", null));
			personalAgeEditText.setText(sp.getString("age", null));
		}
		
	}

	private void findViewById() {

		personalImg = (ImageView) findViewById(R.id.headImg);
		upFromLocal = (Button) findViewById(R.id.upFromLocal);
		upFromCamera = (Button) findViewById(R.id.upFromCamera);
		personalNameView = (TextView) findViewById(R.id.personalNameView);
		personalNameEditText = (EditText) findViewById(R.id.personalNameEditText);
		personalAgeEditText = (EditText) findViewById(R.id.personalAgeEditText);
		personalSexView = (TextView) findViewById(R.id.personalSexView);
		personalAgeView = (TextView) findViewById(R.id.personalAgeView);
		edit = (Button) findViewById(R.id.editBtn);
		determine = (Button) findViewById(R.id.determineBtn);
		sexGroup = (RadioGroup) findViewById(R.id.sexRadioGroup);
		
		manRadio = (RadioButton) findViewById(R.id.manRadio);
		womanRadio = (RadioButton) findViewById(R.id.womanRadio);
		
		// Fills the views as soon as they are bound; onCreate calls initSet again afterwards with
		// the same stored values.
		initSet();
	}

	private void setListener() {

		// Switches to edit mode: each read-only view is hidden and its editing control is shown in
		// its place.
		edit.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {

				edit.setVisibility(View.GONE);
				determine.setVisibility(View.VISIBLE);

				personalNameView.setVisibility(View.GONE);
				personalNameEditText.setVisibility(View.VISIBLE);
				personalAgeView.setVisibility(View.GONE);
				personalAgeEditText.setVisibility(View.VISIBLE);
				personalSexView.setVisibility(View.GONE);
				sexGroup.setVisibility(View.VISIBLE);
				
			}

		});

		// Copies the edited name and age into the text views and the preferences, then commits. A
		// sex picked in the radio group was only put into the editor, so this commit is what
		// stores it too. initSet then reloads every view from the saved values.
		determine.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				personalNameView.setText(personalNameEditText.getText());
				personalNameEditText.setVisibility(View.GONE);
				personalNameView.setVisibility(View.VISIBLE);
				editor.putString("name", personalNameEditText.getText().toString());

				sexGroup.setVisibility(View.GONE);
				personalSexView.setVisibility(View.VISIBLE);
				
				personalAgeView.setText(personalAgeEditText.getText());
				personalAgeEditText.setVisibility(View.GONE);
				personalAgeView.setVisibility(View.VISIBLE);
				editor.putString("age", personalAgeEditText.getText().toString());
				
				editor.commit();
				initSet();

				edit.setVisibility(View.VISIBLE);
				determine.setVisibility(View.GONE);
			}
		});

		sexGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// The shown sex changes at once, but the value reaches storage only on the
						// next commit.
						if (checkedId == manRadio.getId()) {
							personalSexView.setText(manRadio.getText());
							editor.putString("sex", manRadio.getText().toString());
						} else if (checkedId == womanRadio.getId()) {
							personalSexView.setText(womanRadio.getText());
							editor.putString("sex", womanRadio.getText().toString());
						}
					}
				});
		
		
		upFromCamera.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				
				// When external storage is mounted, the camera writes its full picture to the head
				// image file, creating the directory first if needed. Otherwise no output is
				// given, and the result carries a small bitmap in its extras, which
				// onActivityResult handles.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				if (isHasSdcard()) {
					File Dir = new File(SDCARD_ROOT_PATH	+ SAVE_PATH_IN_SDCARD);
		
					if( !isHasDir(Dir)){
						Dir.mkdirs();
					}
					
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD, IMAGE_CAPTURE_NAME	+ ".PNG") ) );
				}
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
			}
		});
		
		
		upFromLocal.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				
				if (isHasSdcard()) {
					File Dir = new File(SDCARD_ROOT_PATH	+ SAVE_PATH_IN_SDCARD);
		
					if( !isHasDir(Dir)){
						Dir.mkdirs();
					}
					
					// The gallery pick is offered only when external storage is mounted; otherwise
					// the tap does nothing.
					Intent intent = new Intent(Intent.ACTION_PICK, null );
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
					
					startActivityForResult(intent, PHOTO_CODE_ZOOM);
					
				}
				
				
			}
		});


	}
	
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	
    	// resultCode is not checked here. A cancelled pick gives null data, the call throws, and
    	// the catch only prints the trace.
    	if(requestCode == PHOTO_CODE_ZOOM){
        	try {
    			startPhotoZoom(data.getData());
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}

      	// With storage mounted, the picture is already in the head image file, so that file is
      	// cropped. Without storage, the thumbnail from the extras is rounded and shown directly,
      	// skipping the crop.
      	if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAKE_PICTURE) {

      		if(isHasSdcard()) {

      			File picture = new File(SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD +  IMAGE_CAPTURE_NAME +	".PNG");
      			startPhotoZoom(Uri.fromFile(picture));

    			} else {
    				Bundle bundle = data.getExtras();
    				Bitmap bitmap = (Bitmap) bundle.get("data");
    				Bitmap mbBitmap = getRoundedCornerBitmap(bitmap, angle);
    				 personalImg.setImageBitmap(mbBitmap);
    			}
    		}

        if(requestCode == PHOTO_CODE_RESOULT){
        	try{
        		Bundle extras = data.getExtras();
        		if(extras != null){
        			// Because startPhotoZoom sets return-data, the crop activity returns the
        			// bitmap under the "data" extra.
        			photo = extras.getParcelable("data");
        			
        			//save photo 
        			new Thread(saveImgRunnable).run();
        			
        			// saveImgRunnable was invoked through run(), not start(), so the save finished
        			// on this thread before the file is read back here. The toast inside the
        			// runnable also runs on the UI thread for the same reason.
        			Drawable dra = Drawable.createFromPath(SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD + IMAGE_CAPTURE_NAME	+ ".PNG");
        			personalImg.setImageDrawable(dra);
        		}
        	}catch(Exception e){
        		e.printStackTrace();
    		}
        }

        super.onActivityResult(requestCode, resultCode, data);
    }     
    
    
    /**
     * Asks the crop activity for a square 1:1 selection scaled to 128×128 pixels. The result comes
     * back as a bitmap in the extras, with request code 3.
     */
    private void startPhotoZoom(Uri uri){
    	Intent intent = new Intent("com.android.camera.action.CROP");

    	intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
    	intent.putExtra("crop", "true");
    	intent.putExtra("aspectX", 1);
    	intent.putExtra("aspectY", 1);
    	intent.putExtra("outputX", 128);
    	intent.putExtra("outputY", 128);
    	intent.putExtra("return-data", true);
    	startActivityForResult(intent, PHOTO_CODE_RESOULT);
    }

    /**
     * Paints an opaque rounded rectangle on a transparent canvas, then draws the source with
     * SRC_IN, which keeps source pixels only where the rectangle is opaque. The corners therefore
     * turn transparent, and ROUND_COLOR itself never shows. For example, a 128×128 crop with
     * radius 15 loses the area outside a 15-pixel arc at each corner.
     */
    private Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(ROUND_COLOR);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		return output;
	}
	
	
	/*
	 * 保存图片到sd卡
	 * */
	private void saveCaptureBitmap(Bitmap mBitmap, String bitName) {

		// If the file already exists, createNewFile just returns false, and the FileOutputStream
		// below truncates and overwrites it. Each step catches and logs its own exception, tagged
		// 0 to 3, and moves on.
		File f = new File(SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD
				+ bitName + ".PNG");
		try {
			f.createNewFile();
		} catch (IOException e1) {
			Log.e(TAG, "0");
			e1.printStackTrace();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "1");
			e.printStackTrace();
		}
		// The quality value 100 has no effect for PNG, which is lossless.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			Log.e(TAG, "2");
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			Log.e(TAG, "3");
			e.printStackTrace();
		}
	
	}
	
	
	/*
	 * 是否存在sd卡
	 * */
	public static boolean isHasSdcard(){
		// True only when external storage is mounted for reading and writing; a read-only mount
		// reports a different state.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	
	/*
	 * 目录是否存在
	 * */
	public static boolean isHasDir(File dir){
		// Only checks existence, so it returns true for a file as well as a directory; initSet
		// uses it on the image file itself.
		return dir.exists();
	}
	
	/**
	 * Rounds the cropped photo, saves it over the head image file and shows a success toast.
	 */
	private Runnable saveImgRunnable = new Runnable() {
        public void run() {
        	
        	Bitmap mbBitmap = 	getRoundedCornerBitmap(photo, angle);
	        saveCaptureBitmap(mbBitmap, IMAGE_CAPTURE_NAME);
	        
	        //显示上传头像成功
        	Toast.makeText(PersonalInfoActivity.this, getResources().getString(R.string.setheadsuccess), Toast.LENGTH_SHORT).show();
        }
    };
    

}
