// Stand-in for the Sina Weibo SDK's auth result type, which the code only passes on (always null).
package com.sina.weibo.sdk.a;

public class b {
}
