package app.constants;

import app.util.EditableList;
import app.util.Logger;

import c.c.a_2;
import c.c.d;

/**
 * Unlike the other parsers, any failure here propagates and loses the whole batch.
 */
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
    a_2 data = new d(json)
        .f("data")
        .e("ships");
    MsrpData result = factory.create(data.a());
    for (int i = 0; i < data.a(); ++i) {
      d ship = data.b(i);
      final int id = ship.d("id");
      // The int is widened to double before dividing, so 12345 becomes 123.45, not 123.
      final double msrp = ship.d("msrp");
      final Double price = (Double) (msrp / 100);
      // Entries are keyed by ship id, not by position.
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
