/*
 * Turns bundled XML resources into lookups keyed by model id: image-path names for each URL type,
 * lists of loaner ship ids and special prices. Each init method runs an XML parser, resolves ship
 * names to ids through the given NameIndex, logs a warning for any name it cannot resolve and
 * assigns the finished result to its field. Until the matching init has run, the fields hold empty
 * starting collections, so getImageUrl and getSpecialPrice return null. getImageUrl combines a
 * stored name with a UrlBuilder made for the same URL type.
 */
package org.galnevik.jpgexplore.storage;

import android.content.Context;
import android.util.SparseArray;

import app.cache.store.TileSource;
import app.cache.index.NameIndex;
import app.constants.LoanerXmlParser;
import app.constants.ModelXmlParser;
import app.constants.PriceXmlParser;
import app.loader.UrlBuilder;
import app.loader.UrlBuilderFactory;
import app.model.Ship;
import app.util.HashListMultiMap;
import app.util.LogLevel;
import app.util.Logger;
import app.util.Multimap;

import org.galnevik.jpgexplore.R;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ShipDataRepository implements TileSource {
  private static final String logTag = "c";
  private final Context context;
  private final Logger dataSource;
  private SparseArray<SparseArray<String>> modelNames = new SparseArray<>();
  private Multimap<Integer, Integer> loanerMatrix = new HashListMultiMap<>();
  private SparseArray<Double> specialPrices = new SparseArray<>();

  private final UrlBuilderFactory urlBuilder;

  public ShipDataRepository(Context context, Logger dataSource) {
    this.context = context;
    this.dataSource = dataSource;
    this.urlBuilder = new UrlBuilderFactory(dataSource);
  }

  /**
   * Keys in the result are the ids of owning models, and values are the ids of their loaner
   * models. An owner whose name is unknown, or whose status is FLIGHT_READY, is skipped with a
   * warning and adds nothing. An unknown loaner name is dropped on its own while the owner's other
   * loaners are kept.
   */
  private Multimap<Integer, Integer> loadLoanerMatrix(int resourceId, NameIndex nameIndex) {
    final LoanerXmlParser parser = new LoanerXmlParser(dataSource, context.getResources().getXml(resourceId));
    final Multimap<String, String> loanerMatrix = parser.parseLoaners();
    final Multimap<Integer, Integer> result = new HashListMultiMap<>(loanerMatrix.size());
    for (final String modelName : loanerMatrix.keySet()) {
      final Ship model = nameIndex.getByName(modelName);
      if (model == null || model.getProdStatus() == Ship.ProductionStatus.FLIGHT_READY) {
        dataSource.log(LogLevel.WARNING, logTag, "Unknown own ship name: " + modelName);
        continue;
      }
      final List<String> loanerModelNames = loanerMatrix.get(modelName);
      if (loanerModelNames != null) {
        for (final String loanerModelName : loanerModelNames) {
          final Ship loanerModel = nameIndex.getByName(loanerModelName);
          if (loanerModel != null) {
            result.put(model.getId(), loanerModel.getId());
          } else {
            dataSource.log(LogLevel.WARNING, logTag, "Unknown loan ship name: " + loanerModelName);
          }
        }
      }
    }
    return result;
  }

  /**
   * Entries whose ship name the index cannot resolve are logged and left out, so the result can
   * hold fewer entries than the XML.
   */
  private SparseArray<String> loadModelNames(int resourceId, NameIndex nameIndex) {
    final ModelXmlParser parser = new ModelXmlParser(dataSource, context.getResources().getXml(resourceId));
    final Map<String, String> namesMap = parser.parseModels();
    final SparseArray<String> names = new SparseArray<>(namesMap.size());
    for (final Map.Entry<String, String> name : namesMap.entrySet()) {
      final Ship model = nameIndex.getByName(name.getKey());
      if (model != null) {
        names.put(model.getId(), name.getValue());
        continue;
      }
      dataSource.log(LogLevel.WARNING, logTag, "Unknown ship name: " + name.getKey());
    }
    return names;
  }

  /**
   * A two-level lookup: urlType selects the table and modelId the name. A missing table or a
   * missing entry gives null.
   */
  private String getModelName(int urlType, int modelId) {
    final SparseArray<String> names = modelNames.get(urlType);
    return names != null ? names.get(modelId) : null;
  }

  private SparseArray<Double> loadSpecialPrices(int resourceId, NameIndex nameIndex) {
    final PriceXmlParser parser = new PriceXmlParser(dataSource, context.getResources().getXml(resourceId));
    final Map<String, Double> pricesMap = parser.parsePrices();
    final SparseArray<Double> prices = new SparseArray<>(pricesMap.size());
    for (final Map.Entry<String, Double> name : pricesMap.entrySet()) {
      final Ship ship = nameIndex.getByName(name.getKey());
      if (ship != null) {
        prices.put(ship.getId(), name.getValue());
        continue;
      }
      dataSource.log(LogLevel.WARNING, logTag, "Unknown special price ship: " + name.getKey());
    }
    return prices;
  }

  /**
   * Example: urlType 1 with a model listed in the rsi table gives a builder for type 1 with that
   * name as its path. Null is returned when no name is stored or when create returns null for the
   * type.
   */
  @Override
  public URL getImageUrl(int urlType, int modelId) {
    final String modelName = getModelName(urlType, modelId);
    if (modelName != null) {
      final UrlBuilder builder = urlBuilder.create(urlType);
      if (builder != null) {
        builder.withPath(modelName);
        return builder.build();
      }
    }
    return null;
  }

  /**
   * The list is wrapped as unmodifiable, so callers cannot change the stored matrix; a model with
   * no entry gives null.
   */
  @Override
  public List<Integer> getLoanerIds(int modelId) {
    final List<Integer> result = loanerMatrix.get(modelId);
    return result != null ? Collections.unmodifiableList(result) : null;
  }

  @Override
  public void initSpecialPrices(NameIndex nameIndex) {
    specialPrices = loadSpecialPrices(R.xml.special_ship_prices, nameIndex);
  }

  @Override
  public Double getSpecialPrice(int modelId) {
    return specialPrices.get(modelId);
  }

  @Override
  public void initModelNames(NameIndex nameIndex) {
    // Both tables are built in a local array and assigned only at the end, so the field never
    // holds a partly filled set. append is used with keys 0 and 1 in increasing order.
    final SparseArray<SparseArray<String>> names = new SparseArray<>(2);
    // url type 0: starship42 models, 1: rsi models
    names.append(0, loadModelNames(R.xml.starship42_models, nameIndex));
    names.append(1, loadModelNames(R.xml.rsi_models, nameIndex));
    modelNames = names;
  }

  @Override
  public void initLoanerMatrix(NameIndex nameIndex) {
    loanerMatrix = loadLoanerMatrix(R.xml.loaner_ship_matrix, nameIndex);
  }
}
