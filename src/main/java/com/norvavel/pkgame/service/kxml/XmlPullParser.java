package com.norvavel.pkgame.service.kxml;

/**
 * The XmlPull parser interface under the SDK's own package.
 */
public interface XmlPullParser extends org.xmlpull.v1.XmlPullParser {
}
