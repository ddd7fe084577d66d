/*
 * Builds a map from each model element's shipName attribute to the text inside it, reading XML
 * pull events from the parser's current position to the end of the document. A later entry with
 * the same shipName replaces the earlier value in the HashMap. Parse and I/O failures are logged,
 * and the partial map is returned.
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

public final class ModelXmlParser {
  private static final String TAG = "f";

  private final Logger log;
  private final XmlPullParser parser;

  public ModelXmlParser(
      Logger log,
      XmlPullParser parser) {
    this.log = log;
    this.parser = parser;
  }

  public Map<String, String> parseModels() {
    Map<String, String> result = new HashMap<>();
    try {
      int event = parser.getEventType();
      String id = null;
      while (true) {
        if (event == XmlPullParser.START_TAG) {
          final String name = parser.getName();
          switch (name) {
            case "model":
              // getAttributeValue returns null when the attribute is absent, and the null id makes
              // the TEXT branch skip that element's text.
              id = parser.getAttributeValue(null, "shipName");
              break;
            case "list":
              break;
            default:
              log.log(LogLevel.ERROR, TAG, "Unknown tag ignored: " + name);
              break;
          }
        } else if (event == XmlPullParser.END_TAG) {
          // Clearing on every closing tag keeps whitespace text between elements from being stored
          // under the last model's id.
          id = null;
        } else if (event == XmlPullParser.TEXT) {
          String shipName = parser.getText();
          if (!StringUtil.isNullOrEmpty(id)) {
            if (StringUtil.isNullOrEmpty(shipName)) {
              log.log(LogLevel.WARNING, TAG, "Empty model url ignored: " + id);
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
