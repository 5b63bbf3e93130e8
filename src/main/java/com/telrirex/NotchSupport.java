/*
 * Finds how tall the screen's notch or cutout is and reports it through a NotchSupportCallback. On
 * API 28 and up, notchsupport first applies a cutout mode and fullscreen flags to the window, then
 * posts a task to the decor view that reads the first bounding rectangle of the display cutout;
 * the callback fires later, and not at all when no cutout is found. Below API 28 it picks a probe
 * by the lowercased Build.BRAND, using reflection, system properties or resources, and calls the
 * callback before returning, with 0 when nothing matches. The reflective helpers swallow their
 * failures and fall back to a default.
 */
package com.telrirex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NotchSupport {


    /**
     * The holder class is initialised only on the first getInstance call, so the single instance
     * is created lazily and once.
     */
    private static class NotchSupportHolder{
        private static NotchSupport instance=new NotchSupport();
    }
    public static NotchSupport getInstance(){
        return NotchSupportHolder.instance;
    }

    public void notchsupport(Context context, Window window,final NotchSupportCallback notchSupportCallback){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            Log.d("buildversionmore28","buildversionmore28");
            //android P 以上混合模式支持
            try {
                 // The class and the layoutInDisplayCutoutMode field are looked up by name; a
                 // failure in any step is only printed, the window attributes stay as they were,
                 // and the fullscreen flags below are still applied.
                 Class  wpcls = Class.forName("android.view.WindowManager$LayoutParams");
                 Field f =  wpcls.getField("layoutInDisplayCutoutMode");

                // A fresh LayoutParams takes the window's attributes first, so only the cutout mode
                // changes.
                Object layoutparams = wpcls.newInstance();
                ((WindowManager.LayoutParams) layoutparams).copyFrom(window.getAttributes());
                // Only the copy's cutout mode field differs from the current attributes when it is
                // applied to the window.
                f.set(layoutparams,1);
                window.setAttributes((WindowManager.LayoutParams) layoutparams);

                // The two LAYOUT flags let content extend behind the status and navigation bars,
                // and the other two hide those bars.
                window.getDecorView().setSystemUiVisibility(       View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |View.SYSTEM_UI_FLAG_FULLSCREEN |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }catch (IllegalAccessException e) {
                e.printStackTrace();
            }catch (InstantiationException e) {
                e.printStackTrace();
            }
            //全屏显示
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //半透明导航栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
           // Called after the window changes, so the posted read sees the updated window.
           getCutoutLengthAndroidP(context,window,notchSupportCallback);





        }else {
            // Stays 0 unless one of the brand branches below finds a notch, so unmatched brands
            // report 0.
            float notchheight = 0;
            String brand=Build.BRAND;
            String brandLowerCase = brand.toLowerCase();

            // The default {0, 0} keeps notchSize[0] at 0 when the first query reports no notch.
            int[]   notchSize  ={0,0};
            if ("huawei".equals(brandLowerCase)) {
                if (hasNotchInScreenEMUI(context)) {
                   notchSize = getNotchSizeEMUI(context);
                }
                // Only the first element of the returned size array is used as the height.
                notchheight=notchSize[0];
            }else if (("xiaomi").equals(brandLowerCase )){

                // A property value of 1 marks a notch; the default 0 is returned when the property
                // is unset or unreadable.
                boolean xiaomi = (getNotchMIUI("ro.miui.notch", 0) == 1);
                if (xiaomi) {
                    Resources resources = context.getResources();
                    // getIdentifier returns 0 when the framework has no such dimen, and the height
                    // then stays 0.
                    int resourceId = resources.getIdentifier("notch_width", "dimen", "android");
                    if (resourceId > 0) {
                        notchheight = resources.getDimensionPixelSize(resourceId);
                    }
                }


            }else if (("vivo").equals(brandLowerCase )){
                if ( hasNotchAtVivo(context)){
                    // A fixed 100 dp converted to pixels, e.g. 300 at density 3.0.
                    notchheight = dp2px(context, 100f);
                }



            }else  if (("oppo").equals(brandLowerCase )
                    && context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")){
                 // Requires both the brand match and the package manager feature; the height is
                 // then a fixed value.
                 notchheight=324;
            }

            // On this path the callback runs once, before notchsupport returns, with 0 when no
            // branch matched.
            notchSupportCallback.cutoutLengthAndroidP(notchheight);

        }
    }




    /**
     * Calls a public method by class and method name and returns its result: null for void
     * methods, and also null after printing the stack trace when lookup or invocation fails, so a
     * null result cannot tell these cases apart. A null parameters array works for methods with no
     * arguments.
     */
    public  Object invokeMethod(String className, String methodName, Object receiver, Class[] parameterTypes,Object[] parameters) {
        try {
            Class<?> ownerClass = Class.forName(className);
            Method  method =ownerClass.getMethod(methodName,parameterTypes);
            return method.invoke(receiver,parameters);

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }


    /***
     *
     * @return  有刘海性为true 无刘海性为false
     *
     */
    public  boolean hasNotchInScreenEMUI(Context context) {
        // Starts false, so any failure below, including a missing class, reports no notch.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the receiver passed to invoke is ignored; the boxed result
            // is unboxed to boolean.
            ret = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 华为刘海屏尺寸获取方法
     *
     * @param context
     * @return
     */

    public int[] getNotchSizeEMUI(Context context) {
        // Stays {0, 0} when the size query is unavailable or fails; otherwise holds the array the
        // query returns.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } finally {
            return ret;
        }
    }



    public  int getNotchMIUI(String key, int def) {
        try {
            // SystemProperties is a hidden framework class reached by reflection; any failure
            // falls back to def.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", new Class[]{String.class,
                    int.class});
            return (Integer) get.invoke(null, new Object[]{key, def});
        } catch (Exception ex) {
            Log.e("MainActivity", "Platform error: " + ex.toString());
        }
        return def;
    }


    /**
     * 判断 vivo 是否有刘海屏
     *
     * @param context
     * @return true 有刘海屏
     */


    public  boolean hasNotchAtVivo(Context context) {
        // False unless the feature query is found and reports the feature as supported.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // A static call, so the receiver is ignored; the flag value is passed as given.
            ret = (boolean) get.invoke(ftFeature, 0x00000020);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        } finally {
            return ret;
        }

    }




    private  int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 100 dp at density 2.625 gives
        // 262.5 + 0.5 = 263.
        return (int) (dp * scale + 0.5f);
    }






    private void getCutoutLengthAndroidP(final Context context, Window window, final NotchSupportCallback notchSupportCallback){

        final View decorView =window.getDecorView();
        if (decorView != null) {
            // Posting defers the read to a later pass on the UI thread, since getRootWindowInsets
            // returns null while the view is not attached.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    // Each reflective step yields null on failure, and a null anywhere along the
                    // chain ends the task without a callback.
                    Object insets= invokeMethod("android.view.View","getRootWindowInsets",decorView,new Class[]{},null);

                    if (insets!=null){
                        Object displayCutout =invokeMethod("android.view.WindowInsets","getDisplayCutout",insets,new Class[]{},null);


                        displayCutout =invokeMethod("android.view.WindowInsets","getDisplayCutout",insets,new Class[]{},null);

                        // getDisplayCutout is null when the window has no cutout, and no callback
                        // is made then.
                        if (displayCutout!=null) {
                         Object rectList = invokeMethod("android.view.DisplayCutout", "getBoundingRects", displayCutout, new Class[]{}, null);
                            if (rectList != null) {
                                List<Rect> rects = (List<Rect>) rectList;

                                if (rects == null || rects.size() <= 0) {
                                    return;
                                }
                                Log.d("notchoffcialdc","notchoffcialdc"+rects);

                                // Only the first bounding rectangle counts: its height, e.g. 80
                                // for Rect(0, 0, 1080, 80), is reported and the loop returns at
                                // once.
                                for (Rect rect : rects) {

                                    notchSupportCallback.cutoutLengthAndroidP(rect.height());
                                    return ;
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
