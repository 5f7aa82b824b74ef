/*
 * Holds process-wide SDK state in static fields and fills it in three steps. prepare() stores the
 * host Activity and reads the area, server and pay-channel codes. init() then records the SDK mode
 * and measures the navigation bar; on its first run it also reads package, label, icon, app id and
 * SDK name and version, and registers a layout listener that broadcasts window size changes. After
 * that it either opens the permission screen or calls the listener's onInitOK(). loadPropFiles()
 * resolves the storage directories and loads a shared and a per-package property file into the two
 * maps. The order prepare, init, loadPropFiles matters because each later step reads fields the
 * earlier one sets, and the remaining static predicates compare the stored area and pay-channel
 * codes with fixed values.
 */
package com.norlavex.support.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.view.ViewTreeObserver;

import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.interfaces.OnEglsBaseListener;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * $类组件$: 提供基础信息
 * 
 *  提供外界基础信息常量
 *  
 */
public class EglsBase {
    /** 游戏包名 */
    public static String packageName 		     = null;
    /** 游戏标签 */
    public static String labelName 			     = null;
    /** 游戏图标 */
    public static Drawable appIconDrawable       = null;
    /** 游戏Activity */
    public static Activity gameActivity 	     = null;
    /** 游戏应用ID */
    public static String eglsAppId 			     = null;
    /** 数据发布地区 */
    public static int eglsPublishmentArea        = 0;
    /** 平台服数 */
    public static int eglsPlatformServer         = 0;
    /** eglsSDK的计费渠道，0=无任何计费渠道，1=EGLS，2=Google，3=MyCard，4=Onestore，5=GASH */
    public static int eglsPayChannel             = 0;
    /** 整合平台SDK名称 */
    public static String sdkName                 = null;
    /** 整合平台SDK版本 */
    public static String sdkVersion              = null;
    /** SDK模式: 1=AGM，2=AGS，3=AGS+AGP（只会增大） */
    public static int sdkMode                    = 0;
    /** 是否包含AGM */
    public static boolean isIncludeAGM           = false;
    /** 是否包含AGS */
    public static boolean isIncludeAGS           = false;
    /** 是否包含AGP */
    public static boolean isIncludeAGP           = false;
    /** 是否初始化完成 */
    public static boolean isInitOK               = false;
    /** 是否加载了配置文件 */
    public static boolean isLoadPropFile         = false;
    /** 系统默认保存属性文件 */
    public static File sysPropFile               = null;
    /** 游戏保存的属性文件（一个游戏一份，互不干扰） */
    public static File gamePropFile              = null;
    /** 系统属性配置集合 */
    public static HashMap<String, String> sysPropData = null;
    /** 游戏属性配置集合 */
    public static HashMap<String, String> gamePropData = null;
    /** SD卡根目录 */
    public static String sdRootDir              = "";
    /** App的私有文件(files)目录（SD卡中） */
    public static String externalFileDir        = "";
    /** App的私有缓存(cache)目录（SD卡中） */
    public static String externalCacheDir   = "";
    /** App的私有files目录（手机内部） */
    public static String internalFileDir        = "";
    /** App的私有cache目录（手机内部） */
    public static String internalCacheDir   = "";
    /** SO库附加类型 */
    public static String soType              = null;
    /** 用于跳转权限页面时显示的文字描述 */
    public static String permissionContent = "";
    /** 虚拟导航条的宽度 */
    public static int virtualBarWidth = 0;
    /** 虚拟导航条的高度 */
    public static int virtualBarHeight = 0;
    
    /**
     * Replaced on every init() call, so onInitOK() and any later callbacks go to the listener
     * passed most recently.
     */
    public static OnEglsBaseListener onEglsBaseListener 	  = null;
    
