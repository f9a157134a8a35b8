// Stand-in for Umeng share (com.umeng.socialize): the platforms shared to or signed in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN
}
