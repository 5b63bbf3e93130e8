/*
 * Registers named string handlers with the PlatformInterfaceManager singleton, so callers can ask
 * by name for package, device, network and config data, or start QCentroSDK actions. Init must run
 * first: it stores the context that the handlers read from sContext when they run, then registers
 * them. Each handler ignores strcallback and returns its answer directly as a string. Boolean
 * answers become true or false, and the two QCentroSDK actions return an empty string at once
 * while their work runs later on the UI thread.
 */
package com.telrirex;

import android.content.Context;

import com.obvifen.commonsdk.QCentroSDK;
import com.obvifen.commonsdk.configure.QdConfigReader;
import com.dalteLix.webview.BrowserActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInterfaceDelegation {
	
	/**
	 * Read by the handlers each time they run; OpenWebus and SetHistoricalTreasure cast it to
	 * BrowserActivity, so it must be one for them to work.
	 */
	private static Context sContext;
	/**
	 * Read at call time by GetNotchLength; until something assigns it, the answer is 0.0.
	 */
	public static float sNotchLengthFloat;

    /**
     * Stores the context before registering; calling Init again replaces the context and registers
     * every name again, overwriting the earlier handlers.
     */
    public static void Init(Context context)
    {
    	
    	sContext = context;
    	
    	RegistGetPackageName();
    	RegistGetPlatform();
    	RegistGetSdkVersion();
    	RegistGetDeviceModel();
    	RegistGetDeviceId();
    	RegistGetNetWorkType();
    	RegistIsWifiConnected();
    	RegistIs2GConnected();
    	RegistIs3GConnected();
    	RegistIs4GConnected();
    	RegistGetVersionName();
    	RegistGetPlatformId();
    	RegistGeStaticDeviceId();
    	RegistGetNotchLength();
    	RegistGetDitchId();
    	RegistOpenWebus();
    	RegistSetHistoricalTreasure();

    }
    
    public static void RegistGetPackageName() {
    	
    	// The name string is the key callers must pass to CallPlatformFunc to reach this handler.
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("GetPackageName", new PlatformInterface() {

			@Override
			public String PlatformFunc(String strdata, String strcallback) {
			
				return DeviceInfoManager.getPackageName(sContext);
			}
    		
    	});
    	
    }
    
    public static void RegistGetPlatform() {
    	
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("GetPlatForm", new PlatformInterface() {

			@Override
			public String PlatformFunc(String strdata, String strcallback) {

				// A constant answer that does not depend on the device.
				return "android";
			}
    		
    	});
    	
    }
    
    public static void RegistGetSdkVersion() {
    	
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("GetSdkVersion", new PlatformInterface() {
    		
    		@Override
    		public String PlatformFunc(String strdata, String strcallback) {

    			// The API level as a decimal string, e.g. 28 becomes "28".
    			return "" + android.os.Build.VERSION.SDK_INT;
    		}
    		
    	});
    	
    }
    
    public static void RegistGetDeviceModel() {
    	
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("GetDeviceModel", new PlatformInterface() {
    		
    		@Override
    		public String PlatformFunc(String strdata, String strcallback) {
    			
    			return DeviceInfoManager.getDeviceModel();
    		}
    		
    	});
    	
    }
    
    public static void RegistGetDeviceId() {
    	
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("GetDeviceId", new PlatformInterface() {
    		
    		@Override
    		public String PlatformFunc(String strdata, String strcallback) {
    			
    			return DeviceInfoManager.getDeviceId(sContext);
    		}
    		
    	});
    	
    }
    
    public static void RegistGetNetWorkType() {
    	
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("GetNetWorkType", new PlatformInterface() {
    		
    		@Override
    		public String PlatformFunc(String strdata, String strcallback) {
    			
    			return DeviceInfoManager.getNetworkType(sContext);
    		}
    		
    	});
    	
    }
    
    public static void RegistIsWifiConnected() {
    	
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("IsWifiConnected", new PlatformInterface() {
    		
    		@Override
    		public String PlatformFunc(String strdata, String strcallback) {
    			
    			// The boolean is returned as the text true or false, as in the other three
    			// connectivity handlers.
    			return (DeviceInfoManager.isWifiConnected(sContext) ? "true" : "false");
    		}
    		
    	});
    	
    }
    
    public static void RegistIs2GConnected() {
    	
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("Is2GConnected", new PlatformInterface() {
    		
    		@Override
    		public String PlatformFunc(String strdata, String strcallback) {
    			
    			return (DeviceInfoManager.is2GConnected(sContext) ? "true" : "false");
    		}
    		
    	});
    	
    }
    
    public static void RegistIs3GConnected() {
    	
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("Is3GConnected", new PlatformInterface() {
    		
    		@Override
    		public String PlatformFunc(String strdata, String strcallback) {
    			
    			return (DeviceInfoManager.is3GConnected(sContext) ? "true" : "false");
    		}
    		
    	});
    	
    }
    
    public static void RegistIs4GConnected() {
    	
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("Is4GConnected", new PlatformInterface() {
    		
    		@Override
    		public String PlatformFunc(String strdata, String strcallback) {
    			
    			return (DeviceInfoManager.is4GConnected(sContext) ? "true" : "false");
    		}
    		
    	});
    	
    }
    
    public static void RegistGetVersionName() {
    	
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("GetVersionName", new PlatformInterface() {
    		
    		@Override
    		public String PlatformFunc(String strdata, String strcallback) {
    			
    			return DeviceInfoManager.getVersionName(sContext);
    		}
    		
    	});
    	
    }
    
    public static void RegistGetPlatformId() {
    	
		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetPlatformId", new PlatformInterface() {
			
			@Override
			public String PlatformFunc(String strdata, String strcallback) {
				
				// Reads the platform entry of the qdCommonSdkDitchInfo group through
				// QdConfigReader; GetDitchId reads the ditchId entry of the same group the same
				// way.
				return new QdConfigReader(sContext, "").get("qdCommonSdkDitchInfo", "platform");
			}
			
		});
     
    }

    public static void RegistGeStaticDeviceId() {
    	
    	// Registered under the name as spelled here, and answers with the same value as
    	// GetDeviceId.
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("GeStaticDeviceId", new PlatformInterface() {
    		
    		@Override
    		public String PlatformFunc(String strdata, String strcallback) {
    			
    			return DeviceInfoManager.getDeviceId(sContext);
    		}
    		
    	});
    	
    }

    public static void RegistGetNotchLength() {
    	
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("GetNotchLength", new PlatformInterface() {
    		
    		@Override
    		public String PlatformFunc(String strdata, String strcallback) {
    			
    			// String.valueOf on the float, so 0 becomes "0.0" and 88 becomes "88.0".
    			return String.valueOf(sNotchLengthFloat);
    		}
    		
    	});
    	
    }
    
    public static void RegistGetDitchId() {
    	
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("GetDitchId", new PlatformInterface() {
    		
    		@Override
    		public String PlatformFunc(String strdata, String strcallback) {
    			
    			return new QdConfigReader(sContext, "").get("qdCommonSdkDitchInfo", "ditchId");
    		}
    		
    	});
    	
    }
    
    public static void RegistOpenWebus() {
    	
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("OpenWebus", new PlatformInterface() {
    		
    		@Override
    		public String PlatformFunc(String strdata, String strcallback) {
    			
				// Parses strdata as one JSON object and copies its top-level keys into a map;
				// nested objects and arrays stay as JSONObject and JSONArray values.
				try {
					//strdata 原json数据
					JSONObject json = new JSONObject(strdata);
					//将json转成Map集合
					Iterator<String> keys = json.keys();
					// Final so the UI-thread Runnable can capture it; the map is not changed after
					// the loop.
					final  Map<String, Object> params = new HashMap<String, Object>();
					while (keys.hasNext()){
						String key = keys.next();
						params.put(key, json.get(key));
					}
					
					//调QCentroSDK的openWebus方法
					final BrowserActivity activity = (BrowserActivity)sContext;
					// The SDK call runs on the UI thread, possibly after this handler has already
					// returned.
					activity.runOnUiThread(new Runnable() {
			    		@Override
			    		public void run() {
			    			
			    			QCentroSDK.getInstance().openWebus(params);
			    		}
			    	});

				} catch (JSONException e) {
					// Invalid JSON is only logged: nothing is opened, and the handler still
					// returns an empty string.
					LoggerUtil.getInstance().error("OpenWebus error:{}", e.toString());
				}
    			
    			// Returned at once, so the answer never reflects whether the SDK call succeeded.
    			return "";
    		}
    		
    	});
    	
    }

    public static void RegistSetHistoricalTreasure() {
    	
    	PlatformInterfaceManager.Instance().RegistPlatformFunc("SetHistoricalTreasure", new PlatformInterface() {
    		
    		@Override
    		public String PlatformFunc(String strdata, String strcallback) {
    			
    			//调QCentroSDK的setHistoricalTreasure方法
				final BrowserActivity activity = (BrowserActivity)sContext;
				activity.runOnUiThread(new Runnable() {
		    		@Override
		    		public void run() {
		    			
		    			// strdata is passed on as the raw string, unlike OpenWebus, which parses
		    			// it first.
		    			QCentroSDK.getInstance().setHistoricalTreasure(strdata);
		    		}
		    	});

    			return "";
    		}
    		
    	});
    	
    }
    
}
