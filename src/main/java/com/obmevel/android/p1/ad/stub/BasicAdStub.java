package com.obmevel.android.p1.ad.stub;

import android.app.Activity;

import com.obmevel.android.p1.AdxApiImpl;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.model.MediaSlot;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the stubs: the slot name given to setSlotId is turned into the slot table's ordered
 * source slots, which the stub takes one by one.
 */
public abstract class BasicAdStub extends BasicAd {

    public List<MediaSlot.SourceSlot> sourceSlots = new ArrayList<>();
    public int nextSlotIndex;

    public BasicAdStub(Activity activity, String tag) {
        super(activity, tag);
    }

    protected void initSourceSlots() {
        sourceSlots = AdxApiImpl.getInstance().getSourceSlots(mPosId);
        nextSlotIndex = 0;
    }

    protected boolean hasNextSourceSlot() {
        return nextSlotIndex < sourceSlots.size();
    }

    /** The next source slot, or null when all have been taken. */
    protected MediaSlot.SourceSlot nextSourceSlot() {
        return hasNextSourceSlot() ? sourceSlots.get(nextSlotIndex++) : null;
    }

    protected void ensureGdtAdInited() {
        GdtInit.init(mActivity.getApplicationContext());
    }

    protected void ensureCsjAdInited() {
        CsjInit.init(mActivity.getApplicationContext());
    }
}
