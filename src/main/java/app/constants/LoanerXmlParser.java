/*
 * Reads loaner entries from an XML pull parser into a multimap, keyed by each loaner element's
 * shipName attribute, with the element's text as the value. parseLoaners walks events from the
 * parser's current position until the document ends, so the parser's input must already be set.
 * Parse and I/O errors are logged and stop the walk, and the entries gathered so far are still
 * returned.
 */
package app.constants;

import app.util.HashListMultiMap;
import app.util.LogLevel;
import app.util.Logger;
import app.util.Multimap;
import app.util.StringUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class LoanerXmlParser {
  private static final String TAG = LoanerXmlParser.class.getSimpleName();

  private final Logger log;
  private final XmlPullParser parser;

  public LoanerXmlParser(
      Logger log,
      XmlPullParser parser) {
    this.log = log;
    this.parser = parser;
  }

  public Multimap<String, String> parseLoaners() {
    Multimap<String, String> result = new HashListMultiMap<>();
    try {
      int event = parser.getEventType();
      // Holds the shipName of the open loaner element. An unknown child tag leaves it unchanged,
      // so text inside such a child is still stored under that loaner.
      String id = null;
      while (true) {
        if (event == XmlPullParser.START_TAG) {
          final String name = parser.getName();
          switch (name) {
            case "loaner":
              id = parser.getAttributeValue(null, "shipName");
              break;
            case "list":
              break;
            default:
              log.log(LogLevel.ERROR, TAG, "Unknown tag ignored: " + name);
              break;
          }
        } else if (event == XmlPullParser.END_TAG) {
          // Any closing tag clears the id, so whitespace after a loaner element is not stored.
          id = null;
        } else if (event == XmlPullParser.TEXT) {
          String shipName = parser.getText();
          if (!StringUtil.isNullOrEmpty(id)) {
            if (StringUtil.isNullOrEmpty(shipName)) {
              log.log(LogLevel.WARNING, TAG, "Empty loaner ship name ignored: " + id);
            } else {
              result.put(id, shipName);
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
