/*
 * Parses a JSON document, not XML, taking the data.ships array and storing each ship's msrp under
 * its id in an MsrpData list sized to the array length. Any exception from the JSON accessors is
 * not caught here and reaches the caller.
 */
package app.constants;

import app.util.EditableList;
import app.util.Logger;

import app.json.JsonArray;
import app.json.JsonObject;

public final class MsrpXmlParser implements ItemParser {
  private final Logger log;
  private final MsrpData.MsrpDataFactory factory;

  public MsrpXmlParser(
      Logger log,
      MsrpData.MsrpDataFactory factory) {
    this.log = log;
    this.factory = factory;
  }

  @Override
  public MsrpData parse(String json) {
    JsonArray data = new JsonObject(json)
        .getObject("data")
        .getArray("ships");
    MsrpData result = factory.create(data.length());
    for (int i = 0; i < data.length(); ++i) {
      JsonObject ship = data.getObject(i);
      final int id = ship.getInt("id");
      final double msrp = ship.getInt("msrp");
      // The msrp is read as an int and divided by 100, so 4500 becomes 45.0.
      final Double price = (Double) (msrp / 100);
      result.msrps.insert(id, price);
    }
    return result;
  }

  public static final class MsrpData {
    public final EditableList<Double> msrps;

    public MsrpData(EditableList<Double> msrps) {
      this.msrps = msrps;
    }

    public interface MsrpDataFactory {
      public MsrpData create(int capacity);
    }
  }

  public interface MsrpParserFactory {
    public MsrpXmlParser create();
  }
}
