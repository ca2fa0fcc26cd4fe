/*
 * Declares a map overlay over a list of lands in which the focus land, the selected land and the
 * land being edited are set separately. Click listeners receive a list of lands, while long-click
 * listeners receive one land.
 */
package com.ralranix.agri.operation.base.map.interfaces;

import com.ralranix.agri.map.core.overlay.IMapOverlay;
import com.ralranix.agri.operation.base.interfaces.land.ILand;

import java.util.List;

/**
 * Overlay holding many lands, with focus, selection and edit states kept apart.
 */
public interface IMultiLandOverlay extends IMapOverlay {

    interface OnClickListener {
        boolean onClick(List<ILand> lands);
    }

    interface OnLongClickListener {
        void onLongClick(ILand land);
    }

    List<ILand> getLands();

    void setLands(List<ILand> lands);

    ILand getFocusLand();

    void setFocusLand(ILand focusLand);

    List<ILand> getSelectedLands();

    ILand getSelectedLand();

    void setSelectedLand(ILand land);

    boolean isClickable();

    void setClickable(boolean clickable);

    List<ILand> getLand(float px, float py);

    void setOnClickListener(OnClickListener listener);

    void setOnLongClickListener(OnLongClickListener listener);

    void setEditLand(ILand editLand);
}
