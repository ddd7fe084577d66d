/*
 * Turns a JSON ship-list response into ShipData, which holds ships and their manufacturers, both
 * keyed by id. parse rejects a response whose success field isn't 1, then hands each element of
 * data to parseShip, which fills a fresh ShipBuilder field by field and inserts the built ship.
 * Each manufacturer is built once per ShipData and reused for later ships with the same id, while
 * hardpoints come from the nested compiled object. Ship images and manufacturer icons both get
 * their URLs from the one shared imageBuilder.
 */
package app.constants;

import app.loader.UrlBuilder;
import app.model.ComponentType;
import app.model.Hardpoints;
import app.model.Hardpoints.HardpointsBuilder;
import app.model.Manufacture;
import app.model.Manufacture.ManufactureBuilder;
import app.model.Ship;
import app.model.Ship.ProductionStatus;
import app.model.Ship.ShipBuilder;
import app.model.Ship.ShipBuilder.ShipBuilderFactory;
import app.model.ShipComponent;
import app.model.ShipComponent.ShipComponentBuilder;
import app.util.EditableList;
import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;
import app.util.StringUtil;

import app.json.JsonArray;
import app.json.JsonException;
import app.json.JsonObject;

import java.util.Iterator;

public final class ShipInfoParser implements ItemParser {
  private static final String TAG = "h";

  private final Logger log;
  private final UrlBuilder imageBuilder;
  private final ShipData.ShipDataFactory resultFactory;
  private final ShipBuilderFactory shipBuilders;
  private final ManufactureBuilder.BuilderFactory manufacturerBuilders;

  public ShipInfoParser(
      Logger log,
      UrlBuilder images,
      ShipData.ShipDataFactory resultFactory,
      ShipBuilderFactory shipBuilders,
      app.model.Manufacture.ManufactureBuilder.BuilderFactory manufacturerBuilders) {
    this.log = log;
    this.imageBuilder = images;
    this.resultFactory = resultFactory;
    this.shipBuilders = shipBuilders;
    this.manufacturerBuilders = manufacturerBuilders;
  }

  @Override
  public ShipData parse(String json) {
    JsonObject response = new JsonObject(json);
    JsonArray data = response.getArray("data");
    if (response.getInt("success") != 1) {
      throw new JsonException("ShipInfo: response with no success status");
    }
    // The capacity is the number of elements in data. Ships that fail are simply not inserted.
    ShipData result = resultFactory.create(data.length());
    for (int i = 0; i < data.length(); ++i) {
      try {
        // A FormatException from one element is logged, that ship is skipped, and the loop
        // continues with the next element.
        parseShip(result, data.getObject(i));
      } catch (FormatException ex) {
        log.log(LogLevel.WARNING, TAG, "skip bad ship data: ", ex);
      }
    }
    return result;
  }

