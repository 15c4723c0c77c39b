// Stand-in for the Tencent search SDK's BaseObject (the SDK is not served): base of every search result.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}
