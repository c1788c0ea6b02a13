package com.renmetra.targeted;

import com.renmetra.doomsday.googleplay.R;

// 此类用于配置项目目标
public class TargetConfig {
	
	// 应用程序是否应该在横屏模式且可旋转
	public static final boolean ACTIVITY_IS_LANDSCAPE_ORIENTATION_AND_ROTATABLE = false;
	
	// 最小总内存
	public static final int MIN_TOTAL_MEMORY = 384;
	
	// 最小可用内存
	public static final int MIN_AVAILABLE_MEMORY = 72;

	// 启动页布局
	public static final  int LAUNCH_PAGE_LAYOUT_RES_ID = R.layout.launchpage;
	
	// App ID
	public static final String AMAZON_MOBILE_ANALYTICS_APP_ID = "YOUR_AMAZON_MOBILE_ANALYTICS_APP_ID";
	
	// 身份池 ID
	public static final String AMAZON_COGNITO_IDENTITY_POOL_ID = "YOUR_AMAZON_COGNITO_IDENTITY_POOL_ID";
	
	// Flurry API Key
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";	
	
	// 分布渠道
	public static final String DISTRIBUTION_CHANNEL = "GooglePlay";
	
	// Tapjoy SDK Key
	public static final String TAPJOY_SDK_KEY = "YOUR_TAPJOY_SDK_KEY";
	
	// TalkingData Application Key
	public static final String TALKING_DATA_APP_KEY = "YOUR_TALKING_DATA_APP_KEY";

}
