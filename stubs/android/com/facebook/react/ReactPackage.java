// Stand-in for React Native's com.facebook.react.ReactPackage (the served react-android loads
// native JS engines that cannot load on this host): a package hands its native modules to the
// ReactInstanceManager it is added to.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {

    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