    /**
     * 调用本方法之前，必须调用prepare()方法
     * 
     *  @param sdkMode          SDK模式
     *  @param listener         回调监听
     */
    public static void init(int sdkMode, OnEglsBaseListener listener) {
    	
    	LogUtil.debug("EglsBase -> init()");
    	
    	// The flags are only ever set here, never cleared, so successive calls add up: init(1)
    	// after init(3) leaves AGM, AGS and AGP all true, and any other mode value sets none.
    	switch(sdkMode){
    	
    	    case 1:
    	    	
    	    	isIncludeAGM = true;
    	    	
    	    	break;
    	    	
    	    case 2:
    	    	
    	    	isIncludeAGS = true;
    	    	
    	    	break;
    	    	
    	    case 3:
    	    	
    	    	isIncludeAGS = true;
    	    	
    	    	isIncludeAGP = true;
    	    	
    	    	break;
    	
    	    default:
    	    	
    	    	break;
    	
    	}
    	
    	// Measured only while still zero, so a nonzero result is kept for the process and a zero
    	// result is queried again on the next init(); gameActivity must already be set by
    	// prepare().
    	if(virtualBarWidth == 0) {
    		
    		virtualBarWidth = AppUtil.getVirtualBarWidth(gameActivity);
    		
    	}
    	
    	if(virtualBarHeight == 0) {
    		
    		virtualBarHeight = AppUtil.getVirtualBarHeight(gameActivity);
    		
    	}
    	
    	LogUtil.error("EglsBase -> init():virtualBarWidth = " + virtualBarWidth);
    	LogUtil.error("EglsBase -> init():virtualBarHeight = " + virtualBarHeight);
        
        // sdkMode only grows, so after init(3) a later init(2) keeps 3.
        if(sdkMode > EglsBase.sdkMode){
        	
        	EglsBase.sdkMode = sdkMode;
        	
        }
        
        EglsBase.onEglsBaseListener = listener;
        
        // The block below runs once per process; later calls go straight to onInitOK().
        if(!EglsBase.isInitOK){
        
	        AppUtil.setFirstRun(gameActivity);
	
	        // gameActivity is dereferenced directly from here on, so init() without a prior
	        // prepare() ends in a NullPointerException.
	        packageName  = gameActivity.getPackageName();
	    	
	    	labelName    = gameActivity.getPackageManager().getApplicationLabel(gameActivity.getApplicationInfo()).toString();
	    	
	    	appIconDrawable = gameActivity.getPackageManager().getApplicationIcon(gameActivity.getApplicationInfo());
	    	
	    	// Created here and filled only by loadPropFiles(), so property loading depends on
	    	// init() having run first.
	    	sysPropData = new HashMap<String, String>();
	        
	        gamePropData = new HashMap<String, String>();
	    	
	    	try{
	    		
	    		// Bundle.getString falls back to its empty default when the entry is stored as an
	    		// integer, so the int read below picks up numeric ids, e.g. 1024 becomes "1024";
	    		// with no entry at all the result is "0", and any exception leaves "unknown".
	    		eglsAppId = AppUtil.getAppMeta(gameActivity).getString("EGLS_APP_ID", "");
	    		
	    		if(FormatUtil.isEmpty(eglsAppId)){
	    			
	    			eglsAppId = AppUtil.getAppMeta(gameActivity).getInt("EGLS_APP_ID", 0) + "";
	    		}
	    		
	    	}catch(Exception e){
	    		
	    		eglsAppId = "unknown";
	    		
	    	}
	    	
	    	try{
	    		
	    		// Each resource lookup falls back to a fixed literal whenever the lookup throws,
	    		// e.g. when the string resource is absent.
	    		sdkName = gameActivity.getString(ResUtil.getStringId(gameActivity, "channel_sdk_name"));
	    		
	    	}catch(Exception e){
	    		
	    		sdkName = "EGLS Android Game SDK";
	    		
	    	}
	    	
	    	try{
	    		
	    		sdkVersion = gameActivity.getString(ResUtil.getStringId(gameActivity, "channel_sdk_version"));
	    		
	    	}catch(Exception e){
	    		
	    		sdkVersion = "4.4.31";
	    		
	    	}
            
            // Registered only inside the once-only block, so one listener exists per process; it
            // fires on every layout pass. For example, a 1080x2340 decor with a keyboard covering
            // 840 px reports a display height of 1500 while the root height stays 2340.
            gameActivity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					Rect rect = new Rect();
					
					gameActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
					
					int width = rect.right - rect.left, height = rect.bottom - rect.top;
					
					int rootWidth = gameActivity.getWindow().getDecorView().getWidth(), rootHeight = gameActivity.getWindow().getDecorView().getHeight();
					
					//通知屏幕发送变化广播
					Intent intent = new Intent("com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED");
					
					intent.putExtra("windowRootWidth", rootWidth);
					
					intent.putExtra("windowRootHeight", rootHeight);
					
					intent.putExtra("windowDisplayWidth", width);
					
					intent.putExtra("windowDisplayHeight", height);
					
					gameActivity.sendBroadcast(intent);
				}
			});
            
            /*******************************************************************/
	        /** 初始化首次运行状态                                            **/
	        /*******************************************************************/
	        int androidTargetApi = gameActivity.getApplicationInfo().targetSdkVersion;
	        
	        int androidRuntimeApi = Build.VERSION.SDK_INT;
	        
	        // Set before the callbacks below, so an init() called again from inside onInitOK()
	        // takes the already-initialized path instead of repeating this block.
	        EglsBase.isInitOK = true;
	        
	        if(AppUtil.isFirstRun(gameActivity)){
	        	
	        	// Runtime permission prompts need both the target and the device at API 23 or
	        	// higher. On that path this method does not call onInitOK(); otherwise, and on
	        	// later runs, it is called directly.
	        	if(androidTargetApi >= Build.VERSION_CODES.M && androidRuntimeApi >= Build.VERSION_CODES.M){
	        	
		        	Intent intent = new Intent(gameActivity, EglsPermissionActivity.class);
					
					gameActivity.startActivity(intent);
	        	
	        	}else{
	        		
	        		if(EglsBase.onEglsBaseListener != null){
	        			
	        			EglsBase.onEglsBaseListener.onInitOK();
	        			
	        		}
	        		
	        	}
	        	
	        }else{
	        	
	        	if(EglsBase.onEglsBaseListener != null){
        			
        			EglsBase.onEglsBaseListener.onInitOK();
        			
        		}
	        	
	        }
    	
        }else{
        	
        	// Repeat calls notify the listener that was just registered.
        	if(EglsBase.onEglsBaseListener != null){
    			
    			EglsBase.onEglsBaseListener.onInitOK();
    			
    		}
        	
        }
    }
    
    /**
     * Needs packageName from init() and gameActivity from prepare(); if packageName is still null,
     * the files path contains the text "null". For example, root /storage/emulated/0 and package
     * com.example.game give /storage/emulated/0/Android/data/com.example.game/files. The cache
     * path instead comes from getExternalCacheDir(), which returns null when shared storage is
     * unavailable.
     */
    private static void initDir(){
    	
    	 //SD卡根目录
	    boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	    
	    // When shared storage is not mounted, the root becomes empty, so every path built from it
	    // starts at the separator.
	    if(sdCardExist){
	    
	    	sdRootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	    	
	    }else{
	    	
	    	sdRootDir = "";
	    	
	    }
	    
	    //App的私有external-files目录（SD卡中）
	    externalFileDir = sdRootDir + File.separator + "Android" + File.separator + "data"
	    		+ File.separator + EglsBase.packageName + File.separator + "files";
	    
	    //App的私有external-cache目录（SD卡中）; "" when shared storage is unavailable
	    File externalCache = gameActivity.getApplicationContext().getExternalCacheDir();
	    externalCacheDir = externalCache != null ? externalCache.getAbsolutePath() : "";
	    
	    //App的私有files目录（手机内部）
	    internalFileDir  = gameActivity.getApplicationContext().getFilesDir().getAbsolutePath();
	    
	    //App的私有cache目录（手机内部）
	    internalCacheDir = gameActivity.getApplicationContext().getCacheDir().getAbsolutePath();
	    
	    LogUtil.debug("EglsBase -> initDir():sdRootDir = " + sdRootDir);
	    
	    LogUtil.debug("EglsBase -> initDir():externalFileDir = " + externalFileDir);
	    
	    LogUtil.debug("EglsBase -> initDir():externalCacheDir = " + externalCacheDir);
	    
	    LogUtil.debug("EglsBase -> initDir():internalFileDir = " + internalFileDir);
	    
	    LogUtil.debug("EglsBase -> initDir():internalCacheDir = " + internalCacheDir);
    }
    
    /**
     * 进行配置文件加载
     */
    public static void loadPropFiles(){
    	
    	// Guarded so the directories and both files are set up once; the flag is set at the end
    	// even when directory or file creation failed, so there is no retry.
    	if(!EglsBase.isLoadPropFile){
    		
	    	//Step1.初始化目录信息
	    	initDir();
	    	
	    	//Step2.创建配置文件目录（SD卡上）
	    	
	    	String systemSdDirPath = sdRootDir + File.separator + "EGLS"; 
	    	
	    	// The mkdirs() result is ignored, so a failure shows up only as the file checks below
	    	// finding no file.
	    	File systemSdDirFile = new File(systemSdDirPath);
	    	
	    	if (systemSdDirFile != null && !systemSdDirFile.exists()) {
	    		
	    		systemSdDirFile.mkdirs();
	    		
	    	}
	    	
	    	//Step3.设置并加载系统egls默认属性文件
	    	
	    	String systemSdFilePath = systemSdDirFile.getAbsolutePath() + File.separator + "egls.prop";
	    	
	    	sysPropFile = new File(systemSdFilePath);
	    	
	    	if (sysPropFile != null && !sysPropFile.exists()) {
	    		
	    		// Creation errors are only printed; loading below runs only if a regular file
	    		// exists afterward, otherwise sysPropData stays empty.
	    		try {
					sysPropFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    		
	    	}
	    	
	    	if (sysPropFile.exists() && sysPropFile.isFile()) {
	    		
	    		// Fills the map that init() created, so calling this method before init() hands
	    		// loadPropFile a null map.
	    		FileUtil.loadPropFile(sysPropFile, sysPropData);
	    		
	    	}
	    	
	    	//Step4.设置并加载游戏prop属性文件 //一个游戏一份，互不干扰
	    	
	    	//游戏数据目录
	    	String gameIdDirPath = systemSdDirFile.getAbsolutePath() + File.separator + AppUtil.enCode(EglsBase.packageName); 
	    	
	    	// The per-game folder is named by AppUtil.enCode of the package name, which gives each
	    	// package its own player.prop while egls.prop is shared by all.
	    	File gameIdDirFile = new File(gameIdDirPath);
	    	
	    	if (gameIdDirFile != null && !gameIdDirFile.exists()) {
	    		
	    		gameIdDirFile.mkdirs();
	    		
	    	}
	    	
	    	//新建游戏属性文件
	    	String gameFilePath = gameIdDirFile.getAbsolutePath() + File.separator + "player.prop";
	    	
	    	gamePropFile = new File(gameFilePath);
	    	
	    	if(gamePropFile != null && !gamePropFile.exists()){
	    		
	    		try {
					gamePropFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    		
	    	}
	    	
	    	// Same rule as for the system file: a file that was not created, or is not a regular
	    	// file, leaves gamePropData empty.
	    	if(gamePropFile.exists() && gamePropFile.isFile()){
	    		
	    		FileUtil.loadPropFile(gamePropFile, gamePropData);
	    		
	    	}
    		
	    	EglsBase.isLoadPropFile = true;
	    	
    	}
    	
    }
    
    /**
     * 初始化准备
     * @param activity  Activity环境
     */
    public static void prepare(Activity activity){
    	
    	LogUtil.debug("EglsBase -> prepare()");
    	
    	// init() and loadPropFiles() get the Activity and its context only from this field, so
    	// prepare() must come before both.
    	EglsBase.gameActivity = activity;

    	EglsBase.eglsPublishmentArea = AppUtil.getPublishmentArea(EglsBase.gameActivity);
    	
    	EglsBase.eglsPlatformServer = AppUtil.getPlatformServer(EglsBase.gameActivity);
    	
    	// Defaults to -1 when the metadata lacks the entry, and -1 matches none of the pay
    	// predicates below.
    	EglsBase.eglsPayChannel = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("EGLS_PAY_CHANNEL", -1);
    	
    }
    
    /**
     * 是否是CN平台
     */
    public static boolean isCNPublishment(){
    	
    	// Each area predicate compares the code read in prepare() with one fixed value; before
    	// prepare() runs the field is 0, so every one of them returns false.
    	return (EglsBase.eglsPublishmentArea == 1);
    	
    }
    
    /**
     * 是否是TW平台
     */
    public static boolean isTWPublishment(){
    	
    	return (EglsBase.eglsPublishmentArea == 2);
    	
    }
    
    /**
     * 是否是KR平台
     */
    public static boolean isKRPublishment(){
    	
    	return (EglsBase.eglsPublishmentArea == 3);
    	
    }
    
    /**
     * 是否是JP平台
     */
    public static boolean isJPPublishment(){
    	
    	return (EglsBase.eglsPublishmentArea == 4);
    	
    }
    
    /**
     * 是否是US平台
     */
    public static boolean isUSPublishment(){
    	
    	return (EglsBase.eglsPublishmentArea == 5);
    	
    }
    
    /**
     * 是否是RU平台
     */
    public static boolean isRUPublishment(){
    	
    	return (EglsBase.eglsPublishmentArea == 6);
    	
    }
    
    /**
     * 是否是TH平台
     */
    public static boolean isTHPublishment(){
    	
    	return (EglsBase.eglsPublishmentArea == 7);
    	
    }
    
    /**
     * 是否是VN平台
     */
    public static boolean isVNPublishment(){
    	
    	return (EglsBase.eglsPublishmentArea == 8);
    	
    }
    
    /**
     * 是否是ID平台
     */
    public static boolean isIDPublishment(){
    	
    	return (EglsBase.eglsPublishmentArea == 9);
    	
    }
    
    /**
     * 是否是SG平台
     */
    public static boolean isSGPublishment(){
    	
    	return (EglsBase.eglsPublishmentArea == 10);
    	
    }
    
    /**
     * 是否是EGLSSDK付费
     */
    public static boolean isEglsPay(){
    	
    	// Before prepare() runs the channel field is 0, so of the pay predicates only isNonePay()
    	// returns true.
    	return (EglsBase.eglsPayChannel == 1);
    	
    }
    
    /**
     * 是否是GooglePlay付费
     */
    public static boolean isGooglePay(){
    	
    	return (EglsBase.eglsPayChannel == 2);
    	
    }
    
    /**
     * 是否是MyCard付费
     */
    public static boolean isMycardPay(){
    	
    	return (EglsBase.eglsPayChannel == 3);
    	
    }
    
    /**
     * 是否是OneStore付费
     */
    public static boolean isOneStorePay(){
    	
    	return (EglsBase.eglsPayChannel == 4);
    	
    }
    
    /**
     * 是否是GASH付费
     */
    public static boolean isGashPay(){
    	
    	return (EglsBase.eglsPayChannel == 5);
    	
    }
    
    /**
     * 是否是无渠道付费
     */
    public static boolean isNonePay(){
    	
    	// Tests 0 only; the -1 set when the channel entry is missing does not count as no channel.
    	return (EglsBase.eglsPayChannel == 0);
    	
    }
    
}
