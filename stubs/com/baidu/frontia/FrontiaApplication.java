/*
 * Stand-in for the Baidu Frontia push SDK's Application, which cannot be had here.
 * It is a plain Application; initFrontiaApplication does nothing (no push service).
 */
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

    public static void initFrontiaApplication(Context context) {
    }
}
