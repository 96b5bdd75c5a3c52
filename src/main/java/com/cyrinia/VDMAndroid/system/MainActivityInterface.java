/*
 * Contract for the main activity: titles, the progress indicator, fragment navigation by tag, the
 * shared ApiHandler, and screen size.
 */
package com.cyrinia.VDMAndroid.system;

public interface MainActivityInterface {

	void setTitle(CharSequence title);
	
	void setTitle(int titleId);
	
    void setSupportProgressBarIndeterminateVisibility(boolean visible);
    
    ApiHandler getApiHandler();

    void showFragment(String tag);   
    
    void showFragment(String tag,String pId);   
    
    void showHome();   
    
    boolean isOnXLarge();
    
}
