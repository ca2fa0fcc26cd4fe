package com.ralranix.nofly.model;

import java.util.Collections;
import java.util.List;

/**
 * The answer of a no-fly check: safe, or the areas that forbid it.
 */
public class CheckResult {
    public final boolean safe;
    public final List<NoFlyArea> areas;

    public CheckResult(List<NoFlyArea> areas) {
        this.areas = Collections.unmodifiableList(areas);
        this.safe = areas.isEmpty();
    }
}
