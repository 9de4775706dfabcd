// Stand-in for the Tencent QQ SDK (com.tencent.connect.auth): the token handed from Tencent to UserInfo.
package com.tencent.connect.auth;

public class QQToken {
}
