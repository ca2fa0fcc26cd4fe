package com.ralranix.agri.operation.base.map.interfaces;

import com.ralranix.agri.map.core.overlay.IMapOverlay;
import com.ralranix.agri.operation.base.interfaces.land.ILand;

/**
 * Range thumb over a single land, without the reverse flag that IRoundThumbOverlay has.
 */
public interface IThumbOverlay extends IMapOverlay {

    int getRangeStart();

    void setRangeStart(int start);

    int getRangeEnd();

    void setRangeEnd(int end);

    void setLand(ILand land);

    void setOnRangeChangedListener(OnRangeChangedListener listener);

    interface OnRangeChangedListener {
        void onRangeChanging(int begin, int end);

        void onRangeChanged(int begin, int end);
    }
}
