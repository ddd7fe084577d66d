/*
 * Keeps the user's personal data in memory and mirrors it to storage: favorite model ids, four
 * sets of hangar and seller codes, an import password, a device token and a cached map of market
 * sellers. The constructor opens the "personal_info" SharedPreferences and a file in the app's
 * private data directory, then loadAll fills every field once. Public methods take the instance
 * lock. Getters return copies, so callers never hold the live collections. Setters change memory
 * first and then write through with apply(). The sellers map is serialized to the file, while its
 * timestamp goes to preferences, and isMarketSellersExpired checks that timestamp against a
 * one-hour lifetime.
 */
package org.galnevik.jpgexplore.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.cache.store.SelectionSet;
import app.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class PersonalInfoStore implements SelectionSet {
  private static final String logTag = "a";

  private static final String notSearchableHangarsPref = "notSearchableHangars";
  private static final String ownHangarsPref = "ownHangars";
  private static final String notSearchableSellersPref = "notSearchableSellers";

  private static final String ownSellersPref = "ownSellers";

  private static final String importPasswordPref = "importPassword";

  private static final String marketSellersTimePref = "marketSellersTime";

  /**
   * The sellers cache counts as fresh for one hour, which is 3,600,000 ms.
   */
  private static final long cacheTtlMillis = TimeUnit.HOURS.toMillis(1);

  /**
   * Each favorite is stored as its own int preference; for example, model 42 uses the key
   * "favorite_42".
   */
  private static String favoriteKey(int modelId) {
    return "favorite_" + modelId;
  }

  /**
   * substring(9) drops the nine characters of "favorite_", so "favorite_42" gives 42. "favorite_x"
   * is logged and gives null, and so does any key with a different prefix.
   */
  private static Integer parseFavoriteKey(String key) {
    if (key.startsWith("favorite_")) {
      try {
        return Integer.parseInt(key.substring(9));
      } catch (NumberFormatException ex) {
        Log.e(logTag, "Invalid favorite pref key: " + key, ex);
      }
    }
    return null;
  }

  // required synchronization
  private final Set<Integer> favoriteIds = new HashSet<>();
  private final Map<String, String> marketSellers = new HashMap<>();
  private final Set<String> notSearchableHangars = new HashSet<>();
  private final Set<String> ownHangars = new HashSet<>();
  private final Set<String> notSearchableSellers = new HashSet<>();
  private final Set<String> ownSellers = new HashSet<>();
  private final SharedPreferences preferences;
  private final File sellersFile;

  private String deviceToken;
  private String importPassword;

  private long marketSellersTime;

  public PersonalInfoStore(Context context) {
    preferences = context.getSharedPreferences("personal_info", Context.MODE_PRIVATE);
    final File dataDir = context.getDir("data", Context.MODE_PRIVATE);
    sellersFile = new File(dataDir, "market_sellers.bin");
    loadAll();
  }

  /**
   * A missing preference leaves the set unchanged. The values are copied into the field, so later
   * edits to the field do not touch the set that preferences returned.
   */
  private void loadStringSet(Set<String> set, String pref) {
    final Set<String> prefValue = preferences.getStringSet(pref, null);
    if (prefValue != null) {
      set.addAll(prefValue);
    }
  }

  /**
   * add and remove return true only when the set actually changes, so repeating a state (for
   * example, adding a code already present) writes nothing. A copy of the set is stored so the
   * preference holds a snapshot and not the live field.
   */
  private void updateStringSet(Set<String> set, String pref, String value, boolean state) {
    if (state ? set.add(value) : set.remove(value)) {
      final SharedPreferences.Editor editor = preferences.edit();
      editor.putStringSet(pref, new HashSet<>(set));
      editor.apply();
    }
  }

  /**
   * Scans every preference. Only keys that parse as favorites and hold a non-zero Integer are
   * counted, so a favorite cleared with 0 drops out on the next load even though its key remains.
   * Keys such as "importPassword" parse to null and are skipped.
   */
  private void loadFavorites() {
    favoriteIds.clear();
    final Map<String, ?> prefs = preferences.getAll();
    for (Map.Entry<String, ?> pref : prefs.entrySet()) {
      final Integer modelId = parseFavoriteKey(pref.getKey());
      if (modelId != null && pref.getValue() instanceof Integer && ((Integer) pref.getValue()).intValue() != 0) {
        favoriteIds.add(modelId);
      }
    }
  }

  /**
   * The timestamp is read even when the file is absent. On an I/O, class or cast failure the error
   * is logged, putAll is never reached and the map stays empty.
   */
  private void loadMarketSellers() {
    marketSellers.clear();
    marketSellersTime = preferences.getLong(marketSellersTimePref, 0);
    if (sellersFile.exists()) {
      ObjectInputStream input = null;
      FileInputStream fileInput = null;
      try {
        fileInput = new FileInputStream(sellersFile);
        input = new ObjectInputStream(fileInput);
        final Map<String, String> value = (Map<String, String>) input.readObject();
        marketSellers.putAll(value);
      } catch (IOException ex) {
        Log.e(logTag, "Failed read market sellers: ", ex);
      } catch (ClassNotFoundException ex) {
        Log.e(logTag, "Failed read market sellers: ", ex);
      } catch (ClassCastException ex) {
        Log.e(logTag, "Failed read market sellers: ", ex);
      } finally {
        // Both streams are closed quietly, the object stream first.
        IoUtils.closeQuietly(input);
        IoUtils.closeQuietly(fileInput);
      }
    }
  }

  /**
   * loadFavorites and loadMarketSellers clear their collections first. The string sets are only
   * added to, so they rely on starting empty from the constructor.
   */
  private void loadAll() {
    loadFavorites();
    loadMarketSellers();
    deviceToken = preferences.getString("deviceToken", null);
    importPassword = preferences.getString(importPasswordPref, null);
    loadStringSet(notSearchableHangars, notSearchableHangarsPref);
    loadStringSet(ownHangars, ownHangarsPref);
    loadStringSet(notSearchableSellers, notSearchableSellersPref);
    loadStringSet(ownSellers, ownSellersPref);
  }

  /**
   * The timestamp is saved to preferences before the file is written. The map overwrites the whole
   * file, and a write failure is only logged.
   */
  private void saveMarketSellers() {
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putLong(marketSellersTimePref, marketSellersTime);
    editor.apply();
    ObjectOutputStream output = null;
    try {
      output = new ObjectOutputStream(new FileOutputStream(sellersFile));
      output.writeObject(marketSellers);
      output.flush();
    } catch (IOException ex) {
      Log.e(logTag, "Failed write market sellers: ", ex);
    } finally {
      IoUtils.closeQuietly(output);
    }
  }

  @Override
  public boolean isFavorite(int modelId) {
    synchronized (this) {
      return favoriteIds.contains(modelId);
    }
  }

  /**
   * Returns true only when membership changed, and only then writes 1 or 0 under the model's key,
   * which loadFavorites reads back.
   */
  @Override
  public boolean setFavorite(int modelId, boolean favorite) {
    synchronized (this) {
      boolean result;
      if (favorite) {
        result = favoriteIds.add(modelId);
      } else {
        result = favoriteIds.remove(modelId);
      }
      if (result) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(favoriteKey(modelId), favorite ? 1 : 0);
        editor.apply();
      }
      return result;
    }
  }

  /**
   * A zero time makes isMarketSellersExpired return true, and the empty map is written out to the
   * file.
   */
  @Override
  public void clearMarketSellers() {
    synchronized (this) {
      marketSellersTime = 0L;
      marketSellers.clear();
      saveMarketSellers();
    }
  }

  @Override
  public String getImportPassword() {
    synchronized (this) {
      return importPassword;
    }
  }

  @Override
  public Set<String> getNotSearchableHangars() {
    synchronized (this) {
      return new HashSet<>(notSearchableHangars);
    }
  }

  @Override
  public Set<String> getOwnHangars() {
    synchronized (this) {
      return new HashSet<>(ownHangars);
    }
  }

  @Override
  public Set<String> getNotSearchableSellers() {
    synchronized (this) {
      return new HashSet<>(notSearchableSellers);
    }
  }

  @Override
  public Set<Integer> getFavorites() {
    synchronized (this) {
      return new HashSet<>(favoriteIds);
    }
  }

  @Override
  public Map<String, String> getMarketSellers() {
    synchronized (this) {
      return new HashMap<>(marketSellers);
    }
  }

  /**
   * Example: data saved at time T and checked at T plus 30 minutes gives a diff of 1,800,000 ms,
   * which is under 3,600,000, so the data is not expired. A clock set back before T gives a
   * negative diff and counts as expired.
   */
  @Override
  public boolean isMarketSellersExpired() {
    synchronized (this) {
      if (marketSellersTime == 0L) {
        return true;
      }
      final long diff = System.currentTimeMillis() - marketSellersTime;
      return diff < 0L || diff > cacheTtlMillis;
    }
  }

  @Override
  public Set<String> getOwnSellers() {
    synchronized (this) {
      return new HashSet<>(ownSellers);
    }
  }

  @Override
  public void setDeviceToken(String deviceToken) {
    synchronized (this) {
      this.deviceToken = deviceToken;
      final SharedPreferences.Editor editor = preferences.edit();
      editor.putString("deviceToken", this.deviceToken);
      editor.apply();
    }
  }

  @Override
  public void setHangarNotSearchable(String code, boolean state) {
    synchronized (this) {
      updateStringSet(notSearchableHangars, notSearchableHangarsPref, code, state);
    }
  }

  @Override
  public void setOwnHangar(String code, boolean state) {
    synchronized (this) {
      updateStringSet(ownHangars, ownHangarsPref, code, state);
    }
  }

  @Override
  public void setSellerNotSearchable(String code, boolean state) {
    synchronized (this) {
      updateStringSet(notSearchableSellers, notSearchableSellersPref, code, state);
    }
  }

  @Override
  public void setOwnSeller(String code, boolean state) {
    synchronized (this) {
      updateStringSet(ownSellers, ownSellersPref, code, state);
    }
  }

  /**
   * Only the in-memory time is updated; it is not written to preferences here, so a new instance
   * loads the previously saved time. An empty map keeps its time unchanged.
   */
  @Override
  public void refreshMarketSellersTime() {
    synchronized (this) {
      if (!marketSellers.isEmpty()) {
        marketSellersTime = System.currentTimeMillis();
      }
    }
  }

  /**
   * An empty map is ignored, so the old sellers and their time stay in place.
   */
  @Override
  public void setMarketSellers(Map<String, String> sellers) {
    synchronized (this) {
      if (!sellers.isEmpty()) {
        marketSellersTime = System.currentTimeMillis();
        marketSellers.clear();
        marketSellers.putAll(sellers);
        saveMarketSellers();
      }
    }
  }

  @Override
  public void setImportPassword(String password) {
    synchronized (this) {
      this.importPassword = password;
      final SharedPreferences.Editor editor = preferences.edit();
      editor.putString(importPasswordPref, this.importPassword);
      editor.apply();
    }
  }

  @Override
  public boolean isOwnHangar(String keyword) {
    synchronized (this) {
      return ownHangars.contains(keyword);
    }
  }
}
