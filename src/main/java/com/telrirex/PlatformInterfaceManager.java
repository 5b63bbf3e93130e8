/*
 * Keeps one registry that maps function names to PlatformInterface handlers, dispatches calls
 * through it by name, and sends results back as JavaScript through an optional WebView.
 */
package com.telrirex;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInterfaceManager {
	
	private static PlatformInterfaceManager m_instance;
	
	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized PlatformInterfaceManager Instance() {
    	
    	if (m_instance == null) {
    		
    		m_instance = new PlatformInterfaceManager();
    	}
    	return m_instance;
	}

	private HashMap<String, PlatformInterface> m_platformfuncMap = null;
	private WebView m_scriptWebView;
	
	private PlatformInterfaceManager() {
		
		m_platformfuncMap = new HashMap<String, PlatformInterface>();
	}

    public void RegistPlatformFunc(String funcfullname, PlatformInterface pi)
    {
    	// A second registration under the same name replaces the first.
    	m_platformfuncMap.put(funcfullname, pi);
    }
    
    public void UnregistPlatformFunc(String funcfullname)
    {
    	m_platformfuncMap.remove(funcfullname);
    }
    
    public String CallPlatformFunc(String funcfullname, String strdata, String strcallback)
    {
    	PlatformInterface pi = m_platformfuncMap.get(funcfullname);
    	// Unknown names return an empty string rather than null.
    	return (pi != null ? pi.PlatformFunc(strdata, strcallback) : "");
    }
    
    public void SetScriptWebView(WebView webView)
    {
    	m_scriptWebView = webView;
    }

    /**
     * Builds the callback payload and hands it to the page's CallScriptFunc.
     */
    public void CallScriptFunc(String strcallback, String strdata)
    {
    	JSONObject json = new JSONObject();
    	try {
    		
			json.put("callback", strcallback);
			json.put("data", strdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// For callback cb1 and data x this builds a CallScriptFunc call whose argument is a JSON
    	// object holding both; the page must define CallScriptFunc.
    	final String script = "CallScriptFunc(" + json + ")";
    	// With no WebView set the call is dropped; post runs evaluateJavascript on the view's
    	// thread.
    	if (m_scriptWebView != null) {
    		m_scriptWebView.post(new Runnable() {
    			@Override
    			public void run() {
    				m_scriptWebView.evaluateJavascript(script, null);
    			}
    		});
    	}
    }
}