  private void parseShip(
      ShipData local,
      JsonObject data) throws FormatException {
    final int id = data.getInt("id");
    ShipBuilder shipBuilder = shipBuilders.newBuilder();
    shipBuilder.setId(id);
    // The name is trimmed; the type is stored as given.
    shipBuilder.setName(data.getString("name").trim());
    shipBuilder.setType(data.getString("type"));
    shipBuilder.setSize(optStringOrNull(data, "size"));
    shipBuilder.setChassisId(data.getInt("chassis_id"));
    // optString maps JSON null to an empty string, which toProductionStatus turns into PLANNED
    // instead of switching on null.
    shipBuilder.setProdStatus(toProductionStatus(optString(data, "production_status")));
    shipBuilder.setProdNote(optStringOrNull(data, "production_note"));
    shipBuilder.setUrlPath(optStringValue(data, "url"));
    shipBuilder.setDescription(optStringValue(data, "description"));
    shipBuilder.setFocus(optStringValue(data, "focus"));
    // This runs before the image block below, and both use the shared imageBuilder. withPath must
    // stay directly before its build() call.
    shipBuilder.setManufacturer(getOrCreateManufacturer(local, data.getObject("manufacturer")));
    shipBuilder.setHardpoints(parseHardpoints(data.getObject("compiled")));
    // Spec slots 0 to 14 follow this fixed order. Length, beam, height, the pitch/yaw/roll maxima
    // and the axis accelerations are doubles; mass, cargo, the speeds and the crew counts are
    // integers. Each slot holds null when its JSON value is null.
    shipBuilder.setSpec(0, optDouble(data, "length"));
    shipBuilder.setSpec(1, optDouble(data, "beam"));
    shipBuilder.setSpec(2, optDouble(data, "height"));
    shipBuilder.setSpec(3, optInteger(data, "mass"));
    shipBuilder.setSpec(4, optInteger(data, "cargocapacity"));
    shipBuilder.setSpec(5, optInteger(data, "scm_speed"));
    shipBuilder.setSpec(6, optInteger(data, "afterburner_speed"));
    shipBuilder.setSpec(7, optInteger(data, "min_crew"));
    shipBuilder.setSpec(8, optInteger(data, "max_crew"));
    shipBuilder.setSpec(9, optDouble(data, "pitch_max"));
    shipBuilder.setSpec(10, optDouble(data, "yaw_max"));
    shipBuilder.setSpec(11, optDouble(data, "roll_max"));
    shipBuilder.setSpec(12, optDouble(data, "xaxis_acceleration"));
    shipBuilder.setSpec(13, optDouble(data, "yaxis_acceleration"));
    shipBuilder.setSpec(14, optDouble(data, "zaxis_acceleration"));
    // Only the first media entry's images.store_small path is used. With no media, an empty array
    // or no images object, no image URL is set.
    JsonArray media = data.optArray("media");
    if (media != null && media.length() > 0) {
      JsonObject para = media.getObject(0).getObject("images");
      if (para != null) {
        imageBuilder.withPath(para.getString("store_small"));
        shipBuilder.setImageUrl(imageBuilder.build());
      }
    }
    // Reached only when every step above succeeds, so a ship that fails anywhere, including on a
    // manufacturer without media, is not inserted.
    local.ships.insert(id, shipBuilder.build());
  }

  /**
   * Walks compiled as an object of objects of arrays and turns every component object into a
   * ShipComponent. A component's kind comes from its own type field, not from the keys it sits
   * under. A component that fails with FormatException is logged and left out, and the rest are
   * kept.
   */
  private Hardpoints parseHardpoints(JsonObject compiled) {
    HardpointsBuilder hardpointsBuilder = new HardpointsBuilder();
    for (Iterator<String> i = compiled.keys(); i.hasNext(); ) {
      JsonObject entry = compiled.getObject(i.next());
      for (Iterator<String> j = entry.keys(); j.hasNext(); ) {
        JsonArray entries = entry.getArray(j.next());
        for (int k = 0; k < entries.length(); ++k) {
          JsonObject data = entries.getObject(k);
          try {
            hardpointsBuilder.addComponent(parseHardpoint(data));
          } catch (FormatException ex) {
            log.log(LogLevel.ERROR, TAG, "Failed parse hardpoint: " + data, ex);
          }
        }
      }
    }
    return hardpointsBuilder.build();
  }

  /**
   * Missing strings become null, and quantity and mounts fall back to 1 through optInt's default.
   * Empty details and category become null, as does a size that is empty or "-".
   */
  private ShipComponent parseHardpoint(
      JsonObject value) throws FormatException {
    ShipComponentBuilder component = new ShipComponentBuilder();
    component.setType(toComponentType(optStringValue(value, "type")));
    component.setName(optStringValue(value, "name"));
    component.setManufacturer(optStringValue(value, "manufacturer"));
    component.setDetails(nullIfEmpty(optStringValue(value, "details")));
    component.setInstalledSize(nullIfDash(optStringValue(value, "component_size")));
    component.setMaxSize(nullIfDash(optStringValue(value, "size")));
    component.setCategory(nullIfEmpty(optStringValue(value, "category")));
    component.setPerMountQuantity(value.optInt("quantity", 1));
    component.setTotalMountsQuantity(value.optInt("mounts", 1));
    return component.build();
  }

