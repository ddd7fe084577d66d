/*
 * Reads price elements from an XML pull parser into a map from each element's shipName attribute
 * to its text, parsed as a double. Events are consumed from the parser's current position to the
 * end of the document. Parse and I/O errors are logged, and the map built so far is returned.
 */
package app.constants;

import app.util.LogLevel;
import app.util.Logger;
import app.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PriceXmlParser {
  private static final String TAG = "g";

  private final Logger log;
  private final XmlPullParser parser;

  public PriceXmlParser(
      Logger log,
      XmlPullParser parser) {
    this.log = log;
    this.parser = parser;
  }

  public Map<String, Double> parsePrices() {
    Map<String, Double> result = new HashMap<>();
    try {
      int event = parser.getEventType();
      String id = null;
      while (true) {
        if (event == XmlPullParser.START_TAG) {
          final String tag = parser.getName();
          switch (tag) {
            case "price":
              id = parser.getAttributeValue(null, "shipName");
              break;
            case "list":
              break;
            default:
              log.log(LogLevel.WARNING, TAG, "Unknown tag ignored: " + tag);
              break;
          }
        } else if (event == XmlPullParser.END_TAG) {
          id = null;
        } else if (event == XmlPullParser.TEXT) {
          if (!StringUtil.isNullOrEmpty(id)) {
            try {
              // Double.parseDouble ignores surrounding whitespace, so "  12.5\n" yields 12.5.
              // Empty or non-numeric text throws NumberFormatException, and only that entry is
              // skipped. A repeated shipName overwrites the earlier price.
              result.put(id, Double.parseDouble(parser.getText()));
            } catch (NumberFormatException ex) {
              log.log(LogLevel.WARNING, TAG, "Wrong price value ignored: " + id);
            }
          }
        }
        event = parser.next();

        if (event == XmlPullParser.END_DOCUMENT) {
          break;
        }
      }
    } catch (XmlPullParserException ex) {
      log.log(LogLevel.ERROR, TAG, "Failed parse xml: ", ex);
    } catch (IOException ex) {
      log.log(LogLevel.ERROR, TAG, "I/O exception during parse xml: ", ex);
    }
    return result;
  }
}
