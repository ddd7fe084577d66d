package app.collect.slot;

import app.data.filter.Filter;
import app.model.TradeItem;

import java.util.ArrayList;

/**
 * Slots in a fixed order. Used as a filter, it hands each tested item to every slot and keeps it.
 */
public final class SlotArray<S extends Slot> implements Filter<TradeItem> {
    private final ArrayList<S> slots;

    public SlotArray(int capacity) {
        slots = new ArrayList<>(capacity);
    }

    public void add(S slot) {
        slots.add(slot);
    }

    public S get(int index) {
        return slots.get(index);
    }

    @Override
    public boolean test(TradeItem item) {
        for (S slot : slots) {
            slot.put(item);
        }
        return true;
    }
}
