/*
 * Constants for a preferences file name and a key, plus an app folder under external storage,
 * resolved when the interface is loaded.
 */
package com.rentevan.text.dao;

import android.os.Environment;

public interface SPFConstant {
	/**
	 * xml 文件名
	 */
	String USER_XML = "feiyou";

	String START_APP_ONCE = "start_app_once";
	
	String APP_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile()
			+ "/xixi/app/";
}
