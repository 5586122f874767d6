/*
 * Keeps one static matcher, selected by a numeric source code, and returns it with a Context
 * attached; setFrom must run before getUrlMatcher.
 */
package com.ixvavo.ui.common.interfaces.impl.factory;

import android.content.Context;

import com.ixvavo.ui.common.interfaces.CommonCommentUrlMatcher;
import com.ixvavo.ui.common.interfaces.impl.CommonCommentGroupUrlMatcher;
import com.ixvavo.ui.common.interfaces.impl.CommonCommentGuiderUrlMatcher;

public class CommonCommentFactory {
	private static CommonCommentUrlMatcher urlMatcher;
	private CommonCommentFactory(){}
	/**
	 * 不同来源的不同实例
	 * @param from 1-领队， 2-俱乐部
	 */
	public static void setFrom(int from){
        // Codes other than 1 and 2 leave the previously chosen matcher in place.
        switch(from){
        case 1:
        	urlMatcher = CommonCommentGuiderUrlMatcher.getInstance();
        	break;
        case 2:
        	urlMatcher = CommonCommentGroupUrlMatcher.getInstance();
        	break;
        default:
        }
    }
	
	public static CommonCommentUrlMatcher getUrlMatcher(Context context){
		// Sets the Context on the shared singleton, replacing whatever an earlier caller set.
		urlMatcher.setContext(context);
		return urlMatcher;
	}
}
