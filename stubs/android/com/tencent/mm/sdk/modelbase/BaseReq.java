// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq, old libammsdk layout).
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat. */
public abstract class BaseReq {
}
