package com.norvavel.pkgame.network;

import com.norvavel.pkgame.service.kxml.KXmlParser;
import com.norvavel.pkgame.service.kxml.XmlPullParser;
import com.norvavel.pkgame.service.vo.NewBaseInfo;
import com.norvavel.pkgame.service.vo.PKZhanYouInfo;
import com.norvavel.pkgame.service.vo.TopBoardListInfo;
import com.norvavel.pkgame.service.vo.ZhanBaoDetailInfo;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.List;

/**
 * Parses the server's answers. An answer is <xml> with one element per field of the data class,
 * matched by name whatever the case: a text element sets a String, int or boolean ("1") field, an
 * element holding elements fills a nested object, or, for a list field, adds one object per child
 * (<members><item>…</item></members>). Unknown elements are skipped; lists are never null.
 */
public class NetWorkToolsXmlParsers {

	public static NewBaseInfo getPkQuanInfo(InputStream in) throws Exception {
		return parse(in, new NewBaseInfo());
	}

	public static ZhanBaoDetailInfo getZhanBaoDetailInfo(InputStream in) throws Exception {
		return parse(in, new ZhanBaoDetailInfo());
	}

	public static TopBoardListInfo getTopBoard(InputStream in) throws Exception {
		return parse(in, new TopBoardListInfo());
	}

	public static TopBoardListInfo getGuanKaInfo(InputStream in) throws Exception {
		return parse(in, new TopBoardListInfo());
	}

	public static PKZhanYouInfo getPKZhanYouInfo(InputStream in) throws Exception {
		return parse(in, new PKZhanYouInfo());
	}

	/** Fills info from the answer in in, which must have the root <xml>. */
	public static <T> T parse(InputStream in, T info) throws Exception {
		XmlPullParser parser = new KXmlParser();
		parser.setInput(in, "utf-8");
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "xml");
		fill(parser, info);
		return info;
	}

	/** Reads the children of the element the parser stands on into target, up to its end tag. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void fill(XmlPullParser parser, Object target) throws Exception {
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			Field field = findField(target.getClass(), parser.getName());
			if (field == null) {
				skip(parser);
			} else if (List.class.isAssignableFrom(field.getType())) {
				Class<?> itemClass = (Class<?>) ((ParameterizedType) field.getGenericType())
						.getActualTypeArguments()[0];
				List list = (List) field.get(target);
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					Object item = itemClass.newInstance();
					fill(parser, item);
					list.add(item);
				}
			} else if (field.getType() == String.class) {
				field.set(target, parser.nextText());
			} else if (field.getType() == int.class) {
				try {
					field.setInt(target, Integer.parseInt(parser.nextText().trim()));
				} catch (NumberFormatException e) {
					// 非数字保持0
				}
			} else if (field.getType() == boolean.class) {
				String text = parser.nextText().trim();
				field.setBoolean(target, text.equals("1") || text.equalsIgnoreCase("true"));
			} else {
				Object child = field.getType().newInstance();
				fill(parser, child);
				field.set(target, child);
			}
		}
	}

	private static Field findField(Class<?> cls, String name) {
		for (; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				if (field.getName().equalsIgnoreCase(name)
						&& !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					return field;
				}
			}
		}
		return null;
	}

	private static void skip(XmlPullParser parser) throws Exception {
		for (int depth = 1; depth > 0;) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}
}
