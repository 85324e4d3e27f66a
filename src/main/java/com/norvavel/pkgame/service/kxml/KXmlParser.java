package com.norvavel.pkgame.service.kxml;

/**
 * kXML2's pull parser under the SDK's own package.
 */
public class KXmlParser extends org.kxml2.io.KXmlParser implements XmlPullParser {
}
