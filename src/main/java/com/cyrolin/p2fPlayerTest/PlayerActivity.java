/*
 * Full-screen activity that hosts a P2fPlayer with four mode buttons along the bottom and serves
 * as the player's PlayerCallback. onCreate measures the display into the static displayMetrics and
 * creates an empty params map. When startOnCreate is 1, it builds the layout sized to that
 * display. When the player asks for an image, loadImage either reads pages from a directory in
 * player mode 4 or downloads the path with HttpClient, and PlayerDataCallback hands the bytes back
 * to the player.
 */
package com.cyrolin.p2fPlayerTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cyrolin.cache.Cache;
import com.cyrolin.p2f.p2fplayer.P2fPlayer;
import com.cyrolin.p2f.p2fplayer.PlayerCallback;

import java.util.HashMap;
import java.util.Map;

public class PlayerActivity extends Activity implements PlayerCallback {
	ProgressDialog  progressDialog = null;
	
	int playerMode = 0;
	P2fPlayer 	player = null;
	
	String configName = null;
	String fileUrl = null;
	String partUrl = null;
	
	HttpCallback callback;
	HttpClient httpClient;

	
	public static DisplayMetrics displayMetrics;
	
	// 请求http时所用的HashMap包括POST请求的变量，GET请求的变量
	public Map params;

	public Bitmap thumbnail = null;
	public int startOnCreate = 1;			// play on start
	
	public int frameIndex = 0;


	private View.OnClickListener buttonListener = new PlayerControlListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both window calls must run before buildPlayerLayout calls setContentView, since Android
		// rejects requestWindowFeature once content is set.
		requestNoTitle();
		setFullscreen();
		
		//get resolution of phone
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Nothing is put into this map, so GET requests from loadImage carry no query string.
		params = new HashMap();
		
		// With any other value no content view is set and player stays null.
		if(startOnCreate == 1){
			buildPlayerLayout();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			// Releases the player and ends the whole process, so for the back key super.onKeyDown
			// is never reached.
			player.release();
			System.exit(0);
	     }
	     return super.onKeyDown(keyCode, event);
	 }


	private void buildPlayerLayout(){
		// create player
		fileUrl = "http://192.168.0.208:8088/ota/project/examples/cartoon_ex/640.p2f";
		partUrl = "http://192.168.0.208:8088/ota/project/examples/cartoon_ex/part0_640.p2f";
		configName = "config.p2fx";
		// Sized to the full display measured in onCreate.
		player = new P2fPlayer(this, null, displayMetrics.widthPixels, displayMetrics.heightPixels, playerMode, this, 0);
		player.goToPage(0);


		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(lp);		
		
		
		layout.addView(player);

		Button button1 = new Button(this);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		button1.setLayoutParams(lp);					
		// Ids 8 to 11 serve two roles: each following button's RIGHT_OF rule anchors to the
		// previous id, and PlayerControlListener switches on them.
		button1.setId(8);
		button1.setText("混合模式");
		button1.setOnClickListener(buttonListener);
		layout.addView(button1);

		Button button2 = new Button(this);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.RIGHT_OF,8);
		button2.setLayoutParams(lp);					
		button2.setId(9);
		button2.setText("页模式");
		button2.setOnClickListener(buttonListener);
		layout.addView(button2);
		
		Button button3 = new Button(this);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.RIGHT_OF,9);
		button3.setLayoutParams(lp);					
		button3.setId(10);
		button3.setText("帧模式");
		button3.setOnClickListener(buttonListener);
		layout.addView(button3);	
		
		
		Button button4 = new Button(this);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.RIGHT_OF,10);
		button4.setLayoutParams(lp);					
		button4.setId(11);
		button4.setText("内部跳页");
		button4.setOnClickListener(buttonListener);
		layout.addView(button4);
		
		setContentView(layout);		
	}
	
	//去掉标题栏
	private void requestNoTitle(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	//全屏
	private void setFullscreen(){
		this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	


		
	//p2fPlayer监听事件回调函数
	@Override
	 public void onError(Throwable ex, Object data) {
		
	}
        
	/**
	 * getCachePath hands this URL string to the player as its cache path.
	 */
	String jsonUrl = "http://192.168.0.208:8088/ota/project/examples/cartoon_ex/test2.json";
	Cache cache = null;
	
	@Override
	public String getCachePath(){
	   return jsonUrl;
	}	
	
	     //播放状态监听
	@Override
	public void setLoading(int loading) {
		// Codes other than 3 and 4 are ignored; buttons given a null listener only dismiss the
		// dialog.
		switch(loading){
		case 3: // 到页末	
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("已到页末，是否重新观看?")
			.setPositiveButton("是",new ReplayClickListener(this))
			.setNegativeButton("否", null)
			.show();
			break;
			
		case 4: // 到页首
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("已到页首")
			.setPositiveButton("确定", null)
			.show();
			break;
		}
	}
	
	     //加载图片的回调函数
	@Override
	public void loadImage(String path, int imageNum) {
		// In mode 4 path is a local directory; in any other mode it is treated as a URL.
		if(playerMode == 4){
			player.loadPagesFromDir(path);
		}	else{
			callback = new PlayerDataCallback(this);
			// A fresh client per image; mode 2 matches neither proxy check, so the socket goes
			// straight to the resolved host.
			httpClient = new HttpClient(callback, 2);
			// Range 0 to 0 sends no Range header, so the whole file is requested; the bytes arrive
			// on the request thread, not the UI thread.
			httpClient.startRequest(path, 0, 0, params, HttpClient.modeGet);
		}
		
	}
    
}
