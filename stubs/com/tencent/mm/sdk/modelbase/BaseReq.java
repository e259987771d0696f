// Stand-in for the WeChat SDK (com.tencent.mm.sdk): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here, unlike the SDK's BaseReq, which declares getType.
 */
public abstract class BaseReq {
}
