package app.cache.store;

import java.util.Map;
import java.util.Set;

/**
 * Hangar and seller names with their search and own flags, the market sellers, favorite ids,
 * device token and import password.
 */
public interface SelectionSet {
	String getImportPassword();

	void setImportPassword(String password);

	void setHangarNotSearchable(String code, boolean state);

	void setMarketSellers(Map<String, String> sellers);

	boolean isFavorite(int modelId);

	boolean setFavorite(int modelId, boolean favorite);

	Set<String> getNotSearchableHangars();

	void setDeviceToken(String deviceToken);

	void setOwnHangar(String code, boolean state);

	Set<String> getOwnHangars();

	void setSellerNotSearchable(String code, boolean state);

	boolean isOwnHangar(String keyword);

	Set<String> getNotSearchableSellers();

	void setOwnSeller(String code, boolean state);

	void clearMarketSellers();

	Set<Integer> getFavorites();

	Map<String, String> getMarketSellers();

	boolean isMarketSellersExpired();

	void refreshMarketSellersTime();

	Set<String> getOwnSellers();
}
