/*
 * Parses a danmaku XML stream with a SAX reader into a DanmakuList. parse() feeds the data
 * source's stream to a SaxDanmakuHandler, which works in stages: startDocument creates the list,
 * and startElement opens a danmaku from each d tag's p attribute. characters then fills in its
 * text, and for type 7 it also decodes a JSON array of alpha, rotation, motion and path settings.
 * endElement adds the finished danmaku to the list. setDisplayer is expected to run before parse,
 * because until then scaleX and scaleY, which map the 682x438 reference area onto the display,
 * stay at 0.
 */
package danmaku.parser;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Locale;

import engine.DanmakuList;

import model.AlphaLimits;
import model.Danmaku;
import model.DanmakuDuration;
import model.Displayer;
import model.MotionDanmaku;

import parse.DanmakuParserBase;

import source.StreamDataSource;

import util.DanmakuTextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * XML弹幕解析器，每个标签d为一条弹幕，p属性为弹幕的参数
 */
public class XmlDanmakuParser extends DanmakuParserBase {

	static {
		// Makes the xmlpull SAX2 driver the SAX driver that XMLReaderFactory.createXMLReader() in
		// parse() looks up; it is set once, when the class loads.
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
	}

	/**
	 * Malformed numbers from the p attribute or the type 7 array become 0 instead of stopping the
	 * parse, and the float and long variants below do the same.
	 */
	private int parseIntSafe(String value){
		try{
			return Integer.parseInt(value);
		}catch (NumberFormatException ex){
			return 0;
		}
	}
	
	private float parseFloatSafe(String value){
		try{
			return Float.parseFloat(value);
		}catch (NumberFormatException ex){
			return 0.0f;
		}
	}

	private long parseLongSafe(String value){
		try{
			return Long.parseLong(value);
		}catch (NumberFormatException ex){
			return 0;
		}
	}
	
	/**
	 * Tells fractional coordinates from absolute ones; null gives false.
	 */
	private boolean containsDot(String source){
		return source != null && source.contains(".");
	}
	
	/**
	 * Carries one danmaku at a time in currentDanmaku, from its opening d tag, through its text,
	 * to the closing tag. currentDanmaku is null whenever no usable danmaku is open.
	 */
	public class SaxDanmakuHandler extends DefaultHandler {

        public DanmakuList getDanmakus() {
            return danmakus;
        }

        public DanmakuList danmakus;

		public Danmaku currentDanmaku = null;

		public boolean finished = false;

		/**
		 * Each text callback stamps the next count onto the open danmaku's index, so indexes
		 * follow document order.
		 */
		public  int textCount = 0;