  /**
   * Looks the manufacturer up by id in the ShipData being filled and builds it only on a miss. The
   * new manufacturer is inserted so later ships with that id share the instance. An empty media
   * array throws JsonException before anything is inserted, so the next ship naming that
   * manufacturer tries again.
   */
  private Manufacture getOrCreateManufacturer(
      ShipData data,
      JsonObject manufacturer) throws FormatException {
    final int id = manufacturer.getInt("id");
    Manufacture model = data.manufacturers.get(id);
    if (model == null) {
      ManufactureBuilder builder = manufacturerBuilders.create();
      builder.setId(id);
      builder.setName(manufacturer.getString("name"));
      builder.setCode(manufacturer.getString("code"));

      JsonArray imgs = manufacturer.getArray("media");
      if (imgs.length() > 0) {
        imageBuilder.withPath(imgs.getObject(0).getString("source_url"));
        builder.setIconUrl(imageBuilder.build());
      } else {
        throw new JsonException("Manufacturer: No media entry found");
      }
      model = builder.build();
      data.manufacturers.insert(id, model);
    }
    return model;
  }

  private static Double optDouble(JsonObject data, String name) {
    return data.isNull(name) ? null : Double.valueOf(data.getDouble(name));
  }

  private static Integer optInteger(JsonObject data, String name) {
    return data.isNull(name) ? null : Integer.valueOf(data.getInt(name));
  }

  /**
   * Reads through optString with a null default instead of getString, unlike optStringOrNull
   * below.
   */
  private static String optStringValue(JsonObject data, String name) {
    return data.isNull(name) ? null : data.optString(name, (String) null);
  }

  private static String optStringOrNull(JsonObject data, String name) {
    return data.isNull(name) ? null : data.getString(name);
  }

  private static String optString(JsonObject data, String name) {
    // Returns "" instead of null so the result can feed a String switch, which would throw on
    // null.
    return data.isNull(name) ? "" : data.getString(name);
  }

  /**
   * Maps the plural category names used in the JSON to ComponentType. Null input, checked first
   * because a String switch throws on null, and unrecognised names both give null.
   */
  private static ComponentType toComponentType(String value) {
    if (value == null) {
      return null;
    }
    switch (value) {
      case "radar":
        return ComponentType.RADAR;
      case "computers":
        return ComponentType.COMPUTER;
      case "power_plants":
        return ComponentType.POWER_PLANT;
      case "coolers":
        return ComponentType.COOLER;
      case "shield_generators":
        return ComponentType.SHIELD_GENERATOR;
      case "fuel_intakes":
        return ComponentType.FUEL_INTAKE;
      case "fuel_tanks":
        return ComponentType.FUEL_TANK;
      case "quantum_drives":
        return ComponentType.QUANTUM_DRIVE;
      case "jump_modules":
        return ComponentType.JUMP_MODULE;
      case "quantum_fuel_tanks":
        return ComponentType.QUANTUM_FUEL_TANK;
      case "main_thrusters":
        return ComponentType.MAIN_THRUSTER;
      case "maneuvering_thrusters":
        return ComponentType.MANEUVERING_THRUSTER;
      case "weapons":
        return ComponentType.WEAPON;
      case "turrets":
        return ComponentType.TURRET;
      case "missiles":
        return ComponentType.MISSILE;
      case "utility_items":
        return ComponentType.UTILITY_ITEM;
      default:
        return null;
    }
  }

  /**
   * Any value not listed, including the empty string, maps to PLANNED.
   */
  private static Ship.ProductionStatus toProductionStatus(String value) {
    switch (value) {
      case "flight-ready":
        return ProductionStatus.FLIGHT_READY;
      case "ready":
        return ProductionStatus.READY;
      case "in-production":
        return ProductionStatus.IN_PRODUCTION;
      case "in-concept":
        return ProductionStatus.IN_CONCEPT;
      default:
        return ProductionStatus.PLANNED;
    }
  }

  /**
   * For example, "-" and "" give null, while "S3" is kept.
   */
  private static String nullIfDash(String value) {
    return StringUtil.isNullOrEmpty(value) || value.equals("-") ? null : value;
  }

  private static String nullIfEmpty(String value) {
    return StringUtil.isNullOrEmpty(value) ? null : value;
  }

  /**
   * Result of one parse: ships and manufacturers as lists addressed by id, created by
   * ShipDataFactory with the number of ships as capacity.
   */
  public static final class ShipData {
    public final EditableList<Ship> ships;
    public final EditableList<Manufacture> manufacturers;

    public ShipData(
        EditableList<Ship> ships,
        EditableList<Manufacture> manufacturers) {
      this.ships = ships;
      this.manufacturers = manufacturers;
    }

    public interface ShipDataFactory {
      public ShipData create(int capacity);
    }
  }

  public interface ShipInfoParserFactory {
    public ShipInfoParser create();
  }
}
