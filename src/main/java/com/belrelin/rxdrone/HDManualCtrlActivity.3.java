package com.belrelin.rxdrone;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import com.Util.PreferencesHelper;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.listener.OnWifiCallBack;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ToastUtils;
import com.opencv.openCVJni;
import com.daldanex.utils.VideoManager;
import com.belrelin.widget.IjkVideoView;
import com.belrelin.widget.RenderImageThread;
import com.belrelin.widget.RockerBgView;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Manual flight control screen with the live video stream and the touch rockers.
 */
public class HDManualCtrlActivity extends BaseActivity implements
		IConstant, IActions, VideoManager.Callback, OnWifiCallBack
{

	@Bind(R.id.con_speed)
	ImageView btn_speed;
	RockerBgView leftRudder_hide;
	RockerBgView rightRudder_hide;
	@Bind(R.id.rocker_hide)
	RelativeLayout rocker_hide;
	@Bind(R.id.scale_num)
	TextView scale_num;
	private MediaScannerConnection mMediaScannerConnection;
	public IjkVideoView mStreamView1;
	private int mWheelRadius;
	private boolean online;
	private boolean isVr;
	// OpenCV
	private Mat mMatGray;
	private HandlerThread sendThread;
	private Handler workHandler;
	private boolean isRoker;
	private final Handler mHandler;

	private int videoWidth;

	private int videoHeight;

	private int dataWidth;
	private int dataHeight;
	private Protocol1 protocol1;
	private Runnable xuanRunnable;
	private Handler.Callback handlerCallback;
	int[] m_handleVideoCodec;
	View.OnTouchListener viewTouch;
	private int i;
	private boolean flyMode;
	private boolean isRotate;

	private int operationgMode;

	private boolean firstChoose;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		int sdk = Build.VERSION.SDK_INT;
		getSupportActionBar().hide();
		getWindow().setAttributes(p);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		getEditor();

		// portraitCodec picks the orientation: 0 follows the sensor, 1 keeps sensor portrait, any
		// other value locks landscape.
		if (MainApplication.getApplication().portraitCodec == 0)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else if (MainApplication.getApplication().portraitCodec == 1)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.activity_hdmanual_ctrl);
		getWindow().setBackgroundDrawable(null);
		
		ButterKnife.bind(this);
		online = getIntent().getBooleanExtra("online", false);
		Dbug.i(tag, "ConnectionMSG:online == " + online);

		initView();
		visibleView(true);

		setTrim();

		registerBroadcast();

		mMediaScannerConnection = new MediaScannerConnection(this, null);
		mMediaScannerConnection.connect();

		// -1 marks that no video codec handle is held yet.
		m_handleVideoCodec[0] = -1;

		// Control packets are handled on their own looper thread so sending does not stall the UI.
		sendThread = new HandlerThread("workThread");
		sendThread.start();
		workHandler = new Handler(sendThread.getLooper(), handlerCallback);
		visibleTip();

		setSpeed(0);
		btn_speed.setImageResource( R.mipmap.btn_speed_30 );
		// The channels start off centre at 192 and 64 until tranRudderInit runs.
		channel1 = 192;
		channel2 = 64;
		tranRudderInit();
		if (MainApplication.VIDEO_SIZE == 2048) {
			RenderImageThread.isRev = false;
			videoWidth = 2048;
			videoHeight = 1080;
		} else if (MainApplication.VIDEO_SIZE == 3840) {
			videoWidth = 3840;
			videoHeight = 2160;
		} else if (MainApplication.VIDEO_SIZE == 1080) {
			videoWidth = 1920;
			videoHeight = 1080;
		} else {
			videoWidth = 1280;
			videoHeight = 720;
		}
		// The gray frame is sized from dataWidth and dataHeight, not the videoWidth and
		// videoHeight chosen above.
		mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
		initDecoder();
		initFlyMode();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 111) {
			// If request is cancelled, the result arrays are empty.
			for (int ii = 0; ii < permissions.length; ii++){
				if (grantResults[ii] == PackageManager.PERMISSION_GRANTED) {
					if (permissions[ii].equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
						openCVJni.initOpencvFile();
					}
				}
			}
		}
	}

	/**
	 * Returns true only if the policy was accepted and write storage is already granted; otherwise
	 * it shows a toast and may ask for both storage permissions under request code 111.
	 */
	public boolean requestPermissions2() {
		boolean hasAgreedWithAgreement = PreferencesHelper.getSharedPreferences(MainApplication.getApplication())
				.getBoolean("has_agreed_with_agreement", false);

		if (!hasAgreedWithAgreement){
			ToastUtils.show(R.string.read_policy);
			return false;
		}
		if (ContextCompat.checkSelfPermission(
				getApplicationContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(
					this,
					new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE
					},
					111
			);
			ToastUtils.show(R.string.request_sdcard_permission);
			return false;
		}
		return true;
	}

	public void initOpencvMode(int _opencvMode) {
		// Marks that a tracking model was chosen before it is passed to the native code.
		firstChoose = true;
		openCVJni.SetModel(_opencvMode);

	}

	private boolean rectTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()){
			case MotionEvent.ACTION_DOWN:
				if (!flyMode){

					// The touch is divided by the width and height ratios to get frame coordinates
					// for the tracker; taps go to it only while not in fly mode.
					Dbug.i("HDManualCtrlActivityTAG","rectTouch x= "+((int)(event.getX() * 1.0 / mWidthRatio)) + " ,y= " + ((int)(event.getY() * 1.0 / mHeightRatio)) + " ,mWidthRatio= " + mWidthRatio + " ,mHeightRatio= " + mHeightRatio);
					openCVJni.SetInixy((int)(event.getX() * 1.0 / mWidthRatio), (int)(event.getY() * 1.0 / mHeightRatio));
				}

				break;
			default:
				break;
		}

		return true;
	}

	private boolean rudderLTouch( View v, MotionEvent event )
	{
		switch ( event.getActionMasked() )
		{
			case MotionEvent.ACTION_DOWN:
				{
					Dbug.i("HDManualCtrlActivityTAG","rudderTouch_D:L x:" + event.getX() + ",y:" + event.getY());

					if (flyMode && operationgMode==3){
						float heightMax = MainApplication.screenHeight > MainApplication.screenWidth ? MainApplication.screenWidth : MainApplication.screenHeight;
						// In mode 3 a left rocker is placed only when the touch leaves half a
						// wheel radius of room from the top, the bottom and the left edge;
						// heightMax is the shorter screen side, whichever way the device is held.
						if (event.getY() > mWheelRadius * 1 / 2 && event.getY() < heightMax - mWheelRadius*1 / 2 && event.getX() > mWheelRadius * 1 / 2) {
							setLeftWheelPosition(event.getX(), event.getY());
							// The finger offset from the wheel corner is kept so later moves are
							// reported relative to the wheel.
							xLeftEvent = event.getX()-mWheelRadius;
							yLeftEvent = event.getY()-mWheelRadius;
						}
					}
					break;
				}

			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_MOVE:
			{
				Dbug.i("HDManualCtrlActivityTAG","实时位置L：("+ event.getX() + "," + event.getY() );
				leftRudder_hide.onTouchHide(event.getX()-xLeftEvent, event.getY()-yLeftEvent);

				break;
			}

			case MotionEvent.ACTION_UP:
			{
				// Lifting a finger recentres the two channels that rocker drives; rightmode swaps
				// which pair the left and right rockers own.
				if (rightmode) {
					protocol1.setChannel1(128);
					protocol1.setChannel2(128);
				} else {
					protocol1.setChannel3(128);
					protocol1.setChannel4(128);
				}
				leftRudder_hide.setVisibility(View.INVISIBLE);
				break;
			}
		}
		return true;
	}

	private boolean rudderRTouch( View v, MotionEvent event )
	{
		switch ( event.getActionMasked() )
		{
			case MotionEvent.ACTION_DOWN:
				{
					float heightMax = MainApplication.screenHeight > MainApplication.screenWidth ? MainApplication.screenWidth : MainApplication.screenHeight;
					float widthMax = MainApplication.screenHeight > MainApplication.screenWidth ? MainApplication.screenHeight : MainApplication.screenWidth;
					Dbug.i("HDManualCtrlActivityTAG","rudderTouch_D:R x:" + event.getX() + ",y:" + event.getY());

					if (flyMode && operationgMode==3){

						// The right rocker needs two thirds of a wheel radius of room on every
						// side of the touch.
						if (event.getY() > 2 * mWheelRadius / 3 && event.getY() <  heightMax - mWheelRadius*2 / 3 && event.getX() < widthMax - mWheelRadius * 2 / 3 && event.getX()>2 * mWheelRadius / 3) {
							xRightEvent = event.getX() - mWheelRadius;
							yRightEvent = event.getY() - mWheelRadius;
							// The touch x is shifted by half the long screen side because this
							// view reports coordinates local to the right half.
							setRightWheelPosition((event.getX()+widthMax/2.0f),event.getY());
						}
					}

					break;
				}
			case MotionEvent.ACTION_MOVE:
			{
				Dbug.i("HDManualCtrlActivityTAG","实时位置R：("+ event.getX() + "," + event.getY());
				rightRudder_hide.onTouchHide(event.getX()-xRightEvent, event.getY()-yRightEvent);

				break;
			}
			case MotionEvent.ACTION_UP:
				Dbug.d("ACTION_UP", "rudderRTouch_U：(" + event.getX() + "," + event.getY());
				if (rightmode) {
					protocol1.setChannel3(128);
					protocol1.setChannel4(128);
				} else {
					protocol1.setChannel1(128);
					protocol1.setChannel2(128);
				}
				rightRudder_hide.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
		}
		return true;
	}

	private double twoPointDistance;
	private double down2CenterDistance;
	private double move2CenterDistance;

	float scaleWidth, scaleWidthOld;
	private float videoScale;
	private float videoAngle;
	private boolean rotationSense  ;
	private double rotationSpeed;
	private int degreeSelf;
	private int mHeightBase;
	private int mWidthBase;
	private long mLastTime;
	private long mCurTime;
	private boolean resetRotaton;
	private float mWidthRatio;
	private float mHeightRatio;
	private float xLeftEvent;
	private float yLeftEvent;
	private float xRightEvent;
	private float yRightEvent;
	private float downX;
	private float downY;
	private int point_num;

	private boolean viewTouch(View v, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		{
			mHandler.removeCallbacks(xuanRunnable);
			point_num = 1;
			downX = event.getX();
			downY = event.getY();
			mLastTime = mCurTime;
			down2CenterDistance = AppUtils.spacingCenter(event);
			mCurTime = System.currentTimeMillis();
			resetRotaton = false;
			// Two ACTION_DOWNs less than 300 ms apart count as a double tap and reset rotation,
			// scale and pan; point_num was just set to 1, so only the time test decides.
			if (mCurTime - mLastTime < 300 && point_num == 1)//双击
			{
				mHandler.removeCallbacks(xuanRunnable);
				resetRS();
				return true;
			}
			Dbug.i("HDManualCtrlActivityTAG", "rudderLTouch_D: x:" + event.getX() + ",y:"
					+ event.getY());
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			Dbug.i("HDManualCtrlActivityTAG", "实时位置L：(" + event.getX() + ","
					+ event.getY());
			if (point_num==1){
				//判斷旋轉
				if (isRotate){
					move2CenterDistance = AppUtils.spacingCenter(event);
					// In rotate mode the distance from the touch to the centre drives the scale:
					// moving one mWidthBase further out than at touch-down adds 6.0 to the factor.
					double offset = (move2CenterDistance - down2CenterDistance) / mWidthBase * 6.0;
					videoScale = (float) (scaleWidth + offset);
					setScaleOfIjk(videoScale);
					int angle = AppUtils.computeCurrentAngle(event.getX(), event.getY(), mWidthBase / 2, mHeightBase / 2);
					videoAngle = angle;
					mStreamView1.setRotation(angle);
				}else {
					float lessX = downX - event.getX();
					float lessY = downY - event.getY();
					Dbug.i("lawwingLog","viewTouch-lessX: "+lessX + " y:" + lessY);
					setSelfPivot(lessX, lessY);
				}
			} else if (point_num==2)
			{
				if(isVr){
					return false;
				}
				if (!isRotate && !isRoker){
					scale_num.setVisibility(View.VISIBLE);
					double dis = AppUtils.spacing(event);
					double distance = dis - twoPointDistance;
					int scale =1;
					// The change in finger spacing is scaled by three view widths, so spreading
					// the fingers apart by one full view width adds 3.0 to the zoom factor.
					double offset = distance * 3.0 / mStreamView1.getWidth();
					float scaleWidth_tmp = (float) (scaleWidth + offset);
					if (scaleWidth_tmp >= 1.0f) {
						int max = 4;
						// Pinch zoom is shown in tenths and capped at 4.0x, e.g. a factor of 2.37
						// reads as "2.3x"; factors below 1.0 are ignored so a pinch never shrinks
						// the video here.
						scale = (int) (scaleWidth_tmp * 10);
						if (scale > max * 10) {
							scale = max * 10;
						}
						float scale_tmp = 	(float) scale/10.f;

						scale_num.setText(scale_tmp+"x");
						setScaleOfIjk(scaleWidth_tmp);
					}
				}

			}
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			long last = System.currentTimeMillis() - mCurTime;
			double verticalDistance = AppUtils.getDistance(event.getY(), downY );
			if (isRotate){
				// A fling is a lift under 200 ms after touch-down that travelled more than a third
				// of mHeightBase vertically; it starts xuanRunnable spinning the video.
				if (last < 200 && verticalDistance > mHeightBase/3)
				{
					// The spin direction depends on which half was touched, so a downward swipe
					// turns one way on the right half and the other way on the left.
					if (downX > mWidthBase/2){
						if (event.getY() > downY){
							rotationSense = true;
						}else {
							rotationSense = false;
						}
					}else {
						if (event.getY() > downY){
							rotationSense = false;
						}else {
							rotationSense = true;
						}
					}
					// Speed is in pixels per millisecond, e.g. 600 px in 150 ms gives 4.0; last is
					// at least 1 here unless the clock stepped back.
					rotationSpeed = verticalDistance / last;
					Dbug.i("rrrrr", "viewTouch: "+rotationSpeed);
					degreeSelf = AppUtils.computeCurrentAngle(event.getX(), event.getY(), mWidthBase/2, mHeightBase/2);
					mHandler.removeCallbacks(xuanRunnable);
					mHandler.post(xuanRunnable);
				}else {
					// resetRotaton is only set by a double tap, so a tap that follows one snaps
					// the angle to 0 or 180 by side and restores scale 1.0.
					if (resetRotaton){
						if (downX >= mWidthBase/2){
							mStreamView1.setRotation(0);
							videoAngle = 0f;
						}else {
							mStreamView1.setRotation(180);
							videoAngle = 180f;
						}
						mStreamView1.setSize(1.0f, 1.0f);
						scaleWidth = 1.0f;
						videoScale = scaleWidth;

						mHandler.removeCallbacks(xuanRunnable);
					}

				}
			}
			// Every lift restores scale and pan from the values last accepted by setScaleOfIjk and
			// setSelfPivot, so the next gesture continues from where the view stopped.
			point_num = 0;
			downX = 0;downY = 0 ;
			scaleWidth = scaleWidthOld;
			videoScale = scaleWidth;
			pivotX = pivotoldX;
			pivotY = pivotoldY;
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN:
		{
			// The two-finger spacing at the second touch is the base that later pinch moves are
			// measured from.
			twoPointDistance = AppUtils.spacing(event);
			scaleWidth = scaleWidthOld;
			videoScale = scaleWidth;
			point_num++;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
		{
			point_num--;
			scaleWidth = scaleWidthOld;
			videoScale = scaleWidth;
			scale_num.setVisibility(View.GONE);
			break;
		}
		default:
			break;

		}

		return true;
	}

	private void resetRS(){
		mStreamView1.setRotation(0);
		mStreamView1.setRS(0, 1, 0, 0);
		mStreamView1.setXY(mStreamView1.getPivotX(), mStreamView1.getPivotY());
		pivotX = 0;
		pivotY = 0;
		pivotoldX = 0;
		pivotoldY = 0;
		resetRotaton = true;

		mStreamView1.setSize(1.0f, 1.0f);
		scaleWidth = 1.0f;
		scaleWidthOld = 1.0f;
		videoScale = scaleWidthOld;
	}
	private void setLeftWheelPosition(float x, float y)
	{
		int left = (int) x - mWheelRadius;
		int top = (int) y - mWheelRadius;
		int right = (int) x + mWheelRadius;
		int bottom = (int) y + mWheelRadius;
		leftRudder_hide.setVisibility(View.VISIBLE);
		Dbug.i("HDManualCtrlActivityTAG", "setLeftWheelPosition: "+leftRudder_hide.isShown());
		leftRudder_hide.layout(left,top,right,bottom);
		rocker_hide.invalidate();
	}

	// Margins are taken from the left/top position and the view's current size.
	public static void setLayout(View view, int left, int top, int right, int bottom, int model) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		layoutParams.setMargins(left, top, layoutParams.width + left, layoutParams.height + top);
		view.setLayoutParams(layoutParams);
	}

	private void setRightWheelPosition(float x, float y)
	{
		int left = (int) x - mWheelRadius;
		int top = (int) y - mWheelRadius;
		int right = (int) x + mWheelRadius;
		int bottom = (int) y + mWheelRadius;

		rightRudder_hide.setVisibility(View.VISIBLE);
		Dbug.i("隐藏 ", "setRightWheelPosition: "+rightRudder_hide.isShown()+" ,x = "+x+" ,y = "+y);
		rightRudder_hide.layout(left,top,right,bottom);
		rocker_hide.invalidate();
		rightRudder_hide.invalidate();
	}

	private void setScaleOfIjk(float videoScale) {

		// The scale is held within 0.2 to 4.0, and the clamped value is stored so later gestures
		// start from what is shown.
		if (videoScale >= 0.2f && videoScale <= 4.0f){
			mStreamView1.setSize(videoScale, videoScale);
		}else if (videoScale < 0.2f){
			mStreamView1.setSize(0.2f, 0.2f);
			videoScale = 0.2f;
		}else if (videoScale > 4.0f){
			mStreamView1.setSize(4.0f, 4.0f);
			videoScale = 4.0f;
		}else {
			mStreamView1.setSize(1.0f, 1.0f);
		}
		scaleWidthOld = videoScale;
		this.videoScale = videoScale;

	}

	private float pivotX, pivotY, pivotoldX, pivotoldY;
	private void setSelfPivot(float lessX, float lessY) {

		float pivotXT = pivotX + lessX;
		float pivotYT = pivotY + lessY;
		float xxxx = mStreamView1.getPivotX() + pivotXT;
		float yyyy = mStreamView1.getPivotY() + pivotYT;
		// The pan target is kept inside the screen: negative coordinates go to 0 and values past
		// the screen size are capped at it.
		if (xxxx < 0 && yyyy < 0){
			xxxx = 0;
			yyyy = 0;
		}else if (xxxx > 0 && yyyy < 0){
			xxxx = xxxx > MainApplication.screenWidth ? MainApplication.screenWidth : xxxx;
			yyyy = 0;
		}else if (xxxx < 0 && yyyy > 0){
			xxxx = 0;
			yyyy = yyyy > MainApplication.screenHeight ? MainApplication.screenHeight : yyyy;
		}else {
			if (xxxx > MainApplication.screenWidth) {
				xxxx = MainApplication.screenWidth;
			}else {
				pivotoldX = pivotXT;
			}
			if (yyyy > MainApplication.screenHeight){
				yyyy = MainApplication.screenHeight;
			}else {
				pivotoldY = pivotYT;
			}
		}
		// The pan offsets are always recomputed from the clamped target, replacing what the
		// branches above stored.
		pivotoldX = xxxx - mStreamView1.getPivotX();
		pivotoldY = yyyy - mStreamView1.getPivotY();

		Dbug.i("lawwingLog","setSelfPivot00: "+(xxxx - mStreamView1.getPivotX())+
				"++"+(yyyy - mStreamView1.getPivotY()));
		Dbug.i("lawwingLog","setSelfPivot11: "+xxxx+
				"--"+yyyy);
		mStreamView1.setXY(xxxx, yyyy);

	}
	private boolean rightmode;
	private int channel1;
	private int channel2;
}
