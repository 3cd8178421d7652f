package com.qc.cmsc.cmmusic.init;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the init server's XML answer,
 * &lt;response&gt;&lt;result&gt;0&lt;/result&gt;&lt;resultDesc&gt;...&lt;/resultDesc&gt;&lt;/response&gt;:
 * result "0" means the IMSI is known (initialised).
 */
public class PullXMLTool {

	public static InputStream byte2InputStream(byte[] bytes) {
		return new ByteArrayInputStream(bytes);
	}

	/** The text of the first result element, "" when there is none. */
	public static String pull2Result(InputStream in) throws XmlPullParserException, IOException {
		return pullText(in, "result");
	}

	/** The text of the first resultDesc element, "" when there is none. */
	public static String pull2ResultDesc(InputStream in) throws XmlPullParserException,
			IOException {
		return pullText(in, "resultDesc");
	}

	private static String pullText(InputStream in, String element) throws XmlPullParserException,
			IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				if (event == XmlPullParser.START_TAG && element.equals(parser.getName())) {
					return parser.nextText().trim();
				}
			}
			return "";
		} finally {
			in.close();
		}
	}
}