		/**
		 * Turns the four entity forms back into characters, &amp; first, so a &gt; b becomes a >
		 * b.
		 */
		private String unescapeXml(String str){
			if (str.contains("&amp;")){
				str = str.replace("&amp;","&");
			}
			if (str.contains("&quot;")){
				str = str.replace("&quot;","\"");
			}
			if (str.contains("&gt;")){
				str = str.replace("&gt;",">");
			}
			if (str.contains("&lt;")){
				str = str.replace("&lt;","<");
			}
			return str;
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (currentDanmaku != null) {
				// The unescaped chunk becomes the text right away, so a plain danmaku is complete
				// here and a type 7 one can be checked for a JSON array.
				DanmakuTextUtils.fillText(currentDanmaku, unescapeXml(new String(ch, start, length)));
				currentDanmaku.index = textCount++;
				String trimStr = String.valueOf(currentDanmaku.text).trim();

				// Array layout: [0],[1] start x,y; [2] alpha as begin-end; [3] seconds; [4] text;
				// [5] z and [6] y rotation; [7],[8] end x,y; [9] translation duration; [10] delay;
				// [11] shadow flag; [13] easing; [14] path.
				if (currentDanmaku.getType() == 7 && trimStr.startsWith("[") && trimStr.endsWith("]")) {
					// 解析失败时保留已读出的部分
					String[] values = null;
					try {
						JSONArray jsonArray = new JSONArray(trimStr);
						values = new String[jsonArray.length()];

						for (int i = 0; i < values.length; i++) {
							values[i] = jsonArray.getString(i);
						}
					}catch (JSONException ex){
						ex.printStackTrace();
					}

					// At least five entries with non-empty text are needed. Otherwise, including
					// after a failed JSON parse, currentDanmaku is cleared so that endElement
					// skips it.
					if (values != null && values.length >= 5 && !TextUtils.isEmpty(values[4])) {
						DanmakuTextUtils.fillText(currentDanmaku, values[4]);
						final float beginX = parseFloatSafe(values[0]);
						final float beginY = parseFloatSafe(values[1]);
						final String[] sizeArray = values[2].split("-");
						// An alpha entry of 1-0 gives beginAlpha AlphaLimits.MAX and endAlpha 0,
						// while a single value such as 0.8 is used for both ends.
						final int beginAlpha = (int)(AlphaLimits.MAX * parseFloatSafe(sizeArray[0]));
						final int endAlpha = sizeArray.length > 1 ? (int)(AlphaLimits.MAX * parseFloatSafe(sizeArray[1])) : beginAlpha;
						// Seconds become milliseconds, so 4.5 gives 4500, which also becomes the
						// danmaku's duration.
						final long alphaDuration = (long) (parseFloatSafe(values[3]) * 1000);
						float rotateY, rotateZ;
						float translationEndX, translationEndY;
						long translationDuration, translationDelay;
			
						if (values.length >= 7) {
							rotateZ = parseFloatSafe(values[5]);
							rotateY = parseFloatSafe(values[6]);
						} else {
							rotateY = 0;
							rotateZ = 0;
						}

						// With eleven or more entries the end point, duration and delay come from
						// the array, where an empty duration falls back to the alpha duration and
						// an empty delay to 0. With fewer entries the danmaku stays at its start
						// point.
						if (values.length >= 11) {
							translationEndX = parseFloatSafe(values[7]);
							translationEndY = parseFloatSafe(values[8]);
							if (!"".equals(values[9])) {
								translationDuration = parseIntSafe(values[9]);
							}else {
								translationDuration = alphaDuration;
							}
							if (!"".equals(values[10])) {
								translationDelay = (long) parseFloatSafe(values[10]);
							}else {
								translationDelay = 0;
							}
						} else {
							translationEndX = beginX;
							translationEndY = beginY;
							translationDuration = alphaDuration;
							translationDelay = 0;
						}
						
						// 带小数点的坐标按比例换算为 682x438 上的坐标
						float dmX = containsDot(values[0]) ? beginX * 682 : beginX;
						// For example an x of 0.5 becomes 341 and a y of 0.5 becomes 219, while
						// 100 stays 100.
						float dmY = containsDot(values[1]) ? beginY * 438 : beginY;
						float endX = values.length >= 8 && containsDot(values[7]) ? translationEndX * 682 : translationEndX;
						float endY = values.length >= 9 && containsDot(values[8]) ? translationEndY * 438 : translationEndY;
						
						currentDanmaku.duration = new DanmakuDuration(alphaDuration);
						currentDanmaku.rotationZ = rotateZ;
						currentDanmaku.rotationY = rotateY;
						// Translation and path data get scaleX and scaleY so reference coordinates
						// land on the current display.
						context.mDanmakuFactory.fillTranslationData(currentDanmaku, dmX, dmY, endX, endY, translationDuration, translationDelay, scaleX, scaleY);
						context.mDanmakuFactory.fillAlphaData(currentDanmaku, beginAlpha, endAlpha, alphaDuration);
						// Only true, in any letter case, makes the shadow transparent; any other
						// value keeps the shadow set in startElement.
						if (values.length >= 12 && !TextUtils.isEmpty(values[11])) {
							if ("true".equalsIgnoreCase(values[11])) {
								currentDanmaku.shadowColor = Color.TRANSPARENT;
							}
						}
						if (values.length >= 14) {
							// Assumes the factory made a MotionDanmaku for type 7; a value of 0
							// turns easeOut on.
							MotionDanmaku danmaku = (MotionDanmaku) currentDanmaku;
							danmaku.easeOut = "0".equals(values[13]);
						}
						// 运动轨迹：首字符之后为以 L 分隔的 "x,y" 点
						if (values.length >= 15 && !"".equals(values[14])) {
							String pathData = values[14];
							// The first character is dropped, so M10,20L30,40 yields the points
							// (10,20) and (30,40); a point without a comma stays at (0,0).
							pathData = pathData.substring(1);
			
							if (!TextUtils.isEmpty(pathData)) {
								String[] points = pathData.split("L");
			
								if (points.length > 0) {
									float[][] pointArray = new float[points.length][2];
									
									for (int i = 0; i < points.length; i++) {
										String[] point = points[i].split(",");
									
										if (point.length >= 2) {
											pointArray[i][0] = parseFloatSafe(point[0]);
											pointArray[i][1] = parseFloatSafe(point[1]);
										}
									}

									context.mDanmakuFactory.fillLinePathData(currentDanmaku, pointArray, scaleX, scaleY);
								}
							}
						}
					} else {
						currentDanmaku = null;
					}
				}
			}
		}

