/*
 * Stand-in for the QQ open SDK's QQShare: only its type is used.
 */
package com.tencent.connect.share;

public class QQShare {
}
