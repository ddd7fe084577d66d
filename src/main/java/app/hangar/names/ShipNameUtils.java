/*
 * Resolves the ship ids of a TradeItem from its name and upgrade-from name through a NameIndex,
 * where -1 marks an unset id. Callers pick how failure is handled: requireShipNames throws,
 * checkShipNames logs and returns false, and correctShipNames replaces unresolved names with fuzzy
 * matches ranked by word hits. The resolve helpers write found ids into the item itself, so each
 * entry point may mutate its argument.
 */
package app.hangar.names;

import app.cache.index.NameIndex;
import app.model.Ship;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.CountedList;
import app.util.CountedObject;
import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class ShipNameUtils {
    private static final String TAG = "a";

    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\s+|-");

    private static final Pattern SPACE_PATTERN = Pattern.compile("\\s+");

    /**
     * Counts whitespace-separated words and returns 0 for the empty string. findBestMatch uses it
     * to test whether a ship's whole name was hit.
     */
    private static int countWords(String content) {
        if (content.isEmpty()) {
            return 0;
        }
        return SPACE_PATTERN.split(content).length;
    }

    /**
     * Ranks ships by the words of the query they match and returns the first ranked ship whose
     * match count covers all words of its name, else the first ranked ship.
     */
    private static Ship findBestMatch(String query, NameIndex nameIndex) {
        CountedList<Ship> ranked = new CountedList<>();
        collectCandidates(ranked, nameIndex, query);
        if (!ranked.isEmpty()) {
            ranked.sort();
            for (int idx = 0; idx < ranked.size(); idx++) {
                CountedObject<Ship> entry = ranked.get(idx);
                // A ship is accepted once its hit count reaches its word count, for example a
                // two-word name hit by two tokens. If none qualifies, the top-ranked ship is still
                // returned.
                if (entry.count >= countWords(entry.value.getName())) {
                    return entry.value;
                }
            }
            return ranked.get(0).value;
        }
        return null;
    }

    /**
     * The upgrade name is checked only after the ship resolved, and each failure throws with the
     * unresolved name.
     */
    public static void requireShipNames(TradeItem item, NameIndex nameIndex) throws FormatException {
        if (!resolveShipIndex(item, nameIndex)) {
            throw new FormatException("Ship with name: " + item.getItemName() + " - not found");
        }
        if (!resolveUpgradeIndex(item, nameIndex)) {
            throw new FormatException("Upgrade from ship name: " + item.getUpgradeFrom() + " - not found");
        }
    }

    /**
     * Splits on whitespace or hyphens, and adds hyphen-free words when the query contains a
     * hyphen; for example, Star-Runner Mk yields Star, Runner, Mk and StarRunner. The set removes
     * repeated tokens before lookup.
     */
    private static void collectCandidates(CountedList<Ship> ranked, NameIndex nameIndex, String query) {
        Set<String> tokens = new HashSet<>(Arrays.asList(SEPARATOR_PATTERN.split(query)));
        String stripped = query.replace("-", "");
        if (!query.equals(stripped)) {
            tokens.addAll(Arrays.asList(SPACE_PATTERN.split(stripped)));
        }
        for (String token : tokens) {
            List<Ship> matches = nameIndex.findByWord(token);
            if (matches != null) {
                ranked.incrementAll(matches);
            }
        }
    }

    /**
     * Runs the same checks in the same order as requireShipNames, but logs a warning and returns
     * false instead of throwing.
     */
    public static boolean checkShipNames(Logger logger, TradeItem item, NameIndex nameIndex) {
        if (!resolveShipIndex(item, nameIndex)) {
            logger.log(LogLevel.WARNING, TAG, "Ship with name not found: " + item.getItemName());
            return false;
        }
        if (!resolveUpgradeIndex(item, nameIndex)) {
            logger.log(LogLevel.WARNING, TAG, "Upgrade from ship not found: " + item.getUpgradeFrom());
            return false;
        }
        return true;
    }

    /**
     * Resolves the ship ids of the item, replacing unknown names by their closest match.
     * Returns null if a name can't be matched.
     */
    public static TradeItem correctShipNames(Logger logger, TradeItem item, NameIndex nameIndex) throws FormatException {
        // Both lookups run before either result is tested, so an id found for one name is written
        // into the item even when the other lookup fails.
        boolean nameOk = resolveShipIndex(item, nameIndex);
        boolean upgradeOk = resolveUpgradeIndex(item, nameIndex);
        if (nameOk && upgradeOk) {
            // A SHIP whose id equals its source id is treated as not upgraded, so a new item is
            // built without an upgrade name and with source id -1.
            if (item.getType() == ShipRole.SHIP && item.getShipIdentifier() == item.getSourceShipId()) {
                TradeItem.TradeItemBuilder fixed = new TradeItem.TradeItemBuilder(item);
                fixed.setUpgradeFrom(null);
                fixed.setSourceShipId(-1);
                return fixed.build();
            }
            return item;
        }
        // The builder copies the item after the resolve calls, so any id they already set is kept.
        TradeItem.TradeItemBuilder fixed = new TradeItem.TradeItemBuilder(item);
        Ship candidate;
        if (!nameOk) {
            candidate = findBestMatch(item.getName(), nameIndex);
            if (candidate == null) {
                logger.log(LogLevel.WARNING, TAG, "Can't correct dest name: " + item.getName());
                return null;
            }
            logger.log(LogLevel.INFO, TAG, "Correct dest name: " + item.getName() + " -> " + candidate.getName());
            fixed.setName(candidate.getName());
            fixed.setShipId(candidate.getId());
        }
        // Runs only when an upgrade name exists, because a null upgrade name already counts as
        // resolved.
        if (!upgradeOk && item.getUpgradeFrom() != null) {
            candidate = findBestMatch(item.getUpgradeFrom(), nameIndex);
            if (candidate == null) {
                logger.log(LogLevel.WARNING, TAG, "Can't correct source name: " + item.getUpgradeFrom());
                return null;
            }
            logger.log(LogLevel.INFO, TAG, "Correct source name: " + item.getUpgradeFrom() + " -> " + candidate.getName());
            fixed.setUpgradeFrom(candidate.getName());
            fixed.setSourceShipId(candidate.getId());
        }
        // Checked again because correction can map both names to the same ship.
        if (item.getType() == ShipRole.SHIP && fixed.getShipId() == fixed.getSourceShipId()) {
            fixed.setUpgradeFrom(null);
            fixed.setSourceShipId(-1);
        }
        return fixed.build();
    }

    /**
     * An id other than -1 is kept without a lookup. Only an unset id is looked up by name and
     * written through setShipIdIfUnset.
     */
    private static boolean resolveShipIndex(TradeItem item, NameIndex nameIndex) {
        if (item.getShipId() == -1) {
            int id = nameIndex.idOf(item.getName());
            if (id == -1) {
                return false;
            }
            item.setShipIdIfUnset(id);
        }
        return true;
    }

    /**
     * No source id and no upgrade name means the item is not an upgrade, which counts as resolved.
     */
    private static boolean resolveUpgradeIndex(TradeItem item, NameIndex nameIndex) {
        if (item.getSourceShipId() == -1) {
            String upgradeFrom = item.getUpgradeFrom();
            if (upgradeFrom == null) {
                return true;
            }
            int id = nameIndex.idOf(upgradeFrom);
            if (id == -1) {
                return false;
            }
            item.setSourceShipIdIfUnset(id);
        }
        return true;
    }
}