		@Override
		public void endDocument() throws SAXException {
			finished = true;
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// A danmaku is kept only if it has text and a duration and the closing tag is d. It is
			// cleared whenever it had text, so the next tag starts empty.
			if (currentDanmaku != null && currentDanmaku.text != null) {
				if (currentDanmaku.duration != null) {
					// 获取标签类型
					if ((localName.length() == 0 ? qName : localName).equalsIgnoreCase("d")) {
						currentDanmaku.setTimer(timer);
						currentDanmaku.flags = context.mGlobalFlagValues;
	
						// Timer and global flags are attached just before the add, which runs
						// under the list's own lock.
						synchronized (danmakus.getLock()) {
							danmakus.addItem(currentDanmaku);
						}
					}
				}
				currentDanmaku = null;
			}
		}

		@Override
		public void startDocument() throws SAXException {
			// A fresh list per document, ordered by the context's base comparator.
			danmakus = new DanmakuList(0, false, context.getBaseComparator());
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// 获取标签类型
			localName = localName.length() == 0 ? qName : localName;

			// 取得标签p的属性
			if (localName.toLowerCase(Locale.getDefault()).trim().equals("d")) {
				String pValue = attributes.getValue("p");
				// The p attribute needs at least four values: time in seconds, type, text size and
				// colour. A missing or shorter p opens no danmaku.
				String[] values = pValue != null ? pValue.split(",") : new String[0];
				if (values.length >= 4) {

					// Example: p = 12.5,1,25,16777215 gives 12500 ms, type 1, size 25 and colour
					// 0xFFFFFFFF.
					long appearTime = (long) (parseFloatSafe(values[0]) * 1000);

					int color;

					int type = parseIntSafe(values[1]);
					float textSize = parseFloatSafe(values[2]);
					// The alpha byte is forced to FF and the int cast keeps the low 32 bits, so
					// the colour is always 0xFFrrggbb.
					color = (int) (0x00000000ff000000L | parseLongSafe(values[3]));

			
					// A null result leaves no danmaku open, so the text and the closing tag that
					// follow are ignored.
					currentDanmaku = context.mDanmakuFactory.createDanmaku(type, context);

					if (currentDanmaku != null) {
						currentDanmaku.setTime(appearTime);
						// Size scales by display density minus 0.6, so 25 at density 3 gives 60.
						currentDanmaku.textSize = textSize * (dispDensity - 0.6f);
						currentDanmaku.textColor = color;
						// Because every colour here is 0xFFrrggbb, only pure black is at most
						// Color.BLACK and gets a white shadow; all other colours get black.
						currentDanmaku.shadowColor = (color <= Color.BLACK ? Color.WHITE : Color.BLACK);
					}
				}
			}
		}
	}

	@Override
	public DanmakuParserBase setDisplayer(final Displayer displayer) {
		super.setDisplayer(displayer);
		// Maps the 682x438 reference area onto the display, so a width of 1920 gives a scaleX of
		// about 2.82.
		scaleX = (float) dispWidth / 682f;
		scaleY = (float) dispHeight / 438f;
		return this;
	}
	
	protected float scaleX,scaleY;
    @Override
    public DanmakuList parse() {
        // Returns null when there is no data source, and also after a SAX or IO failure, once its
        // stack trace is printed.
        final StreamDataSource datasource = dataSource;
        if (datasource != null) {
            StreamDataSource ndatasource = (StreamDataSource) datasource;
            try {
				// A new reader and handler per call keep each parse separate.
				XMLReader reader = XMLReaderFactory.createXMLReader();

                SaxDanmakuHandler handler = new SaxDanmakuHandler();
                reader.setContentHandler(handler);
                InputSource inputSource = new InputSource(ndatasource.getStream());
                reader.parse(inputSource);

                return handler.getDanmakus();
            } catch (SAXException ex1) {
                ex1.printStackTrace();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
        }
        return null;
    }

}
