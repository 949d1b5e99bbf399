// Stand-in for RxCamera's com.ragnarok.rxcamera.request.Func: called just before a picture is
// taken.
package com.ragnarok.rxcamera.request;

public interface Func {
    void call();
}
