package com.obmevel.android.p1.ad.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One slot of the slot table (assets/adx_slots.json): the slot name the app uses and, in order,
 * the network sources and position ids that serve it.
 */
public class MediaSlot {

    public String slotId;
    public List<SourceSlot> sourceSlots = new ArrayList<>();

    public static class SourceSlot {
        public String source;
        public String posid;

        @Override
        public String toString() {
            return "SourceSlot{source=" + source + ", posid=" + posid + "}";
        }
    }
}
