// Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule: base class of a
// native module that keeps the ReactApplicationContext it was created with.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    /**
     * @return the constants the module exports to JS; none unless a module overrides this
     */
    public Map<String, Object> getConstants() {
        return null;
    }
}
